/*
 * Tracks which named windows are undocked as a set of lowercased names, so "#Java" and "#java"
 * count as one window. The set is loaded from and saved to an IRCLayout settings element.
 */
package qnext.external.services.irc.qnext.gui.qnext.settings.layout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The chat windows the user undocked into frames of their own, by name, stored as
 * &lt;IRCLayout&gt;&lt;undocked&gt;#name&lt;/undocked&gt;&lt;/IRCLayout&gt;.
 */
public class WindowLayout {
	/**
	 * Holds only lowercased names, since each method lowercases before add, remove or lookup;
	 * HashSet gives no fixed write order.
	 */
	private final Set undocked = new HashSet();

	/**
	 * window must not be null, as toLowerCase is called on it.
	 */
	public boolean isUndocked(String window) {
		return undocked.contains(window.toLowerCase());
	}

	public void setUndocked(String window, boolean value) {
		if (value) {
			undocked.add(window.toLowerCase());
		} else {
			undocked.remove(window.toLowerCase());
		}
	}

	public void readFromElement(Element parent) {
		NodeList list = parent.getElementsByTagName("IRCLayout");
		if (list.getLength() == 0) {
			return;
		}
		// Cleared only once an IRCLayout element exists; names read are lowercased, so saved
		// capitals still match isUndocked.
		undocked.clear();
		NodeList names = ((Element) list.item(0)).getElementsByTagName("undocked");
		for (int i = 0; i < names.getLength(); i++) {
			undocked.add(XmlUtil.getText(names.item(i), "").toLowerCase());
		}
	}

	/**
	 * Appends a new IRCLayout element on each call.
	 */
	public void writeToElement(Element parent) {
		Element e = XmlUtil.addChild(parent, "IRCLayout");
		for (Iterator it = undocked.iterator(); it.hasNext();) {
			XmlUtil.addElement(e, "undocked", (String) it.next());
		}
	}
}
