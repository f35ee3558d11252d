function contextMenuOff(id) { document.getElementById(id).style.display = "none"; }
function changeActionMenuClass(row, attribute) { row.className = row.getAttribute(attribute); }
