package qnext.external.services.lib.external.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qnext.external.services.common.storage.xml.util.ElementHandler;
import qnext.external.services.common.util.xml.dom.XmlAppendable;
import qnext.external.services.util.log.Logger;

/**
 * DOM helpers of the services' stored settings: new documents, child elements with text, reading
 * text, numbers and flags back with defaults, and documents to and from strings.
 */
public class XmlUtil {

	// ---------- documents ----------

	public static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new document whose root element has the name; returns the root. */
	public static Element createRootElement(String name) {
		Document doc = newDocument();
		Element root = doc.createElement(name);
		doc.appendChild(root);
		return root;
	}

	public static Element createDocumentElement(String name) {
		return createRootElement(name);
	}

	public static Element createRoot(String name) {
		return createRootElement(name);
	}

	public static Element createElement(String name) {
		return createRootElement(name);
	}

	/** The document of the text, or null (logged) when the text is no well-formed XML. */
	public static Document parse(String text) {
		if (null == text) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(text)));
		} catch (Exception e) {
			Logger.logException(e, Logger.LogLevel.WARNING);
			return null;
		}
	}

	/** The document of the file, or null (logged) when it cannot be read as XML. */
	public static Document parse(java.io.File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Logger.logException(e, Logger.LogLevel.WARNING);
			return null;
		}
	}

	public static Document parseDocument(String text) {
		return parse(text);
	}

	public static String serialize(Document doc) {
		return serialize(doc, false);
	}

	/** The text of the document, indented when indent is true. */
	public static String serialize(Document doc, boolean indent) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			Logger.logException(e, Logger.LogLevel.ERROR);
			return "";
		}
	}

	public static String toXmlString(Document doc) {
		return serialize(doc);
	}

	public static String documentToString(Document doc) {
		return serialize(doc);
	}

	public static String toText(Document doc) {
		return serialize(doc);
	}

	public static Document parseXml(String text) {
		return parse(text);
	}

	/** Writes the source's XML, under a root of that name, into the file as UTF-8. */
	public static boolean exportFile(String rootName, File file, XmlConfigurable source) {
		Element root = createRootElement(rootName);
		source.buildXml(root);
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(serialize(root.getOwnerDocument(), true));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logger.logException(e, Logger.LogLevel.ERROR);
			return false;
		}
	}

	/** A tree of the node and everything under it; each tree node holds its DOM node. */
	public static DefaultMutableTreeNode toTreeNode(Node node) {
		return AttributeReader.buildTree(node, false);
	}

	// ---------- writing ----------

	/** Appends a new empty child element and returns it. */
	public static Element addChild(Node parent, String name) {
		Document doc = (parent instanceof Document) ? (Document) parent : parent.getOwnerDocument();
		Element child = doc.createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static Element createChild(Element parent, String name) {
		return addChild(parent, name);
	}

	public static Element appendElement(Element parent, String name) {
		return addChild(parent, name);
	}

	/** Appends a child element holding the text (none when text is null) and returns it. */
	public static Element addElement(Element parent, String name, String text) {
		Element child = addChild(parent, name);
		if (null != text) {
			child.appendChild(child.getOwnerDocument().createTextNode(text));
		}
		return child;
	}

	/** As addElement(parent, name, text); doc, when not null, is the document of parent. */
	public static Element addElement(Document doc, Element parent, String name, String text) {
		return addElement(parent, name, text);
	}

	public static Element addTextElement(Element parent, String name, String text) {
		return addElement(parent, name, text);
	}

	public static Element appendTextElement(Element parent, String name, String text) {
		return addElement(parent, name, text);
	}

	public static Element addTextChild(Element parent, String name, String text) {
		return addElement(parent, name, text);
	}

	/** Sets the text of the first child of that name, which is added when missing. */
	public static Element setText(Element parent, String name, String text) {
		Element child = (Element) findChild(parent, name);
		if (null == child) {
			return addElement(parent, name, text);
		}
		child.setTextContent(text);
		return child;
	}

	public static Element writeValue(Element parent, String name, String text) {
		return setText(parent, name, text);
	}

	/** Appends a child of that name that the value writes itself into. */
	public static Element writeChild(Element parent, String name, XmlSerializable value) {
		Element child = addChild(parent, name);
		if (null != value) {
			value.writeXml(child);
		}
		return child;
	}

	public static Element addChildElement(Element parent, String name, XmlAppendable body) {
		Element child = addChild(parent, name);
		body.appendTo(child);
		return child;
	}

	/** Appends a listTag child holding an itemTag child for each item, which writes itself there. */
	public static Element setItems(Element parent, Collection items, String listTag, String itemTag) {
		Element list = addChild(parent, listTag);
		for (Iterator it = items.iterator(); it.hasNext();) {
			writeChild(list, itemTag, (XmlSerializable) it.next());
		}
		return list;
	}

	/**
	 * Appends an entryTag element for each entry of the map, under a new listTag child or, when
	 * listTag is null, under parent itself. The key is written as text of a keyTag child, or as a
	 * keyTag attribute when keyAsAttribute is true; the value writes itself into a valueTag child.
	 */
	public static void appendMap(Element parent, Map map, String listTag, String entryTag, String keyTag, String valueTag,
			boolean keyAsAttribute) {
		Element list = (null == listTag) ? parent : addChild(parent, listTag);
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Element e = addChild(list, entryTag);
			if (keyAsAttribute) {
				e.setAttribute(keyTag, String.valueOf(entry.getKey()));
			} else {
				addElement(e, keyTag, String.valueOf(entry.getKey()));
			}
			writeChild(e, valueTag, (XmlSerializable) entry.getValue());
		}
	}

	// ---------- reading ----------

	/** The first child element of that name (ignoring case), or null. */
	public static Node findChild(Node parent, String name) {
		if (null == parent) {
			return null;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (Node.ELEMENT_NODE == n.getNodeType() && n.getNodeName().equalsIgnoreCase(name)) {
				return n;
			}
		}
		return null;
	}

	/** Hands each child element of that name to the handler; under a listTag child when it is not null. */
	public static void parseChildren(Element parent, String listTag, String entryTag, ElementHandler handler) {
		Node list = (null == listTag) ? parent : findChild(parent, listTag);
		if (null == list) {
			return;
		}
		NodeList children = list.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (Node.ELEMENT_NODE == n.getNodeType() && n.getNodeName().equalsIgnoreCase(entryTag)) {
				handler.parse((Element) n);
			}
		}
	}

	/** The trimmed text of the node, or the default when there is no node or no text. */
	public static String getText(Node node, String defaultValue) {
		if (null == node) {
			return defaultValue;
		}
		String text = node.getTextContent();
		if (null == text || 0 == text.trim().length()) {
			return defaultValue;
		}
		return text.trim();
	}

	public static String getString(Node node, String defaultValue) {
		return getText(node, defaultValue);
	}

	public static String getNodeText(Node node, String defaultValue) {
		return getText(node, defaultValue);
	}

	public static String getTextOrDefault(Node node, String defaultValue) {
		return getText(node, defaultValue);
	}

	public static int getInt(Node node, int defaultValue) {
		return parseInt(getText(node, null), defaultValue);
	}

	public static int readInt(Node node, int defaultValue) {
		return getInt(node, defaultValue);
	}

	public static boolean getBoolean(Node node, boolean defaultValue) {
		return parseBoolean(getText(node, null), defaultValue);
	}

	public static boolean getBooleanValue(Node node, boolean defaultValue) {
		return getBoolean(node, defaultValue);
	}

	public static String getAttribute(NamedNodeMap attributes, String name, String defaultValue) {
		Node attr = (null == attributes) ? null : attributes.getNamedItem(name);
		return (null == attr) ? defaultValue : attr.getNodeValue();
	}

	public static String getStringAttr(NamedNodeMap attributes, String name, String defaultValue) {
		return getAttribute(attributes, name, defaultValue);
	}

	public static boolean getBooleanAttr(NamedNodeMap attributes, String name, boolean defaultValue) {
		return getBooleanAttribute(attributes, name, defaultValue);
	}

	public static int getIntAttribute(NamedNodeMap attributes, String name, int defaultValue) {
		return parseInt(getAttribute(attributes, name, null), defaultValue);
	}

	public static boolean getBooleanAttribute(NamedNodeMap attributes, String name, boolean defaultValue) {
		return parseBoolean(getAttribute(attributes, name, null), defaultValue);
	}

	private static int parseInt(String text, int defaultValue) {
		if (null == text) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** "true" or "false" ignoring case; anything else gives the default. */
	private static boolean parseBoolean(String text, boolean defaultValue) {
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
}
