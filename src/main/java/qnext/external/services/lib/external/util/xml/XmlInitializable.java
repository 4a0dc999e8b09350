package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * An {@link XmlSerializable} that is also set up again from the XML it wrote.
 */
public interface XmlInitializable extends XmlSerializable {

	@Override
	void readXml(Element source);
}
