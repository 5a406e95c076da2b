package seltevo.billing.server.call.bean;

/*
 * Stand-in for the call module's NAS record (table radius_nas): id, address, identifier, secret,
 * vendor, script and, once NasManager.setNasConfig has read it, the config text.
 */
public class NAS {
    int id;
    String ip;
    String identifier;
    String secret;
    int vendor;
    String script;
    String config;

    public int getId() {
        return id;
    }

    /** The IPv4 address as an unsigned number, high byte first: 192.168.1.1 gives 3232235777. */
    public long getIpAddress() {
        long result = 0;
        for (String part : ip.trim().split("\\."))
            result = (result << 8) | Long.parseLong(part);
        return result;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getSecret() {
        return secret;
    }

    public int getVendor() {
        return vendor;
    }

    public String getScript() {
        return script;
    }

    /** The config text, one "key=value" a line, lines ending with "\r\n". */
    public String getConfigString() {
        return config;
    }
}
