// Stand-in for the framework's MySQL query: a DataSet loaded from SQL; when opened with open(),
// post and delete write the current record back to the table of the "from" clause, keyed by UID_;
// an insert leaves the columns whose value is null to their defaults.
package cn.cerc.db.mysql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

public class MysqlQuery extends DataSet {
    private final SqlText sql = new SqlText();
    private final IHandle handle;
    private boolean readonly = true;
    private String table;

    public MysqlQuery(IHandle handle) {
        this.handle = handle;
    }

    public IHandle getHandle() {
        return handle;
    }

    public SqlText sql() {
        return sql;
    }

    public MysqlQuery add(String text) {
        sql.add(text);
        return this;
    }

    public MysqlQuery add(String format, Object... args) {
        sql.add(format, args);
        return this;
    }

    public SqlWhere addWhere() {
        return sql.addWhere();
    }

    /** A where clause whose one-argument eq takes its values from the source row. */
    public SqlWhere addWhere(DataRow source) {
        return sql.addWhere().setSource(source);
    }

    public void setMaximum(int maximum) {
        sql.setMaximum(maximum);
    }

    public void setTable(String table) {
        this.table = table;
    }

    /** Resets the SQL and the records, so the query can be used again. */
    public void clear() {
        sql.clear();
        table = null;
        clearRecords();
    }

    public void open() {
        load(false);
    }

    public void openReadonly() {
        load(true);
    }

    private void load(boolean readonly) {
        this.readonly = readonly;
        if (table == null)
            table = sql.table();
        clearRecords();
        if (sql.getMaximum() != 0) {
            String text = sql.text() + (sql.getMaximum() > 0 ? " limit " + sql.getMaximum() : "");
            try (PreparedStatement ps = MysqlServer.prepare(text, sql.params(), false);
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    records().add(MysqlServer.readRow(rs));
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        first();
    }

    public boolean isReadonly() {
        return readonly;
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    @Override
    protected void onPost(DataRow row, boolean insert) {
        if (readonly || table == null)
            return;
        Set<String> columns = MysqlServer.columns(table);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        row.items().forEach((field, value) -> {
            if (columns.contains(field) && !"UID_".equalsIgnoreCase(field) && (value != null || !insert)) {
                names.add(field);
                values.add(value);
            }
        });
        if (insert) {
            String text = String.format("insert into %s (%s) values (%s)", table, String.join(",", names),
                    String.join(",", names.stream().map(n -> "?").toList()));
            try (PreparedStatement ps = MysqlServer.prepare(text, values, true)) {
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next() && columns.contains("UID_"))
                        row.setValue("UID_", keys.getInt(1));
                }
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        } else {
            values.add(row.getValue("UID_"));
            MysqlServer.execute(String.format("update %s set %s where UID_=?", table,
                    String.join(",", names.stream().map(n -> n + "=?").toList())), values);
        }
    }

    @Override
    protected void onDelete(DataRow row) {
        if (!readonly && table != null)
            MysqlServer.execute(String.format("delete from %s where UID_=?", table), List.of(row.getValue("UID_")));
    }
}
