package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.List;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusPacket {
    public <T> T getOption(RadiusPacketOption<T> option) { return null; }
    public <T> T getOption(RadiusPacketOption<T> option, T def) { return null; }
    public <T> void setOption(RadiusPacketOption<T> option, T value) { }
    public int getCode() { return 0; }
    public void setCode(byte code) { }
    public List<RadiusAttribute> getAttributes(int vendor, int type) { return null; }
    public RadiusAttribute getAttribute(int vendor, int type) { return null; }
    public String getStringAttribute(int vendor, int type, String def) { return null; }
    public void setStringAttribute(int vendor, int type, String value) { }
    public int getIntAttribute(int vendor, int type, int def) { return 0; }
    public void addAttribute(RadiusAttribute attribute) { }
    public static class RadiusPacketOption<T> {
        public RadiusPacketOption(String name) { }
    }
}
