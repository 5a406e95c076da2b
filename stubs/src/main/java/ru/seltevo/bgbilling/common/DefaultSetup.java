package ru.seltevo.bgbilling.common;

import java.util.HashMap;

import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's settings parsed from text: one "key=value" a line; blank
 * lines and lines starting with # are skipped.
 */
public class DefaultSetup extends ParameterMap {
    public DefaultSetup(String data, String delimiter) {
        super(new HashMap<String, String>());
        if (data == null)
            return;
        for (String line : data.split(java.util.regex.Pattern.quote(delimiter))) {
            line = line.trim();
            int pos = line.indexOf('=');
            if (pos > 0 && !line.startsWith("#"))
                values.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
        }
    }
}
