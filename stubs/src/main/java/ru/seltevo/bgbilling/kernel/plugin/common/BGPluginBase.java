package ru.seltevo.bgbilling.kernel.plugin.common;

import java.util.Map;

/*
 * Stand-in for the billing server's installed plugin: its extensions keyed by extension point.
 */
public class BGPluginBase {
    private final Map<String, BGPlugInElement> extensionMap;

    public BGPluginBase(Map<String, BGPlugInElement> extensionMap) {
        this.extensionMap = extensionMap;
    }

    public Map<String, BGPlugInElement> getExtensionMap() {
        return extensionMap;
    }
}
