package ru.seltevo.common;

import java.util.Map;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class ParameterMap {
    public String get(String key, String def) { return null; }
    public int getInt(String key, int def) { return 0; }
    public long getLong(String key, long def) { return 0; }
    public float getFloat(String key, float def) { return 0; }
    public boolean getBoolean(String key, boolean def) { return false; }
    public Map<Integer, ParameterMap> subIndexed(String prefix) { return null; }
}
