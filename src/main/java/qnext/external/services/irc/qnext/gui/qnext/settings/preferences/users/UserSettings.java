package qnext.external.services.irc.qnext.gui.qnext.settings.preferences.users;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.irc.qnext.gui.qnext.options.perform.PerformSettings;
import qnext.external.services.irc.qnext.identity.ClientHandle;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The settings each user of the program keeps: the commands performed on connecting. Stored as
 * &lt;IRCUser client="clientN"&gt;&lt;IRCPerform ...&gt;&lt;/IRCUser&gt;, one element per client handle, or
 * as &lt;IRCUser&gt; for the user without one.
 */
public class UserSettings {
	private final PerformSettings perform = new PerformSettings();

	public PerformSettings getPerformSettings() {
		return perform;
	}

	public void readFromElement(Element parent) {
		readFromElement(parent, null);
	}

	public void readFromElement(Element parent, ClientHandle handle) {
		Element user = find(parent, handle);
		if (user != null) {
			perform.readXml(user);
		}
	}

	public void writeToElement(Element parent) {
		writeToElement(parent, null);
	}

	public void writeToElement(Element parent, ClientHandle handle) {
		Element user = XmlUtil.addChild(parent, "IRCUser");
		if (handle != null) {
			user.setAttribute("client", handle.getKey());
		}
		perform.writeXml(user);
	}

	private static Element find(Element parent, ClientHandle handle) {
		NodeList list = parent.getElementsByTagName("IRCUser");
		String key = handle == null ? "" : handle.getKey();
		for (int i = 0; i < list.getLength(); i++) {
			Element user = (Element) list.item(i);
			if (key.equals(user.getAttribute("client"))) {
				return user;
			}
		}
		return null;
	}
}
