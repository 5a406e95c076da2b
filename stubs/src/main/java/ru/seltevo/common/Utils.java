package ru.seltevo.common;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Utils {
    public static final Pattern patternSemicolon = Pattern.compile(";");
    public static boolean notBlankString(String s) { return false; }
    public static boolean isBlankString(String s) { return false; }
    public static boolean isEmptyString(String s) { return false; }
    public static boolean notEmptyString(String s) { return false; }
    public static int parseInt(String s, int def) { return 0; }
    public static long parseLong(String s, long def) { return 0; }
    public static List<Integer> stringToIntegerList(String s) { return null; }
    public static String deleteAfterDog(String s) { return null; }
    public static String deleteBeforeSharp(String s) { return null; }
    public static String formatCost(float cost) { return null; }
    public static String formatCost(BigDecimal cost) { return null; }
    public static String formatSessionCost(float cost) { return null; }
    public static String formatPhoneNumber(String number) { return null; }
}
