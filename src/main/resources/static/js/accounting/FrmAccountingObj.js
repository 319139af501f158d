// Opens the finance page that creates the accounting objects of one object type.
function appendAll(url, objType) {
    location.href = url + '?objType=' + encodeURIComponent(objType);
}
