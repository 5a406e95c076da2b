package seltevo.billing.common;

import java.net.URL;
import java.util.Date;

/*
 * Stand-in for the billing server's version of a component: the version the jar manifest gives
 * ("dev" when run from classes), no build number, and the time the classes were built.
 */
public class VersionInfo {
    private final String version;
    private final String buildTime;

    private VersionInfo(String version, String buildTime) {
        this.version = version;
        this.buildTime = buildTime;
    }

    public static VersionInfo getVersionInfo(String name) {
        String version = VersionInfo.class.getPackage().getImplementationVersion();
        long time = 0;
        try {
            URL url = VersionInfo.class.getResource("VersionInfo.class");
            time = url.openConnection().getLastModified();
        } catch (Exception e) {
            // the time stays unknown
        }
        return new VersionInfo(version != null ? version : "dev", time > 0 ? TimeUtils.format(new Date(time), "dd.MM.yyyy HH:mm") : "?");
    }

    public String getVersion() {
        return version;
    }

    public String getBuildNumber() {
        return "-";
    }

    public String getBuildTime() {
        return buildTime;
    }
}
