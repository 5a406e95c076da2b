package ru.seltevo.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Stand-in for the billing server's text and number helpers.
 */
public class Utils {
    public static final Pattern patternSemicolon = Pattern.compile(";");

    public static boolean notBlankString(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isBlankString(String s) {
        return !notBlankString(s);
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmptyString(String s) {
        return !isEmptyString(s);
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The numbers of a list separated by commas, semicolons or spaces; "" gives an empty list. */
    public static List<Integer> stringToIntegerList(String s) {
        List<Integer> result = new ArrayList<Integer>();
        for (String part : s.split("[,;\\s]+")) {
            if (part.length() > 0)
                result.add(Integer.valueOf(part));
        }
        return result;
    }

    /** "user@domain" gives "user". */
    public static String deleteAfterDog(String s) {
        int pos = s.indexOf('@');
        return pos < 0 ? s : s.substring(0, pos);
    }

    /** "prefix#number" gives "number"; null stays null. */
    public static String deleteBeforeSharp(String s) {
        return s == null ? null : s.substring(s.lastIndexOf('#') + 1);
    }

    public static String formatCost(float cost) {
        return formatCost(new BigDecimal(Float.toString(cost)));
    }

    public static String formatCost(BigDecimal cost) {
        return cost.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatSessionCost(float cost) {
        return formatCost(cost);
    }

    public static String formatPhoneNumber(String number) {
        return number == null ? "" : number.trim();
    }
}
