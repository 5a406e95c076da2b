package ru.seltevo.bgbilling.server.util;

import java.util.Map;

/*
 * Stand-in for the billing server's settings of one module: the server's settings, overlaid by
 * the "module.<mid>." ones with that prefix cut off.
 */
public class ModuleSetup extends DefaultServerSetup {
    protected final int mid;

    public ModuleSetup(DefaultServerSetup setup, int mid) {
        super(setup.getHashValuesWithPrefix(""));
        this.mid = mid;
        values.putAll(setup.getHashValuesWithPrefix("module." + mid + "."));
    }

    public int getPasswordLengthAuto() {
        return getInt("password.auto.length", 8);
    }

    public String getPasswordChars() {
        return get("password.auto.chars", "0123456789");
    }
}
