// Search box and totals of the profile table: only the rows whose program or paragraph holds
// the searched text are shown, and the totals add up the rows shown.
function number(text) {
	return parseFloat(text.replace(/[^0-9.\-]/g, "")) || 0;
}

function totals() {
	var table = document.getElementById("coveragetable");
	var headers = table.tHead.rows[0].cells;
	var perc = -1, secs = -1;
	for (var i = 0; i < headers.length; i++) {
		if (headers[i].id == "d") perc = i;
		if (headers[i].id == "e") secs = i;
	}
	var p = 0, s = 0;
	var rows = table.tBodies[0].rows;
	for (var r = 0; r < rows.length; r++) {
		if (rows[r].style.display != "none") {
			p += number(rows[r].cells[perc].textContent);
			s += number(rows[r].cells[secs].textContent);
		}
	}
	document.getElementById("totalPerc").textContent = p.toFixed(2) + "%";
	document.getElementById("totalSecs").textContent = s.toFixed(2);
}

function filter() {
	var text = document.getElementById("filter").value.toLowerCase();
	var table = document.getElementById("coveragetable");
	var headers = table.tHead.rows[0].cells;
	var rows = table.tBodies[0].rows;
	for (var r = 0; r < rows.length; r++) {
		var shown = text.length == 0;
		for (var c = 0; c < headers.length && !shown; c++) {
			if ((headers[c].id == "a" || headers[c].id == "c")
					&& rows[r].cells[c].textContent.toLowerCase().indexOf(text) >= 0) {
				shown = true;
			}
		}
		rows[r].style.display = shown ? "" : "none";
	}
	totals();
}

function clearFilter() {
	document.getElementById("filter").value = "";
	filter();
}

function init() {
	var m = /[?&]filter=([^&]*)/.exec(window.location.search);
	if (m) {
		document.getElementById("filter").value = decodeURIComponent(m[1]);
	}
	filter();
}
