package ru.seltevo.bgbilling.kernel.plugin.common;

import java.util.Map;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGPluginBase {
    public Map<String, BGPlugInElement> getExtensionMap() { return null; }
}
