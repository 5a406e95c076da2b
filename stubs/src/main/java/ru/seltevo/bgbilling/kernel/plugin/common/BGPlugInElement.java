package ru.seltevo.bgbilling.kernel.plugin.common;

import org.w3c.dom.Element;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGPlugInElement {
    public Element getElement() { return null; }
}
