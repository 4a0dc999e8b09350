package qnext.external.services.lib.external.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.log.Logger;

/**
 * Reading attributes and child elements with defaults, creating child elements, and XML files.
 */
public class AttributeReader {

	// ---------- text values ----------

	public static int parseInt(String text, int defaultValue) {
		if (null != text) {
			try {
				return Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
				// the default below
			}
		}
		return defaultValue;
	}

	public static long parseLong(String text, long defaultValue) {
		if (null != text) {
			try {
				return Long.parseLong(text.trim());
			} catch (NumberFormatException e) {
				// the default below
			}
		}
		return defaultValue;
	}

	/** "true" or "false" ignoring case; anything else gives the default. */
	public static boolean parseBoolean(String text, boolean defaultValue) {
		if (null != text) {
			if ("true".equalsIgnoreCase(text.trim())) {
				return true;
			}
			if ("false".equalsIgnoreCase(text.trim())) {
				return false;
			}
		}
		return defaultValue;
	}

	public static int getInt(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	public static boolean getBoolean(String text, boolean defaultValue) {
		return parseBoolean(text, defaultValue);
	}

	public static long readLong(String text, long defaultValue) {
		return parseLong(text, defaultValue);
	}

	// ---------- attributes ----------

	public static String readAttribute(NamedNodeMap attributes, String name, String defaultValue) {
		Node attr = (null == attributes) ? null : attributes.getNamedItem(name);
		return (null == attr) ? defaultValue : attr.getNodeValue();
	}

	public static String readString(NamedNodeMap attributes, String name, String defaultValue) {
		return readAttribute(attributes, name, defaultValue);
	}

	public static int readInt(NamedNodeMap attributes, String name, int defaultValue) {
		return parseInt(readAttribute(attributes, name, null), defaultValue);
	}

	public static long readLong(NamedNodeMap attributes, String name, long defaultValue) {
		return parseLong(readAttribute(attributes, name, null), defaultValue);
	}

	/** Sets an attribute for each entry of the map: the key's text as name, the value's as value. */
	public static void writeAttributes(Element element, Map properties) {
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (null != entry.getValue()) {
				element.setAttribute(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
		}
	}

	// ---------- child elements ----------

	/** The first child element of that name, or null. */
	public static Element findChild(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (Node.ELEMENT_NODE == n.getNodeType() && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The first child element of that name; it is appended when missing. */
	public static Element getOrCreateElement(Element parent, String name) {
		Element child = findChild(parent, name);
		if (null == child) {
			child = parent.getOwnerDocument().createElement(name);
			parent.appendChild(child);
		}
		return child;
	}

	public static Element getChild(Element parent, String name) {
		return getOrCreateElement(parent, name);
	}

	public static Element getChildElement(Element parent, String name) {
		return getOrCreateElement(parent, name);
	}

	/**
	 * A child element of that name that is still empty (no attributes, no children); a new one is
	 * appended when there is none, so each filled entry stays its own element.
	 */
	public static Element findOrCreateElement(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (Node.ELEMENT_NODE == n.getNodeType() && n.getNodeName().equals(name) && !n.hasAttributes()
					&& !n.hasChildNodes()) {
				return (Element) n;
			}
		}
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/** The text of the first child element of that name, or null. */
	public static String getChildText(Element parent, String name) {
		Element child = findChild(parent, name);
		return (null == child) ? null : child.getTextContent();
	}

	/** Sets the text of the child element of that name, which is appended when missing. */
	public static void setChildText(Element parent, String name, String text) {
		getOrCreateElement(parent, name).setTextContent(text);
	}

	// ---------- documents and files ----------

	/** A new document whose root element has the name; returns the root. */
	public static Element createElement(String name) {
		return XmlUtil.createRootElement(name);
	}

	/** The document in the file, or null (logged) when it cannot be read. */
	public static Document parse(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Logger.logException(e, Logger.LogLevel.WARNING);
			return null;
		}
	}

	/** Writes the document into the file, as UTF-8. */
	public static boolean writeDocument(Document document, File file) {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(XmlUtil.serialize(document, true));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logger.logException(e, Logger.LogLevel.ERROR);
			return false;
		}
	}

	/** Writes the content into a new document under a root of that name, and that into the file. */
	public static boolean write(String rootName, File file, XmlSerializable content) {
		Element root = createElement(rootName);
		content.writeXml(root);
		return writeDocument(root.getOwnerDocument(), file);
	}

	/** A tree of the node and everything under it; each tree node holds its DOM node. */
	public static DefaultMutableTreeNode buildTree(Node node, boolean editable) {
		DefaultMutableTreeNode tree = new DefaultMutableTreeNode(node, node.hasChildNodes() || editable);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (Node.TEXT_NODE == child.getNodeType() && 0 == child.getNodeValue().trim().length()) {
				continue;
			}
			tree.add(buildTree(child, editable));
		}
		return tree;
	}
}
