// Computes one salary column of one employee (codes = "hCode~fCode"); TEST changes nothing stored.
function updateResult(url, codes, type) {
    fetch(url + '?' + new URLSearchParams({codes: codes, type: type}))
        .then(function (resp) { return resp.json(); })
        .then(function (data) {
            var fCode = codes.split('~')[1];
            var result = document.getElementById(fCode + '_result');
            if (result)
                result.value = data.message || '';
            if (data.value !== undefined && document.getElementById(fCode))
                document.getElementById(fCode).value = data.value;
        });
}
