package ru.seltevo.bgbilling.kernel.plugin.common;

import java.util.Map;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGPluginManagerBase {
    public static BGPluginManagerBase getManager() { return null; }
    public Map<String, BGPluginBase> getPluginsMap() { return null; }
}
