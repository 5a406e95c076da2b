package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ServerUtils {
    public static String getModuleMonthTableName(String prefix, Date date, int mid) { return null; }
    public static boolean tableExists(Connection con, String tableName) { return false; }
    public static boolean columnExist(Connection con, String tableName, String column) { return false; }
    public static void closeConnection(Connection con) { }
    public static void closeConnection(Connection con1, Connection con2) { }
    public static String formatSessionTime(int seconds) { return null; }
    public static int lastInsertId(PreparedStatement ps) { return 0; }
}
