// Stand-in for the framework's where-clause builder: conditions with bound values, closed into the
// owning SqlText by build().
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.List;

public class SqlWhere {
    private final SqlText owner;
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    public SqlWhere(SqlText owner) {
        this.owner = owner;
    }

    public SqlWhere eq(String field, Object value) {
        if (value == null)
            conditions.add(field + " is null");
        else {
            conditions.add(field + "=?");
            params.add(value);
        }
        return this;
    }

    public SqlText build() {
        if (!conditions.isEmpty()) {
            owner.add("where " + String.join(" and ", conditions));
            params.forEach(owner::addParam);
        }
        return owner;
    }

    public SqlText sqlText() {
        return owner;
    }
}
