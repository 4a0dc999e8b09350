package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * A stored configuration that writes itself into an XML element and reads itself back from it.
 */
public interface XmlPersistable {

	void writeTo(Element target);

	/** Reads what writeTo wrote; a value that is only ever written does not override it. */
	default void readFrom(Element source) {
		throw new UnsupportedOperationException(getClass().getName() + " is not read from XML");
	}
}
