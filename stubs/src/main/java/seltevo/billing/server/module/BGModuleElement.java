package seltevo.billing.server.module;

import org.w3c.dom.Element;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGModuleElement {
    public Element getElement() { return null; }
}
