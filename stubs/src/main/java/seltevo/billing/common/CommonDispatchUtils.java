package seltevo.billing.common;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class CommonDispatchUtils {
    public static String getParametLID(String params) { return null; }
}
