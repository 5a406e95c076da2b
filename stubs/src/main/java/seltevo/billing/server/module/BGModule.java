package seltevo.billing.server.module;

import java.util.Map;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGModule {
    public Map<String, BGModuleElement> getExtensionMap() { return null; }
}
