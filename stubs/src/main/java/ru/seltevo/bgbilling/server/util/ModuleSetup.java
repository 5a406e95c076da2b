package ru.seltevo.bgbilling.server.util;

import java.util.Map;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ModuleSetup extends DefaultServerSetup {
    public Map<String, String> getHashValuesWithPrefix(String prefix) { return null; }
    public int getPasswordLengthAuto() { return 0; }
    public String getPasswordChars() { return null; }
}
