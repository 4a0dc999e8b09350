package qnext.external.services.lib.external.util.support;

import org.w3c.dom.Element;

/**
 * A value that keeps itself in an XML element: it reads its state from the element and writes it
 * back as the element's attributes.
 */
public interface ValueElement {

	void loadFromElement(Element configElement);

	void saveToElement(Element configElement);
}
