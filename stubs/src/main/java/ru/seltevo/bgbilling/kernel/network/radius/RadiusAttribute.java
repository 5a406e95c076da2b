package ru.seltevo.bgbilling.kernel.network.radius;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusAttribute {
    public static class RadiusAttributeString extends RadiusAttribute {
        public String getValue() { return null; }
        public RadiusAttributeString clone() { return null; }
    }
}
