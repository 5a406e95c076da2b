package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's setup with a database: db.url, db.user and db.pswd. Each
 * "pooled" connection is a new one, closed again by ServerUtils.closeConnection.
 */
public class DefaultServerSetup extends ParameterMap {
    public DefaultServerSetup(Map<String, String> values) {
        super(values);
    }

    public Connection getDBConnectionFromPool() {
        try {
            return DriverManager.getConnection(get("db.url", null), get("db.user", "root"), get("db.pswd", ""));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Connection getDBSlaveConnectionFromPool() {
        return getDBConnectionFromPool();
    }

    /** Runs createQuery when tableName does not exist yet. */
    public void checkAndCreatePeriodicTableName(Connection con, String tableName, String createQuery) {
        if (ServerUtils.tableExists(con, tableName))
            return;
        try {
            con.createStatement().executeUpdate(createQuery);
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(e.getMessage(), e);
        }
    }
}
