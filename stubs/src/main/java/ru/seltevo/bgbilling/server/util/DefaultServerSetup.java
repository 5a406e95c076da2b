package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class DefaultServerSetup extends ru.seltevo.common.ParameterMap {
    public Connection getDBConnectionFromPool() { return null; }
    public Connection getDBSlaveConnectionFromPool() { return null; }
    public void checkAndCreatePeriodicTableName(Connection con, String tableName, String createQuery) { }
}
