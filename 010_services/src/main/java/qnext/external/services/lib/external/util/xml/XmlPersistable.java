package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * A stored configuration that writes itself into an XML element and reads itself back from it.
 */
public interface XmlPersistable {

	void writeTo(Element target);

	void readFrom(Element source);
}
