package qnext.external.services.common.util.xml.dom;

import org.w3c.dom.Element;

/**
 * An object that appends its XML form to an element.
 */
public interface XmlAppendable {

	void appendTo(Element root);
}
