// Common page functions of the site's pages.
function submitForm(formId, opera, action) {
    var form = document.getElementById(formId);
    var input = form.querySelector('input[name=opera]');
    if (!input) {
        input = document.createElement('input');
        input.type = 'hidden';
        input.name = 'opera';
        form.appendChild(input);
    }
    input.value = opera || '';
    if (action)
        form.action = action;
    form.submit();
}

// Ticks or clears every checkbox of that name.
function checkAll(box, name) {
    document.querySelectorAll('input[type=checkbox][name="' + name + '"]').forEach(function (item) {
        item.checked = box.checked;
    });
}

// A click on a grid row ticks or clears its checkbox.
function trCheck() {
    document.querySelectorAll('table.dbgrid tr').forEach(function (tr) {
        tr.addEventListener('click', function (e) {
            var box = tr.querySelector('input[type=checkbox]');
            if (e.target.tagName === 'INPUT' || e.target.tagName === 'A')
                return;
            if (box)
                box.checked = !box.checked;
            else
                tr.classList.toggle('selected');
        });
    });
}

// A double click on a picked name clears it and the code beside it.
function clearNearHidden() {
    document.querySelectorAll('input[readonly]').forEach(function (input) {
        input.addEventListener('dblclick', function () {
            var code = input.dataset.code || (input.id.endsWith('_name') ? input.id.slice(0, -5) : null);
            input.value = '';
            if (code && document.getElementById(code))
                document.getElementById(code).value = '';
        });
    });
}

// The help of the toolbar folds and unfolds on its title.
function initSheetClamp() {
    document.querySelectorAll('.sheetHelp .title').forEach(function (title) {
        title.addEventListener('click', function () {
            var list = title.nextElementSibling;
            list.style.display = list.style.display === 'none' ? '' : 'none';
        });
    });
}

function setFocusSelect(id) {
    var input = document.getElementById(id);
    if (input) {
        input.focus();
        input.select();
    }
}

// Puts the picked code into the input and its name into the input that shows it; the target is
// the code input's id, or "codeId,nameId".
function setPicked(target, code, name) {
    var ids = target.split(',');
    document.getElementById(ids[0]).value = code;
    var nameInput = ids[1] ? document.getElementById(ids[1])
        : document.querySelector('[data-code="' + ids[0] + '"]') || document.getElementById(ids[0] + '_name');
    if (nameInput)
        nameInput.value = name;
}

// A picker: the rows of a service, each filling the input when chosen.
function showListDialog(title, service, params, inputId) {
    fetch('/services/' + service, {method: 'POST', body: new URLSearchParams(params)})
        .then(function (resp) { return resp.json(); })
        .then(function (data) {
            var old = document.getElementById('listDialog');
            if (old)
                old.remove();
            var box = document.createElement('div');
            box.id = 'listDialog';
            box.className = 'listDialog';
            var head = document.createElement('div');
            head.className = 'title';
            head.textContent = title + '（点击选择）';
            var close = document.createElement('a');
            close.textContent = '关闭';
            close.onclick = function () { box.remove(); };
            head.appendChild(close);
            box.appendChild(head);
            if (data.state !== 1)
                box.appendChild(document.createTextNode(data.message));
            (data.body || []).forEach(function (row) {
                var item = document.createElement('a');
                item.className = 'item';
                item.textContent = row.Code_ + ' ' + row.Name_;
                item.onclick = function () {
                    setPicked(inputId, row.Code_, row.Name_);
                    box.remove();
                };
                box.appendChild(item);
            });
            document.body.appendChild(box);
        });
}

function showStaffSupDialog(inputId) {
    showListDialog('选择员工', 'SvrStaffMan.search', {WorkStatus_: '-1'}, inputId);
}

function showDepartmentDialog(inputId) {
    showListDialog('选择部门', 'SvrDepartment.search', {}, inputId);
}

function showSalaryDeductDialog(inputId) {
    showListDialog('选择扣款项目', 'SvrSalaryDeduct.search', {Used_: '1'}, inputId);
}

function showCalculatePlanDialog(inputId) {
    showListDialog('选择薪资方案', 'SvrSalaryCalculatePlan.search', {Used_: '1'}, inputId);
}

// A year-month picker: fills the input with yyyyMM.
function showYMDialog(inputId) {
    var input = document.getElementById(inputId);
    var picker = document.createElement('input');
    picker.type = 'month';
    var value = input.value;
    if (/^\d{6}$/.test(value))
        picker.value = value.substring(0, 4) + '-' + value.substring(4);
    picker.addEventListener('change', function () {
        input.value = picker.value.replace('-', '');
        picker.remove();
    });
    input.insertAdjacentElement('afterend', picker);
    picker.focus();
}

// Opens a page of the module, as the phone calendar's 查看 links do.
function callForm(url) {
    location.href = url;
}

// Generators of salary formulas: each asks for the columns (#Col_) and copies the formula.
function showLocateDialog(plan) {
    var key = prompt('locate：查找表的员工栏位编号', '');
    var col = key && prompt('locate：取值栏位编号', '');
    if (col)
        copyText('locate(#' + key + ',me(),#' + col + ',0)');
}

function showMeDialog(plan) {
    var col = prompt('me：本表栏位编号（留空为员工代码）', '');
    if (col !== null)
        copyText(col ? 'me(#' + col + ')' : 'me()');
}

function showTaxDialog(plan) {
    var col = prompt('tax：应发薪资的栏位编号', '');
    var ins = col && prompt('tax：五险一金合计的栏位编号（留空为 insurance(me(),1)）', '');
    if (col && ins !== null)
        copyText('tax(me(#' + col + '),' + (ins ? 'me(#' + ins + ')' : 'insurance(me(),1)') + ')');
}

function showInsuranceDialog(plan) {
    var side = prompt('insurance：0 企业承担，1 个人承担', '1');
    if (side !== null)
        copyText('insurance(me(),' + side + ')');
}

// Fills a month's salary data of the plan chosen in the input planId from the employee files.
function staffManImportAll(formId, planId, url) {
    var form = document.createElement('form');
    form.method = 'post';
    form.action = url;
    var input = document.createElement('input');
    input.type = 'hidden';
    input.name = 'opera';
    input.value = document.getElementById(planId).value;
    form.appendChild(input);
    document.body.appendChild(form);
    form.submit();
}

function showUserDialog(inputId) {
    showListDialog('选择人员', 'TAppUserInfo.userList', {Enabled_: '1'}, inputId);
}

function showCusDialog(inputId) {
    showListDialog('选择客户', 'SvrCustomer.search', {}, inputId);
}

// A date picker: fills the input with yyyy-MM-dd.
function showDateDialog(inputId) {
    var input = document.getElementById(inputId);
    var picker = document.createElement('input');
    picker.type = 'date';
    picker.value = input.value;
    picker.addEventListener('change', function () {
        input.value = picker.value;
        picker.remove();
    });
    input.insertAdjacentElement('afterend', picker);
    picker.focus();
}
