package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the RADIUS server's packet: its code, its attributes in order (vendor -1 for the
 * standard ones) and the options the processing attaches to it.
 */
public class RadiusPacket {
    /** The names of the codes, by code: 1 Access-Request ... 5 Accounting-Response. */
    public static final String[] CODES = { null, "Access-Request", "Access-Accept", "Access-Reject",
            "Accounting-Request", "Accounting-Response" };

    private int code;
    private final List<RadiusAttribute> attributes = new ArrayList<RadiusAttribute>();
    private final Map<RadiusPacketOption<?>, Object> options = new HashMap<RadiusPacketOption<?>, Object>();

    public RadiusPacket(int code) {
        this.code = code;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOption(RadiusPacketOption<T> option) {
        return (T) options.get(option);
    }

    public <T> T getOption(RadiusPacketOption<T> option, T def) {
        T value = getOption(option);
        return value != null ? value : def;
    }

    public <T> void setOption(RadiusPacketOption<T> option, T value) {
        options.put(option, value);
    }

    public int getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    /** The attributes of that vendor and type, in order; null when there is none. */
    public List<RadiusAttribute> getAttributes(int vendor, int type) {
        List<RadiusAttribute> result = new ArrayList<RadiusAttribute>();
        for (RadiusAttribute a : attributes) {
            if (a.getVendor() == vendor && a.getType() == type)
                result.add(a);
        }
        return result.isEmpty() ? null : result;
    }

    public RadiusAttribute getAttribute(int vendor, int type) {
        List<RadiusAttribute> list = getAttributes(vendor, type);
        return list == null ? null : list.get(0);
    }

    public String getStringAttribute(int vendor, int type, String def) {
        RadiusAttribute a = getAttribute(vendor, type);
        return a == null ? def : a.toString();
    }

    /** Replaces the attributes of that vendor and type by one with the value, in the first one's place. */
    public void setStringAttribute(int vendor, int type, String value) {
        int index = -1;
        for (int i = attributes.size() - 1; i >= 0; i--) {
            RadiusAttribute a = attributes.get(i);
            if (a.getVendor() == vendor && a.getType() == type) {
                attributes.remove(i);
                index = i;
            }
        }
        attributes.add(index < 0 ? attributes.size() : index, new RadiusAttribute.RadiusAttributeString(vendor, type, value));
    }

    /** The value as a number; def when absent or not a number. */
    public int getIntAttribute(int vendor, int type, int def) {
        String value = getStringAttribute(vendor, type, null);
        return value == null ? def : ru.seltevo.common.Utils.parseInt(value, def);
    }

    public void addAttribute(RadiusAttribute attribute) {
        attributes.add(attribute);
    }

    /** "Access-Accept h323-return-code=0, h323-credit-time=1800": names from the dictionary. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(code > 0 && code < CODES.length ? CODES[code] : "Code-" + code);
        String sep = " ";
        for (RadiusAttribute a : attributes) {
            RadiusDictionary.RadiusAttributeInfo info = RadiusDictionary.findAttributeInfo(a.getVendor(), a.getType());
            sb.append(sep).append(info != null ? info.name : a.getVendor() + ":" + a.getType()).append('=').append(a);
            sep = ", ";
        }
        return sb.toString();
    }

    /** A typed key of a packet option; options are told apart by identity. */
    public static class RadiusPacketOption<T> {
        private final String name;

        public RadiusPacketOption(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
