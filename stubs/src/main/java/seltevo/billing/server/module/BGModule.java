package seltevo.billing.server.module;

import java.util.Map;

import seltevo.billing.server.call.Module;

/*
 * Stand-in for the billing server's installed module: its id, name, Module object and extensions.
 */
public class BGModule {
    private final int id;
    private final String name;
    private final Module module;
    private final Map<String, BGModuleElement> extensionMap;

    public BGModule(int id, String name, Module module, Map<String, BGModuleElement> extensionMap) {
        this.id = id;
        this.name = name;
        this.module = module;
        this.extensionMap = extensionMap;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Module getModule() {
        return module;
    }

    public Map<String, BGModuleElement> getExtensionMap() {
        return extensionMap;
    }
}
