// The editable grid of an insurance type: changed rows are posted as a data set to be saved.

// Marks the row of the edited cell as changed.
function onGridEdit() {
    var row = window.event.target.closest('tr');
    row.dataset.changed = '1';
}

// Posts the changed rows (their key cells and edited values) and shows the answer.
function updateData(url) {
    var rows = [];
    document.querySelectorAll('table.dbgrid tr[data-changed="1"]').forEach(function (tr) {
        var row = {};
        tr.querySelectorAll('td[data-field]').forEach(function (td) {
            var input = td.querySelector('input');
            row[td.dataset.field] = input ? input.value : td.textContent;
        });
        rows.push(row);
    });
    fetch(url, {method: 'POST', body: new URLSearchParams({data: rows.length ? JSON.stringify({body: rows}) : ''})})
        .then(function (resp) { return resp.json(); })
        .then(function (result) {
            alert(result.message);
            if (result.result)
                location.reload();
        });
}
