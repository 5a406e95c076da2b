package seltevo.billing.server.module;

import org.w3c.dom.Element;

/*
 * Stand-in for the billing server's module extension: the element the extension point reads.
 */
public class BGModuleElement {
    private final Element element;

    public BGModuleElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
