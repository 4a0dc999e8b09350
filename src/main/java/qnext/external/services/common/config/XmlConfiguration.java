package qnext.external.services.common.config;

import org.w3c.dom.Element;

/**
 * Settings that are kept as an XML element: writeTo and readFrom of the stored configuration
 * run through the subclass's buildXml and initFromXml.
 */
public abstract class XmlConfiguration extends BaseConfig {

	public abstract void initFromXml(Element element);

	public abstract void buildXml(Element element);

	public void writeTo(Element target) {
		buildXml(target);
	}

	public void readFrom(Element source) {
		initFromXml(source);
	}
}
