// Stand-in for the framework's query builder: conditions with bound values are inserted as a where
// clause after the select text, then the order text. A between up to a day (FastDate) takes in the
// whole of that day.
package cn.cerc.db.mysql;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;

public class BuildQuery {
    private final MysqlQuery dataSet;
    private final List<String> select = new ArrayList<>();
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private String orderText = "";

    public BuildQuery(IHandle handle) {
        this.dataSet = new MysqlQuery(handle);
    }

    public void byField(String field, Object value) {
        conditions.add(field + "=?");
        params.add(value);
    }

    public void byLink(String[] fields, String text) {
        List<String> items = new ArrayList<>();
        for (String field : fields) {
            items.add(field + " like ?");
            params.add("%" + text + "%");
        }
        conditions.add("(" + String.join(" or ", items) + ")");
    }

    public void byParam(String condition) {
        conditions.add("(" + condition + ")");
    }

    public void byBetween(String field, Object from, Object to) {
        conditions.add(field + " between ? and ?");
        params.add(from);
        params.add(to instanceof FastDate && !((FastDate) to).isEmpty() ? ((FastDate) to).toDayEnd() : to);
    }

    public void add(String format, Object... args) {
        select.add(args.length == 0 ? format : String.format(format, args));
    }

    public void setOrderText(String orderText) {
        this.orderText = orderText;
    }

    public MysqlQuery open() {
        build().open();
        return dataSet;
    }

    public MysqlQuery openReadonly() {
        build().openReadonly();
        return dataSet;
    }

    private MysqlQuery build() {
        dataSet.sql().clear();
        dataSet.add(String.join(" ", select));
        if (!conditions.isEmpty())
            dataSet.add("where " + String.join(" and ", conditions));
        params.forEach(dataSet.sql()::addParam);
        if (!orderText.isEmpty())
            dataSet.add(orderText);
        return dataSet;
    }

    public MysqlQuery dataSet() {
        return dataSet;
    }
}
