/*
 * Keeps an in-memory list of channel names and moves it to and from an XML settings element.
 * readFromElement replaces the list from the first IRCChannels element found, and writeToElement
 * appends one IRCChannels element holding a channel child per entry, in list order.
 */
package qnext.external.services.irc.qnext.gui.qnext.settings.chat.channels;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The user's favourite channels, stored as &lt;IRCChannels&gt;&lt;channel&gt;#name&lt;/channel&gt;...&lt;/IRCChannels&gt;.
 * No settings form shows them.
 */
public class ChannelSettings extends BaseConfiguration {
	/**
	 * getChannels returns this list itself, so a caller's edits are what writeToElement saves.
	 */
	private List channels = new ArrayList();

	public List getChannels() {
		return channels;
	}

	public void setEnabled(boolean enabled) {
	}

	public void applySkin(boolean newSkin, SkinNode skin) {
	}

	/**
	 * getElementsByTagName searches all descendants, so only the first IRCChannels in document
	 * order is read; with none, the current list stays.
	 */
	public void readFromElement(Element parent) {
		NodeList list = parent.getElementsByTagName("IRCChannels");
		if (list.getLength() == 0) {
			return;
		}
		// Building a new list and swapping it in makes a second read replace, not append.
		List read = new ArrayList();
		NodeList names = ((Element) list.item(0)).getElementsByTagName("channel");
		for (int i = 0; i < names.getLength(); i++) {
			read.add(XmlUtil.getText(names.item(i), ""));
		}
		channels = read;
	}

	/**
	 * Each call appends another IRCChannels element and leaves any existing one in place.
	 */
	public void writeToElement(Element parent) {
		Element e = XmlUtil.addChild(parent, "IRCChannels");
		for (int i = 0; i < channels.size(); i++) {
			XmlUtil.addElement(e, "channel", (String) channels.get(i));
		}
	}
}
