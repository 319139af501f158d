// The birth date and age of an employee follow from an 18-digit ID number.
window.addEventListener('load', function () {
    var id = document.getElementById('IDNumber_');
    if (!id)
        return;
    id.addEventListener('change', function () {
        var value = id.value.trim();
        if (!/^\d{17}[\dXx]$/.test(value))
            return;
        var year = value.substring(6, 10);
        document.getElementById('BirthDate_').value = year + '-' + value.substring(10, 12) + '-' + value.substring(12, 14);
        document.getElementById('Age_').value = new Date().getFullYear() - parseInt(year, 10);
    });
});
