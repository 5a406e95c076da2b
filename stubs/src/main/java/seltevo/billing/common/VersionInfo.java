package seltevo.billing.common;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class VersionInfo {
    public static VersionInfo getVersionInfo(String name) { return null; }
    public String getVersion() { return null; }
    public String getBuildNumber() { return null; }
    public String getBuildTime() { return null; }
}
