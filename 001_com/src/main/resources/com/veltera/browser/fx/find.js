// myfind(window, text, matchCase, backSearch): selects the next match of text in the page,
// wrapping around at its end; false when there is none.
function myfind(w, text, matchCase, backSearch) {
	return w.find(text, matchCase, backSearch, true);
}
