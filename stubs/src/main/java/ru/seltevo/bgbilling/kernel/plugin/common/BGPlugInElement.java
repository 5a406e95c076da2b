package ru.seltevo.bgbilling.kernel.plugin.common;

import org.w3c.dom.Element;

/*
 * Stand-in for the billing server's plugin extension: the element the extension point reads.
 */
public class BGPlugInElement {
    private final Element element;

    public BGPlugInElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
