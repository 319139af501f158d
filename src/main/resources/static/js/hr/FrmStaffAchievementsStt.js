// The chart view of the staff achievements: the task and done counts of each employee over the
// last 30 days, loaded from the achievements service and drawn with ECharts.
(function () {
    var box = document.currentScript.previousElementSibling;
    var props = JSON.parse(box.dataset.props || '{}');
    var day = function (offset) {
        var d = new Date(Date.now() + offset * 86400000);
        return d.getFullYear() + '-' + ('0' + (d.getMonth() + 1)).slice(-2) + '-' + ('0' + d.getDate()).slice(-2);
    };
    var from = day(-29), to = day(0);
    box.style.height = '480px';
    $.post('/services/SvrStaffAchievements.search', { dateFrom_: from, dateTo_: to }, function (text) {
        var data = typeof text === 'string' ? JSON.parse(text) : text;
        if (data.state !== 1) {
            box.textContent = data.message;
            return;
        }
        var names = [], open = {}, close = {};
        data.body.forEach(function (row) {
            var name = row.name || row.staff_code_;
            if (names.indexOf(name) < 0) {
                names.push(name);
                open[name] = 0;
                close[name] = 0;
            }
            open[name] += Number(row.open_issue_);
            close[name] += Number(row.close_issue_);
        });
        echarts.init(box).setOption({
            title: { text: (props.corpName || '') + ' 研发绩效统计', subtext: from + ' ~ ' + to },
            tooltip: { trigger: 'axis' },
            legend: { data: ['任务数', '完成数'], top: 50 },
            grid: { top: 90 },
            xAxis: { type: 'category', data: names },
            yAxis: { type: 'value' },
            series: [{ name: '任务数', type: 'bar', data: names.map(function (n) { return open[n]; }) },
                { name: '完成数', type: 'bar', data: names.map(function (n) { return close[n]; }) }]
        });
    });
})();
