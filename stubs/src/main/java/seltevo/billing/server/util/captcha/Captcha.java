package seltevo.billing.server.util.captcha;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Captcha {
    public static void captcha(HttpServletRequest request, HttpServletResponse response, HttpSession session, boolean arg4) { }
    public static boolean validate(String text, HttpSession session) { return false; }
}
