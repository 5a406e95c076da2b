package seltevo.billing.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
 * Stand-in for the billing server's date helpers. Dates are written dd.MM.yyyy.
 */
public class TimeUtils {
    public static java.sql.Date convertDateToSqlDate(Date date) {
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    public static java.sql.Date convertCalendarToSqlDate(Calendar cal) {
        return cal == null ? null : new java.sql.Date(cal.getTimeInMillis());
    }

    public static Calendar convertDateToCalendar(Date date) {
        if (date == null)
            return null;
        Calendar result = new GregorianCalendar();
        result.setTime(date);
        return result;
    }

    public static Calendar convertTimestampToCalendar(Timestamp ts) {
        return convertDateToCalendar(ts);
    }

    /** Parses dd.MM.yyyy; null when the text does not parse. */
    public static Calendar convertStringToCalendar(String s) {
        if (s == null)
            return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            format.setLenient(false);
            return convertDateToCalendar(format.parse(s.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    /** An empty text for no date. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Calendar cal, String pattern) {
        return cal == null ? "" : format(cal.getTime(), pattern);
    }

    public static String formatSQLDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** Seconds as h:mm:ss. */
    public static String formatDeltaTime(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "01.12.2026 - 31.12.2026"; an open end is shown as "...". */
    public static String formatPeriod(Date date1, Date date2) {
        return (date1 == null ? "..." : format(date1, "dd.MM.yyyy")) + " - "
                + (date2 == null ? "..." : format(date2, "dd.MM.yyyy"));
    }

    public static String formatFullDate(Date date) {
        return format(date, "dd.MM.yyyy HH:mm:ss");
    }

    public static Calendar getStartMonth(Calendar cal) {
        Calendar result = getDay(cal);
        result.set(Calendar.DAY_OF_MONTH, 1);
        return result;
    }

    public static Calendar getEndMonth(Calendar cal) {
        Calendar result = getStartMonth(cal);
        result.add(Calendar.MONTH, 1);
        result.add(Calendar.MILLISECOND, -1);
        return result;
    }

    /**
     * The part of the days from start to end that the period date1..date2 covers, from 0 to 1;
     * a null end of the period is open.
     */
    public static float getPart(Calendar date1, Calendar date2, Calendar start, Calendar end) {
        long from = Math.max(start.getTimeInMillis(), date1 == null ? Long.MIN_VALUE : getDay(date1).getTimeInMillis());
        long to = Math.min(end.getTimeInMillis(), date2 == null ? Long.MAX_VALUE : getDay(date2).getTimeInMillis() + 86400000L - 1);
        if (to < from)
            return 0;
        return (float) Math.round((to - from) / 86400000.0) / Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
    }

    /** The start of the day of cal. */
    private static Calendar getDay(Calendar cal) {
        Calendar day = (Calendar) cal.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Months from the month of c1 to the month of c2: March to May gives 2. */
    public static int monthsDelta(Calendar c1, Calendar c2) {
        return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
    }
}
