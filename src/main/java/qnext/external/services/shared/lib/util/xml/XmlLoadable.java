package qnext.external.services.shared.lib.util.xml;

import org.w3c.dom.Element;

/**
 * An object that loads itself from an XML element.
 */
public interface XmlLoadable {

	void load(Element source);
}
