package seltevo.billing.server.call.bean;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class NAS {
    public int getId() { return 0; }
    public long getIpAddress() { return 0; }
    public String getIdentifier() { return null; }
    public String getSecret() { return null; }
    public int getVendor() { return 0; }
    public String getScript() { return null; }
    public String getConfigString() { return null; }
}
