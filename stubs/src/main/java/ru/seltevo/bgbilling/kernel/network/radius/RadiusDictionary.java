package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the RADIUS server's dictionary: the standard attributes (vendor -1) and the
 * gateways' h323 vendor attributes (vendor 9) that the module and the feeder name.
 */
public class RadiusDictionary {
    private static final Map<String, RadiusAttributeInfo> byName = new LinkedHashMap<String, RadiusAttributeInfo>();

    static {
        add(-1, 1, "User-Name");
        add(-1, 2, "User-Password");
        add(-1, 4, "NAS-IP-Address");
        add(-1, 30, "Called-Station-Id");
        add(-1, 31, "Calling-Station-Id");
        add(-1, 40, "Acct-Status-Type");
        add(-1, 44, "Acct-Session-Id");
        add(-1, 46, "Acct-Session-Time");
        add(-1, 79, "EAP-Message");
        add(9, 1, "Cisco-AVPair");
        add(9, 24, "h323-conf-id");
        add(9, 26, "h323-call-origin");
        add(9, 27, "h323-call-type");
        add(9, 28, "h323-connect-time");
        add(9, 30, "h323-disconnect-cause");
        add(9, 101, "h323-credit-amount");
        add(9, 102, "h323-credit-time");
        add(9, 103, "h323-return-code");
    }

    private static void add(int vendor, int type, String name) {
        RadiusAttributeInfo info = new RadiusAttributeInfo();
        info.vendor = vendor;
        info.type = type;
        info.name = name;
        byName.put(name, info);
    }

    /** The attribute of that name, null when the dictionary has none. */
    public static RadiusAttributeInfo findAttributeInfo(String name) {
        return byName.get(name);
    }

    /** The attribute of that vendor and type, null when the dictionary has none. */
    public static RadiusAttributeInfo findAttributeInfo(int vendor, int type) {
        for (RadiusAttributeInfo info : byName.values()) {
            if (info.vendor == vendor && info.type == type)
                return info;
        }
        return null;
    }

    /** The named attribute with the value text; null when the name is unknown. */
    public static RadiusAttribute newRadiusAttribute(String name, String value) {
        RadiusAttributeInfo info = findAttributeInfo(name);
        return info == null ? null : new RadiusAttribute.RadiusAttributeString(info.vendor, info.type, value);
    }

    public static class RadiusAttributeInfo {
        public int vendor;
        public int type;
        public String name;
    }
}
