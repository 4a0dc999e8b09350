package qnext.external.services.common.store;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerConfiguration;
import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The store of a configuration that names no other: each object is stored as XML under the tag of
 * its PeerParams, written and read by the object itself (XmlPersistable).
 */
public class DefaultServicePeer extends ServicePeer {

	public DefaultServicePeer(PeerConfiguration target, PeerParams config, PeerParams service) {
		super(target, config, service);
	}

	public String serialize(Object value, PeerParams params) {
		if (null == value) {
			return "";
		}
		Element element = XmlUtil.createElement(params.getTagName());
		((XmlPersistable) value).writeTo(element);
		return XmlUtil.toText(element.getOwnerDocument());
	}

	/** A new object of the params' class read from the text; null for no text. */
	public Object deserialize(String text, PeerParams params) {
		if (null == text || text.length() <= 0) {
			return null;
		}
		Object result;
		try {
			result = params.getConfigClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Document document = XmlUtil.parse(text);
		if (null != document && params.getTagName().equals(document.getDocumentElement().getNodeName())) {
			((XmlPersistable) result).readFrom(document.getDocumentElement());
		}
		return result;
	}
}
