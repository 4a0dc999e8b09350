package qnext.external.services.irc.qnext.gui.qnext.ignore;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * Entry of {@link IgnoreTableModel} with nick and corresponding note.
 */
public class IgnoreEntry implements XmlSerializable {
	
	/**
	 * Equality and hashing depend on nick only.
	 */
	public static final String EMPTY_NICK = "";
	public static final String EMPTY_NOTE = "";
	
	private String nick;
	private String note;
	
	/**
	 * Constructs entry with EMPTY_NICK and EMPTY_NOTE.
	 */
	public IgnoreEntry() {
		this(EMPTY_NICK, EMPTY_NOTE);
	}
	
	/**
	 * Creates entry for the <tt>nick</tt> and its <tt>note</tt>.
	 */
	public IgnoreEntry(String nick, String note) {
		this.nick = nick;
		this.note = note;
	}
	
	/**
	 * Returns nick.
	 */
	public String getNick() {
		return nick;
	}
	
	/**
	 * Returns note.
	 */
	public String getNote() {
		return note;
	}
	
	/**
	 * Sets new note.
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Sets new nick.
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	/**
	 * Returns object as Vector.
	 */
	public Vector toVector() {
		// Order is nick then note, as in the table columns.
		Vector locations = new Vector(2);
		locations.add(nick);
		locations.add(note);
		return locations;
	}
	
	/**
	 * Compares this entry to the specified object. The result is true if the argument is not null 
	 * and nick is equal to the specified object if it is an entry.
	 * Comparison is case insensitive.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IgnoreEntry)) return false;
		
		final IgnoreEntry that = (IgnoreEntry)o;
		// Nicks compare ignoring case; the note plays no part. A null nick equals only another
		// null nick.
		if (this.nick != null ? !this.nick.equalsIgnoreCase(that.nick) : that.nick != null) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		int h = 0;
		if (nick != null) {
			for (int i = 0; i < nick.length(); i += Character.charCount(nick.codePointAt(i))) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(nick.codePointAt(i)));
			}
		}
		return h;
	}
	
	/**
	 * Loads item data from xml.
	 * Expects the <tt>item</tt> element; other elements are ignored.
	 */
	public void loadFromXml(Element e) {
		// Other tags leave the entry unchanged.
		if (e.getTagName().equalsIgnoreCase("item")) {
			NodeList nodes = e.getChildNodes();
			for (int j=0; j < nodes.getLength(); ++j) {
				// Caught per child, so one bad child does not stop the rest from loading.
				try {
					Node node = nodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						if (node.getNodeName().equalsIgnoreCase("nick")) {
							// If no nick child exists, the previous value stays, which is empty
							// for a default-built entry.
							nick = XmlUtil.getText(node, EMPTY_NICK);
						}
						else if (node.getNodeName().equalsIgnoreCase("note")) {
							note = XmlUtil.getText(node, EMPTY_NOTE);
						}
					}
				}
				catch (Throwable ex) {
					ErrorLogger.logException(ex, ErrorLogger.LogLevel.ERROR);
				}
			}	
		}
	}
	
	/**
	 * Saves item data to xml.
	 * Expects the <tt>item</tt> element to be created first.
	 */
	public void saveToXml(Element e) {
		XmlUtil.addTextChild(e, "nick", nick);
		XmlUtil.addTextChild(e, "note", note);
	}

	public void writeXml(Element target) {
		saveToXml(target);
	}

	public void readXml(Element source) {
		loadFromXml(source);
	}
}
