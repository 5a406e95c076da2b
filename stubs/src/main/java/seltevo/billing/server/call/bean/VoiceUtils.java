package seltevo.billing.server.call.bean;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class VoiceUtils {
    public String getDestTitle(int destCode) { return null; }
}
