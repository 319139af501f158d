// Stand-in for the framework's transaction on the thread's connection: the outermost one commits
// on commit() and rolls back on close() without it; inner ones join it.
package cn.cerc.db.mysql;

import java.sql.Connection;
import java.sql.SQLException;

import cn.cerc.db.core.IHandle;

public class Transaction implements AutoCloseable {
    private final Connection connection;
    private final boolean owner;
    private boolean committed;

    public Transaction(IHandle handle) {
        this.connection = MysqlServer.getConnection();
        try {
            this.owner = connection.getAutoCommit();
            if (owner)
                connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void commit() {
        try {
            if (owner)
                connection.commit();
            committed = true;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        if (!owner)
            return;
        try {
            if (!committed)
                connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
