package qnext.external.services.common.storage.xml.util;

import org.w3c.dom.Element;

/**
 * Reads one element handed over by XmlUtil.parseChildren.
 */
public interface ElementHandler {

	void parse(Element element);
}
