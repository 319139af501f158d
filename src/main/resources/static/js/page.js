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
