package ru.seltevo.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the billing server's DOM and XPath helpers.
 */
public class XMLUtils {
    public static Element newElement(Element parent, String name) {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the path is wrong. */
    public static NodeList selectNodes(Node node, String xpath) {
        try {
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
        } catch (Exception e) {
            return null;
        }
    }

    public static NodeList selectNodesFromDocElement(Document doc, String xpath) {
        return selectNodes(doc.getDocumentElement(), xpath);
    }

    public static Element selectElement(Document doc, String xpath) {
        List<Element> list = selectElements(doc, xpath);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<Element> selectElements(Node node, String xpath) {
        List<Element> result = new ArrayList<Element>();
        NodeList list = selectNodes(node, xpath);
        for (int i = 0; list != null && i < list.getLength(); i++) {
            if (list.item(i) instanceof Element)
                result.add((Element) list.item(i));
        }
        return result;
    }
}
