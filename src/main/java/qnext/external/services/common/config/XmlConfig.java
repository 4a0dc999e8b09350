/*
 * Stores configuration objects as XML text. serialize writes an XmlPersistable into an element
 * named by the parameters' tag and renders that element's owner document as text. deserialize
 * creates a fresh instance of the parameters' config class and fills it from the parsed root
 * element when its name matches the tag. The constructors only forward to ConfigBinder.
 */
package qnext.external.services.common.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class XmlConfig extends ConfigBinder {

	public XmlConfig(
		PeerClient target,
		ConfigParams service,
		ConfigParams client) {
		super(target, service, client);
	}


	public XmlConfig(
		PeerService target,
		ConfigParams config,
		ConfigParams service_) {
		super(target, config, service_);
	}


	public XmlConfig(
		PeerConfiguration target,
		ConfigParams config,
		ConfigParams service) {
		super(target, config, service);
	}


	public XmlConfig(
		CreateWizard target,
		ConfigParams config,
		ConfigParams service) {
		super(target, config, service);
	}


	public XmlConfig(
		DefaultLiveZoneExtension target,
		ConfigParams service) {
		super(target, service);
	}


	public String serialize(Object c, ConfigParams p) {
		if (null == c) {
			// A null value serializes to an empty string, which deserialize turns back into null.
			return "";
		}
		Element e = XmlUtil.createElement(p.getTagName());
		final XmlPersistable conf = (XmlPersistable) c;
		conf.writeTo(e);
		final String ret = XmlUtil.toText(e.getOwnerDocument());
		return ret;
	}


	public Object deserialize(final String s, final ConfigParams p) {
		Object ret = null;
		try {
			// The instance is created before the text is checked, so a class without an accessible
			// no-argument constructor prints a stack trace and yields null even for empty text.
			ret = p.getConfigClass().newInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (null == s || s.length() <= 0) return null;
		final Document d = XmlUtil.parse(s);
		if (null != d) {
			final Element e = d.getDocumentElement();
			// When the document is null or the root tag differs, the new instance is returned
			// without reading anything into it.
			if(p.getTagName().equals(e.getNodeName())) {
				final XmlPersistable c = (XmlPersistable) ret;
				c.readFrom(e);
			}
		}
		return ret;
	}


}
