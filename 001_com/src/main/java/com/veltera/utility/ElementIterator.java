package com.veltera.utility;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The child elements of an element, in document order; next() gives null after the last.
 */
class ElementIterator {
    private Node node;

    ElementIterator(Element parent) {
        node = parent.getFirstChild();
    }

    Element next() {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        Element e = (Element) node;
        if (node != null) {
            node = node.getNextSibling();
        }
        return e;
    }
}
