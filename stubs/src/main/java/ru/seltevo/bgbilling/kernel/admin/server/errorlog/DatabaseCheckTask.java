package ru.seltevo.bgbilling.kernel.admin.server.errorlog;

import java.sql.Connection;
import java.sql.SQLException;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/*
 * Stand-in for the billing server's alarm task that checks the database answers.
 */
public class DatabaseCheckTask {
    /** null when the database of the setup answers, else the alarm text. */
    public String check(DefaultServerSetup setup) {
        Connection con = null;
        try {
            con = setup.getDBConnectionFromPool();
            con.createStatement().executeQuery("SELECT 1").close();
            return null;
        } catch (SQLException | RuntimeException e) {
            return "Database does not answer: " + e.getMessage();
        } finally {
            ServerUtils.closeConnection(con);
        }
    }
}
