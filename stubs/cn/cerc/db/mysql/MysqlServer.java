// Stand-in for the framework's MySQL connection holder: one JDBC connection per thread to the
// MariaDB named by the settings (db.url, db.user, db.password), checked before reuse.
package cn.cerc.db.mysql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;

public class MysqlServer {
    private static final ThreadLocal<Connection> connections = new ThreadLocal<>();
    private static final Map<String, Set<String>> tableColumns = new ConcurrentHashMap<>();

    public static Connection getConnection() {
        try {
            Connection conn = connections.get();
            if (conn == null || !conn.isValid(2)) {
                conn = DriverManager.getConnection(ServerConfig.getProperty("db.url"),
                        ServerConfig.getProperty("db.user"), ServerConfig.getProperty("db.password"));
                connections.set(conn);
            }
            return conn;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static PreparedStatement prepare(String sql, List<Object> params, boolean returnKeys) throws SQLException {
        PreparedStatement ps = returnKeys
                ? getConnection().prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS)
                : getConnection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++)
            ps.setObject(i + 1, toSql(params.get(i)));
        return ps;
    }

    public static int execute(String sql, List<Object> params) {
        try (PreparedStatement ps = prepare(sql, params, false)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static Object toSql(Object value) {
        if (value instanceof Datetime)
            return ((Datetime) value).isEmpty() ? null
                    : value instanceof FastDate ? java.sql.Date.valueOf(((Datetime) value).asLocalDateTime().toLocalDate())
                            : Timestamp.valueOf(((Datetime) value).asLocalDateTime());
        if (value instanceof Enum<?>)
            return ((Enum<?>) value).ordinal();
        return value;
    }

    public static Object fromSql(ResultSet rs, int column) throws SQLException {
        Object value = rs.getObject(column);
        if (value instanceof Timestamp)
            return new Datetime(((Timestamp) value).toLocalDateTime());
        if (value instanceof java.time.LocalDateTime)
            return new Datetime((java.time.LocalDateTime) value);
        if (value instanceof java.sql.Date)
            return new FastDate(value.toString());
        if (value instanceof java.time.LocalDate)
            return new FastDate(value.toString());
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).doubleValue();
        if (value instanceof Long && (Long) value <= Integer.MAX_VALUE && (Long) value >= Integer.MIN_VALUE)
            return ((Long) value).intValue();
        if (value instanceof Short || value instanceof Byte)
            return ((Number) value).intValue();
        return value;
    }

    public static DataRow readRow(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        DataRow row = new DataRow();
        for (int i = 1; i <= meta.getColumnCount(); i++)
            row.setValue(meta.getColumnLabel(i), fromSql(rs, i));
        return row;
    }

    public static Set<String> columns(String table) {
        return tableColumns.computeIfAbsent(table.toLowerCase(), key -> {
            Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            try (PreparedStatement ps = getConnection().prepareStatement("select * from " + table + " where 1=0");
                    ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                    result.add(meta.getColumnName(i));
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            return result;
        });
    }
}
