package ru.seltevo.bgbilling.kernel.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.server.module.BGModuleManager;

/*
 * Stand-in for the billing server's plugin list, read once from the global setup on the first
 * getManager call: plugin.<name>.extension.<point>=<XML of the extension element>.
 */
public class BGPluginManagerBase {
    private static BGPluginManagerBase manager;

    private final Map<String, BGPluginBase> plugins = new TreeMap<String, BGPluginBase>();

    private BGPluginManagerBase(Setup setup) throws Exception {
        for (Map.Entry<String, String> e : setup.getHashValuesWithPrefix("plugin.").entrySet()) {
            int at = e.getKey().indexOf(".extension.");
            if (at <= 0)
                continue;
            String name = e.getKey().substring(0, at);
            BGPluginBase plugin = plugins.get(name);
            if (plugin == null)
                plugins.put(name, plugin = new BGPluginBase(new HashMap<String, BGPlugInElement>()));
            plugin.getExtensionMap().put(e.getKey().substring(at + ".extension.".length()),
                    new BGPlugInElement(BGModuleManager.parseElement(e.getValue())));
        }
    }

    public static synchronized BGPluginManagerBase getManager() {
        if (manager == null) {
            try {
                manager = new BGPluginManagerBase(Setup.getSetup());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return manager;
    }

    public Map<String, BGPluginBase> getPluginsMap() {
        return plugins;
    }
}
