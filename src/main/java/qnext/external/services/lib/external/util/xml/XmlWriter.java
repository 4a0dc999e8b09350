/*
 * Turns element events into XML text on the writer it is given. startDocument writes the
 * declaration, openElement or startElement open tags, and closeElement closes them. Closing tags
 * are written by name and nothing checks that they match, so the caller must keep the nesting.
 */
package qnext.external.services.lib.external.util.xml;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes an XML document to a character stream as SAX-style events: elements are opened with
 * their attributes, nested, and closed by name. Text of attribute values is escaped.
 */
public class XmlWriter {

	private final Writer out;

	public XmlWriter(Writer out) {
		this.out = out;
	}

	public void startDocument() throws SAXException {
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	public void endDocument() throws SAXException {
		write("\n");
	}

	public void openElement(String name) throws SAXException {
		write("<" + name + ">");
	}

	/**
	 * Writes localName and each attribute's local name, never uri or qName; two attributes a and b
	 * give <tag a="..." b="...">.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		StringBuffer tag = new StringBuffer("<").append(localName);
		for (int i = 0; i < attrs.getLength(); i++) {
			tag.append(' ').append(attrs.getLocalName(i)).append("=\"").append(escape(attrs.getValue(i))).append('"');
		}
		write(tag.append('>').toString());
	}

	public void closeElement(String name) throws SAXException {
		write("</" + name + ">");
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Wraps a failed write in a SAXException so the event methods keep their SAX throws clause;
	 * flush passes IOException on as it is.
	 */
	private void write(String s) throws SAXException {
		try {
			out.write(s);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * A value x"y becomes x&quot;y, so it cannot end the quoted attribute early.
	 */
	private static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
