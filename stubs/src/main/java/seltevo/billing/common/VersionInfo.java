package seltevo.billing.common;

/*
 * Stand-in for the billing server's version of a component: the version the jar manifest gives
 * ("dev" when run from classes), no build number and no build time.
 */
public class VersionInfo {
    private final String version;

    private VersionInfo(String version) {
        this.version = version;
    }

    public static VersionInfo getVersionInfo(String name) {
        String version = VersionInfo.class.getPackage().getImplementationVersion();
        return new VersionInfo(version != null ? version : "dev");
    }

    public String getVersion() {
        return version;
    }

    public String getBuildNumber() {
        return "-";
    }

    public String getBuildTime() {
        return "-";
    }
}
