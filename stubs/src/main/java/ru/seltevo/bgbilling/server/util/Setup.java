package ru.seltevo.bgbilling.server.util;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Setup extends DefaultServerSetup {
    public static Setup getSetup() { return null; }
    public ModuleSetup getModuleSetup(int mid) { return null; }
}
