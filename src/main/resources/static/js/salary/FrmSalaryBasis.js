// The salary basis grid: the basis columns of unapproved rows are edited in place, and a change is
// saved at once.

// Makes the basis cells (Basis01_ ...) of unapproved rows editable.
function page_main() {
    document.querySelectorAll('table.dbgrid tr').forEach(function (tr) {
        var approved = tr.querySelector('td[data-field="Final_"]');
        if (!approved || approved.textContent.trim() === '是')
            return;
        tr.querySelectorAll('td[data-field^="Basis"]').forEach(function (td) {
            var input = document.createElement('input');
            input.className = 'gridEdit';
            input.value = td.textContent.trim();
            input.addEventListener('change', function () {
                tr.dataset.changed = '1';
                updateData('FrmSalaryBasis.save');
            });
            td.textContent = '';
            td.appendChild(input);
        });
    });
}

// Posts the changed rows (month, employee and basis values) and shows the answer.
function updateData(url) {
    var rows = [];
    document.querySelectorAll('table.dbgrid tr[data-changed="1"]').forEach(function (tr) {
        var key = tr.querySelector('input[name="checkBoxName"]').value.split('_');
        var row = {YM_: key[0], StaffCode_: key[1]};
        tr.querySelectorAll('td[data-field] input.gridEdit').forEach(function (input) {
            row[input.parentNode.dataset.field] = input.value;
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
