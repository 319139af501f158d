// Sends the SMS verify code for the mobile number of the answer form, and shows the answer.
function sendCode(button) {
    var form = button.form;
    $.getJSON('FrmPaperShow.sendVerifyCode', { mobile: form.mobile.value, key: form.key.value }, function (data) {
        alert(data.message);
    });
}
