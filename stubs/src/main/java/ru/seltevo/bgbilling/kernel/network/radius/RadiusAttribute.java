package ru.seltevo.bgbilling.kernel.network.radius;

/*
 * Stand-in for the RADIUS server's attribute: the vendor (-1 for a standard attribute) and type
 * of one attribute of a packet; toString gives the value as text.
 */
public class RadiusAttribute {
    protected final int vendor;
    protected final int type;

    public RadiusAttribute(int vendor, int type) {
        this.vendor = vendor;
        this.type = type;
    }

    public int getVendor() {
        return vendor;
    }

    public int getType() {
        return type;
    }

    /** An attribute whose value is text. */
    public static class RadiusAttributeString extends RadiusAttribute {
        private final String value;

        public RadiusAttributeString(int vendor, int type, String value) {
            super(vendor, type);
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public RadiusAttributeString clone() {
            return new RadiusAttributeString(vendor, type, value);
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
