package ru.seltevo.common;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/*
 * Stand-in for the billing server's settings map: key/value text with typed getters.
 */
public class ParameterMap {
    protected final Map<String, String> values;

    public ParameterMap(Map<String, String> values) {
        this.values = values;
    }

    public String get(String key, String def) {
        String value = values.get(key);
        return value != null ? value : def;
    }

    public int getInt(String key, int def) {
        return Utils.parseInt(get(key, null), def);
    }

    public long getLong(String key, long def) {
        return Utils.parseLong(get(key, null), def);
    }

    public float getFloat(String key, float def) {
        try {
            return Float.parseFloat(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "1" and "true" are true, "0" and "false" are false, anything else gives def. */
    public boolean getBoolean(String key, boolean def) {
        String value = get(key, "").trim();
        if (value.equals("1") || value.equalsIgnoreCase("true"))
            return true;
        if (value.equals("0") || value.equalsIgnoreCase("false"))
            return false;
        return def;
    }

    /** The settings whose key starts with prefix, keyed by the rest of the key. */
    public Map<String, String> getHashValuesWithPrefix(String prefix) {
        Map<String, String> result = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(prefix))
                result.put(e.getKey().substring(prefix.length()), e.getValue());
        }
        return result;
    }

    /**
     * Groups the keys "prefix N.rest" by the number N; each group holds its "rest" keys. A key
     * "prefix N" with nothing after it is stored under the empty key.
     */
    public Map<Integer, ParameterMap> subIndexed(String prefix) {
        Map<Integer, ParameterMap> result = new TreeMap<Integer, ParameterMap>();
        for (Map.Entry<String, String> e : getHashValuesWithPrefix(prefix).entrySet()) {
            String rest = e.getKey();
            int dot = rest.indexOf('.');
            int index = Utils.parseInt(dot < 0 ? rest : rest.substring(0, dot), -1);
            if (index < 0)
                continue;
            ParameterMap map = result.get(index);
            if (map == null)
                result.put(index, map = new ParameterMap(new HashMap<String, String>()));
            map.values.put(dot < 0 ? "" : rest.substring(dot + 1), e.getValue());
        }
        return result;
    }
}
