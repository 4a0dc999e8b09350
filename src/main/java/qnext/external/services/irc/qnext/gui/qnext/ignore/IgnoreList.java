package qnext.external.services.irc.qnext.gui.qnext.ignore;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The list of ignored nicks and their notes.
 */
public class IgnoreList implements XmlSerializable {

	/** Tells if Ignore List should be activated. */
	boolean enabled;

	/** List of {@link IgnoreEntry}. */
	List entries;
	
	IgnoreList() {
		entries = new Vector();
	}

	/**
	 * Tells if Ignore List should be activated.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Adds nick to the ignore list.
	 * 
	 * @param nick Nick name.
	 * @param note Note about this entry.
	 */
	public void addEntry(String nick, String note) {
		IgnoreEntry entry = new IgnoreEntry(nick, note);
		// A nick already present in any letter case is not added again; the first note is kept.
		if (false == entries.contains(entry)) {
			entries.add(entry);
		}
	}
	
	/**
	 * Removes entry from the ignore list.
	 * 
	 * @param nick Nick name.
	 */
	public void removeEntry(String nick) {
		// The note is irrelevant here, since equality compares nick only.
		IgnoreEntry entry = new IgnoreEntry(nick, "");
		entries.remove(entry);
	}
	
	public Iterator iterator() {
		return entries.iterator();
	}

	/**
	 * Loads data from xml.
	 */
	public void loadFromXml(Element e) {
		try {
			Element ignoreElem = e;
			String tag = e.getNodeName(); 
			// Accepts either the IRCIgnore element itself or a parent with exactly one IRCIgnore
			// descendant; otherwise logs and leaves the current data unchanged.
			if (false == "IRCIgnore".equalsIgnoreCase(tag)) {
				// search for IRCIgnore tag
				NodeList nodes = e.getElementsByTagName("IRCIgnore"); 
				if (nodes.getLength() != 1 || !(nodes.item(0) instanceof Element)) {
					ErrorLogger.log("Invalid ignore tag:" + tag, ErrorLogger.LogLevel.ERROR, false);
					return;
				}
				ignoreElem = (Element)nodes.item(0);
			}

			// read enabled flag
			enabled = XmlUtil.getBooleanAttribute(
					ignoreElem.getAttributes(), 
					"enabled", false);
			// items
			NodeList nodes = ignoreElem.getElementsByTagName("item");
			int cnt = nodes.getLength();
			Vector entries = new Vector(cnt);
			for (int i=0; i < cnt; ++i) {
				if (nodes.item(i) instanceof Element) {
					IgnoreEntry entry = new IgnoreEntry();
					entry.loadFromXml((Element)nodes.item(i));
					// Duplicate nicks in the XML are kept here, unlike in addEntry.
					entries.add(entry);
				}
			}					
			// Entries are replaced only after every item is read; an exception before this keeps
			// the old entries, though enabled may already be updated.
			this.entries = entries;
		}
		catch (Exception ex) {
			ErrorLogger.logException(ex, ErrorLogger.LogLevel.ERROR);
		}
	}

	/**
	 * Saves data to xml.
	 */
	public void saveToXml(Element element) {
		Element ignoreElem = XmlUtil.createChild(element, "IRCIgnore");
		ignoreElem.setAttribute("enabled", Boolean.toString(enabled));
		for (int i=0; i < entries.size(); ++i) {
			Element itemElem = XmlUtil.createChild(ignoreElem, "item");
			IgnoreEntry e = (IgnoreEntry)entries.get(i);
			e.saveToXml(itemElem);
		}
	}

	public void writeXml(Element target) {
		saveToXml(target);
	}

	public void readXml(Element source) {
		loadFromXml(source);
	}
}
