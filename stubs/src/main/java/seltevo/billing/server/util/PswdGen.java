package seltevo.billing.server.util;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class PswdGen {
    public static String generatePasswordRTU(int length, String chars) { return null; }
}
