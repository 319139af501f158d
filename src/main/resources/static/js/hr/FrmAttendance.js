// Clock-in on a trip: the browser's position, an address and a photo are posted to FrmAttendance.clockIn.
function clockIn() {
    if (!navigator.geolocation) {
        alert('此浏览器无法取得位置');
        return;
    }
    navigator.geolocation.getCurrentPosition(function (pos) {
        var address = prompt('打卡地址', '');
        if (address === null)
            return;
        var file = document.createElement('input');
        file.type = 'file';
        file.accept = 'image/*';
        file.capture = 'environment';
        file.addEventListener('change', function () {
            var data = new FormData();
            data.append('Address_', address);
            data.append('Position_', pos.coords.longitude + ',' + pos.coords.latitude);
            data.append('Remark_', prompt('备注', '') || '');
            data.append('FileUrl_', file.files[0]);
            fetch('FrmAttendance.clockIn', {method: 'POST', body: data})
                .then(function (resp) { return resp.json(); })
                .then(function (result) {
                    alert(result.message);
                    if (result.result)
                        location.reload();
                });
        });
        file.click();
    }, function (error) {
        alert('无法取得位置：' + error.message);
    });
}
