// Stand-in for the framework's where-clause builder: conditions with bound values, closed into the
// owning SqlText by build(). or() joins the next condition to the one before it with or, and AND()
// opens a bracketed sub-group; a condition added without or()/and() after or-joined ones is and-ed
// to all of them.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Table;

public class SqlWhere {
    public enum LinkOptionEnum {
        All
    }

    private final SqlText owner;
    private DataRow source;
    private final List<Object> items = new ArrayList<>();
    private final List<Boolean> orJoined = new ArrayList<>(); // true: or(), false: and(), null: neither
    private final List<Object> params = new ArrayList<>();
    private Boolean nextOr;

    public SqlWhere(SqlText owner) {
        this.owner = owner;
    }

    public static SqlWhere create(IHandle handle, Class<?> entity) {
        Table table = entity.getAnnotation(Table.class);
        SqlText sql = new SqlText();
        sql.add("select * from %s", table != null ? table.name() : entity.getSimpleName());
        return new SqlWhere(sql).eq("CorpNo_", handle.getCorpNo());
    }

    private SqlWhere add(Object condition) {
        items.add(condition);
        orJoined.add(nextOr);
        nextOr = null;
        return this;
    }

    private SqlWhere compare(String field, String operator, Object value) {
        params.add(value);
        return add(field + operator + "?");
    }

    public SqlWhere eq(String field, Object value) {
        return value == null ? add(field + " is null") : compare(field, "=", value);
    }

    /** Equal to the source row's value; nothing when the source row has none. */
    public SqlWhere eq(String field) {
        return source == null || !source.hasValue(field) ? this : eq(field, source.getValue(field));
    }

    public SqlWhere setSource(DataRow source) {
        this.source = source;
        return this;
    }

    public SqlWhere neq(String field, Object value) {
        return compare(field, "<>", value);
    }

    public SqlWhere gt(String field, Object value) {
        return compare(field, ">", value);
    }

    public SqlWhere gte(String field, Object value) {
        return compare(field, ">=", value);
    }

    public SqlWhere lte(String field, Object value) {
        return compare(field, "<=", value);
    }

    public SqlWhere between(String field, Object from, Object to) {
        params.add(from);
        params.add(to);
        return add(field + " between ? and ?");
    }

    public SqlWhere like(String field, String value, LinkOptionEnum option) {
        return compare(field, " like ", "%" + value + "%");
    }

    public SqlWhere like(String field, String value) {
        return like(field, value, LinkOptionEnum.All);
    }

    public SqlWhere in(String field, Collection<?> values) {
        if (values.isEmpty())
            return add("1=0");
        params.addAll(values);
        return add(field + " in (" + String.join(",", values.stream().map(v -> "?").toList()) + ")");
    }

    public SqlWhere or() {
        nextOr = true;
        return this;
    }

    public SqlWhere and() {
        nextOr = Boolean.FALSE;
        return this;
    }

    public SqlWhere AND() {
        SqlWhere group = new SqlWhere(owner);
        add(group);
        return group;
    }

    /**
     * The condition text, its values added to params in order; empty when there is none. Conditions
     * are joined as written, so and() binds before or; a sub-group joined with and, or a condition
     * added without or()/and(), to conditions joined with or brackets them first.
     */
    private String text(List<Object> values) {
        StringBuilder result = new StringBuilder();
        int param = 0;
        for (int i = 0; i < items.size(); i++) {
            String condition;
            boolean group = items.get(i) instanceof SqlWhere;
            if (group) {
                condition = ((SqlWhere) items.get(i)).text(values);
                if (condition.isEmpty())
                    continue;
                condition = "(" + condition + ")";
            } else {
                condition = (String) items.get(i);
                int count = condition.length() - condition.replace("?", "").length();
                values.addAll(params.subList(param, param + count));
                param += count;
            }
            if (result.length() > 0) {
                Boolean link = orJoined.get(i);
                if ((link == null || group && !link) && result.indexOf(" or ") >= 0) {
                    result.insert(0, "(");
                    result.append(")");
                }
                result.append(Boolean.TRUE.equals(orJoined.get(i)) ? " or " : " and ");
            }
            result.append(condition);
        }
        return result.toString();
    }

    public SqlText build() {
        List<Object> values = new ArrayList<>();
        String text = text(values);
        if (!text.isEmpty()) {
            owner.add("where " + text);
            values.forEach(owner::addParam);
        }
        return owner;
    }

    public SqlText sqlText() {
        return owner;
    }
}
