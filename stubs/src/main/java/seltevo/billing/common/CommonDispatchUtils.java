package seltevo.billing.common;

/*
 * Stand-in for the billing server's dispatch helpers.
 */
public class CommonDispatchUtils {
    /** The login id of a dispatch's params: the text before the first ';' ("" for none). */
    public static String getParametLID(String params) {
        if (params == null)
            return "";
        int end = params.indexOf(';');
        return end < 0 ? params : params.substring(0, end);
    }
}
