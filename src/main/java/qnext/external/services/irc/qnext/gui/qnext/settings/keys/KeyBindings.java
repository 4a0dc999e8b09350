/*
 * Maps key-stroke strings to command strings and loads or saves them through an IRCKeys settings
 * element. A LinkedHashMap keeps insertion order, so writeToElement emits key children in the
 * order strokes were first set, and a reload keeps the saved order.
 */
package qnext.external.services.irc.qnext.gui.qnext.settings.keys;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The commands the user bound to keys, stored as &lt;IRCKeys&gt;&lt;key stroke="F2" command="/away"/&gt;&lt;/IRCKeys&gt;.
 */
public class KeyBindings {
	/**
	 * One command per stroke; setting a stroke again replaces its command but keeps its first
	 * position.
	 */
	private final Map bindings = new LinkedHashMap();

	/**
	 * Null when the stroke has no binding.
	 */
	public String getCommand(String stroke) {
		return (String) bindings.get(stroke);
	}

	public void setCommand(String stroke, String command) {
		bindings.put(stroke, command);
	}

	public void readFromElement(Element parent) {
		NodeList list = parent.getElementsByTagName("IRCKeys");
		if (list.getLength() == 0) {
			return;
		}
		// Cleared only after an IRCKeys element is found, so a document without one leaves the
		// current bindings.
		bindings.clear();
		NodeList keys = ((Element) list.item(0)).getElementsByTagName("key");
		for (int i = 0; i < keys.getLength(); i++) {
			Element key = (Element) keys.item(i);
			// If two key elements share a stroke, the later one's command wins.
			bindings.put(key.getAttribute("stroke"), key.getAttribute("command"));
		}
	}

	/**
	 * Each call appends a new IRCKeys element.
	 */
	public void writeToElement(Element parent) {
		Element e = XmlUtil.addChild(parent, "IRCKeys");
		for (Iterator it = bindings.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Element key = XmlUtil.addChild(e, "key");
			key.setAttribute("stroke", (String) entry.getKey());
			key.setAttribute("command", (String) entry.getValue());
		}
	}
}
