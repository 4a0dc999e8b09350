package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * An object that writes itself into an XML element and reads itself back from one.
 */
public interface XmlSerializable {

	void writeXml(Element target);

	/** Reads what writeXml wrote; an object that is only ever written does not override it. */
	default void readXml(Element source) {
		throw new UnsupportedOperationException(getClass().getName() + " is not read from XML");
	}
}
