package seltevo.billing.server;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;

/*
 * Stand-in for the billing server's user web menu: a module's WebMenu adds its items, each an
 * item element with action, title and module under the menu element.
 */
public abstract class WebMenuBase {
    protected ModuleSetup moduleSetup;
    private Element menu;

    public void buildMenu(Element menu, ModuleSetup moduleSetup) {
        this.menu = menu;
        this.moduleSetup = moduleSetup;
        addItems();
    }

    protected abstract void addItems();

    protected void addItem(String action, String title, String module) {
        Element item = menu.getOwnerDocument().createElement("item");
        item.setAttribute("action", action);
        item.setAttribute("title", title);
        item.setAttribute("module", module);
        menu.appendChild(item);
    }
}
