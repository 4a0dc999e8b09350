/*
 * Hands the album code's document creation, child lookup, serializing and attribute reading to
 * XmlUtil, so each method behaves as the XmlUtil method it calls.
 */
package qnext.external.services.lib.file.core.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * DOM helpers of the photo service's album XML, over {@link XmlUtil}.
 */
public class XmlHelper {

	/** A new document whose root element has the name; returns the root. */
	public static Element createRoot(String name) {
		return XmlUtil.createRootElement(name);
	}

	/**
	 * Makes a new document and returns its root, as createRoot does, not a child.
	 */
	public static Element createElement(String name) {
		return XmlUtil.createRootElement(name);
	}

	public static Element addChild(Node parent, String name) {
		return XmlUtil.addChild(parent, name);
	}

	public static Element appendChild(Element parent, String name) {
		return XmlUtil.addChild(parent, name);
	}

	/**
	 * Compares names ignoring case and returns element children only.
	 */
	public static Node findChild(Node parent, String name) {
		return XmlUtil.findChild(parent, name);
	}

	public static String toXmlString(Document doc) {
		return XmlUtil.toXmlString(doc);
	}

	public static String getStringAttribute(NamedNodeMap attributes, String name, String defaultValue) {
		return XmlUtil.getAttribute(attributes, name, defaultValue);
	}

	/**
	 * Only true or false, ignoring case and surrounding space, counts; any other value gives the
	 * default.
	 */
	public static boolean getBooleanAttribute(NamedNodeMap attributes, String name, boolean defaultValue) {
		return XmlUtil.getBooleanAttribute(attributes, name, defaultValue);
	}
}
