package seltevo.billing.server.util;

import java.security.SecureRandom;

/*
 * Stand-in for the billing server's password generator.
 */
public class PswdGen {
    private static final SecureRandom random = new SecureRandom();

    /** A password of the given length, each character drawn from chars. */
    public static String generatePasswordRTU(int length, String chars) {
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            result.append(chars.charAt(random.nextInt(chars.length())));
        return result.toString();
    }
}
