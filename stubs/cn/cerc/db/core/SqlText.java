// Stand-in for the framework's SQL text: the statement with its bound values and a row limit
// (-1 means none).
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlText {
    private static final Pattern TABLE = Pattern.compile("(?i)\\bfrom\\s+`?([\\w.]+)`?");
    private final StringBuilder text = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private int maximum = -1;

    public SqlText add(String sql) {
        if (text.length() > 0)
            text.append(' ');
        text.append(sql);
        return this;
    }

    public SqlText add(String format, Object... args) {
        return add(args.length == 0 ? format : String.format(format, args));
    }

    public void addParam(Object value) {
        params.add(value);
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getMaximum() {
        return maximum;
    }

    public String text() {
        return text.toString();
    }

    public List<Object> params() {
        return params;
    }

    public String table() {
        Matcher m = TABLE.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    public SqlWhere addWhere() {
        return new SqlWhere(this);
    }

    public void clear() {
        text.setLength(0);
        params.clear();
        maximum = -1;
    }
}
