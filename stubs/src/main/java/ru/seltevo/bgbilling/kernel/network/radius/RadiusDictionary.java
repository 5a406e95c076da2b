package ru.seltevo.bgbilling.kernel.network.radius;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusDictionary {
    public static RadiusAttributeInfo findAttributeInfo(String name) { return null; }
    public static RadiusAttribute newRadiusAttribute(String name, String value) { return null; }
    public static class RadiusAttributeInfo {
        public int vendor;
        public int type;
        public String name;
    }
}
