package seltevo.billing.server.module;

import java.util.List;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGModuleManager {
    public static List<BGModule> getModules() { return null; }
}
