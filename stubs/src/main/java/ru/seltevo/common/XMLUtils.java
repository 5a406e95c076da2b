package ru.seltevo.common;

import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class XMLUtils {
    public static Element newElement(Element parent, String name) { return null; }
    public static Document newDocument() { return null; }
    public static NodeList selectNodes(Element element, String xpath) { return null; }
    public static NodeList selectNodesFromDocElement(Document doc, String xpath) { return null; }
    public static Element selectElement(Document doc, String xpath) { return null; }
    public static List<Element> selectElements(Element element, String xpath) { return null; }
}
