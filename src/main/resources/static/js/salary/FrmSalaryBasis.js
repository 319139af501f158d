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
            input.defaultValue = td.textContent.trim();
            input.addEventListener('change', function () {
                updateData('FrmSalaryBasis.save');
            });
            td.textContent = '';
            td.appendChild(input);
        });
    });
}

// Posts the changed rows (their key and the edited values) and shows the answer: the rows whose
// editors differ from what was shown, keyed by the checkbox's month and employee or the employee cell.
function updateData(url) {
    var rows = [];
    document.querySelectorAll('table.dbgrid tr').forEach(function (tr) {
        var inputs = Array.prototype.slice.call(tr.querySelectorAll('td[data-field] input.gridEdit'));
        if (!inputs.some(function (input) { return input.value !== input.defaultValue; }))
            return;
        var row = {};
        tr.querySelectorAll('td[data-field]').forEach(function (td) {
            var input = td.querySelector('input.gridEdit');
            row[td.dataset.field] = input ? input.value : td.textContent.trim();
        });
        var box = tr.querySelector('input[name="checkBoxName"]');
        if (box) {
            row.YM_ = box.value.split('_')[0];
            row.StaffCode_ = box.value.split('_')[1];
        }
        rows.push(row);
    });
    fetch(url, {method: 'POST', body: new URLSearchParams({data: rows.length ? JSON.stringify({body: rows}) : ''})})
        .then(function (resp) { return resp.json(); })
        .then(function (result) {
            if (result.message)
                alert(result.message);
            if (result.url)
                location.href = result.url;
            else if (result.result)
                location.reload();
        });
}
