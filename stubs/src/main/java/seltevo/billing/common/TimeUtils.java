package seltevo.billing.common;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class TimeUtils {
    public static java.sql.Date convertDateToSqlDate(Date date) { return null; }
    public static java.sql.Date convertCalendarToSqlDate(Calendar cal) { return null; }
    public static Calendar convertDateToCalendar(Date date) { return null; }
    public static Calendar convertTimestampToCalendar(Timestamp ts) { return null; }
    public static Calendar convertStringToCalendar(String s) { return null; }
    public static String format(Date date, String pattern) { return null; }
    public static String format(Calendar cal, String pattern) { return null; }
    public static String formatSQLDate(Date date) { return null; }
    public static String formatDeltaTime(long seconds) { return null; }
    public static String formatPeriod(Date date1, Date date2) { return null; }
    public static String formatFullDate(Date date) { return null; }
    public static Calendar getStartMonth(Calendar cal) { return null; }
    public static Calendar getEndMonth(Calendar cal) { return null; }
    public static float getPart(Calendar date1, Calendar date2, Calendar start, Calendar end) { return 0; }
    public static int monthsDelta(Calendar c1, Calendar c2) { return 0; }
}
