// Salary levels of employees: the level picker, and the level given to the selected rows.

// The levels of the plan (the value of the input planId, else of the search form's plan).
function showSalaryLevel(target, planId) {
    var plan = document.getElementById(planId || 'CalculatePlan_');
    showListDialog('选择薪资等级', 'SvrSalaryLevel.search', {CalculatePlan_: plan ? plan.value : ''}, target);
}

// Posts the chosen level for the employees of the selected rows.
function submitSalaryLevel() {
    var items = [];
    document.querySelectorAll('table.dbgrid tr.selected a[href*="modify?code="]').forEach(function (link) {
        items.push(decodeURIComponent(link.getAttribute('href').split('code=')[1]));
    });
    var msg = document.getElementById('checkSalaryLevelMsg');
    if (!items.length) {
        msg.textContent = '请先点选需要设置薪资等级的员工';
        return;
    }
    var form = document.createElement('form');
    form.method = 'post';
    form.action = document.getElementById('action').value;
    items.concat(['opera:' + document.getElementById('salaryLevel').value]).forEach(function (item) {
        var input = document.createElement('input');
        input.type = 'hidden';
        input.name = item.indexOf('opera:') === 0 ? 'opera' : 'items';
        input.value = item.indexOf('opera:') === 0 ? item.substring(6) : item;
        form.appendChild(input);
    });
    document.body.appendChild(form);
    form.submit();
}

window.addEventListener('load', function () {
    var box = document.getElementById('updateSalaryLevel');
    if (box)
        box.style.display = '';
});
