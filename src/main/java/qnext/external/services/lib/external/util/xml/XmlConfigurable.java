package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * An object that builds its XML form into an element.
 */
public interface XmlConfigurable {

	void buildXml(Element target);
}
