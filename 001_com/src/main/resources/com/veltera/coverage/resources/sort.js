// Sorting of the profile table: each cell id is its column's letter followed by the rank of
// its row when sorted by that column ("down" order); a second click reverses the order.
function toggleSort(header) {
	var table = document.getElementById("coveragetable");
	var tbody = table.tBodies[0];
	var down = header.className.indexOf("down") < 0;
	var headers = table.tHead.rows[0].cells;
	for (var i = 0; i < headers.length; i++) {
		headers[i].className = "sortable";
	}
	header.className = (down ? "down" : "up") + " sortable";
	var col = header.id;
	var rows = [];
	for (var r = 0; r < tbody.rows.length; r++) {
		rows.push(tbody.rows[r]);
	}
	function rank(row) {
		for (var c = 0; c < row.cells.length; c++) {
			var id = row.cells[c].id;
			if (id.charAt(0) == col) {
				return parseInt(id.substring(1), 10);
			}
		}
		return 0;
	}
	rows.sort(function(a, b) {
		return down ? rank(a) - rank(b) : rank(b) - rank(a);
	});
	for (var k = 0; k < rows.length; k++) {
		tbody.appendChild(rows[k]);
	}
}
