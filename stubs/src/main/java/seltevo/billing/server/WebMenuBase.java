package seltevo.billing.server;

import ru.seltevo.bgbilling.server.util.ModuleSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class WebMenuBase {
    protected ModuleSetup moduleSetup;
    protected abstract void addItems();
    protected void addItem(String action, String title, String module) { }
}
