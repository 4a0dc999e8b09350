package qnext.external.services.irc.qnext.gui.qnext.notify;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The notify settings: whether nicks are watched and the list shown on connecting (notifyMode),
 * the watched entries, and how sign-ons are told (sound, popup, status line with hostmask and time,
 * WHOIS of service bots). Stored as &lt;IRCNotify mode=".." sound=".." popup=".." status=".."
 * whois=".."&gt;&lt;item&gt;...&lt;/item&gt;&lt;/IRCNotify&gt;.
 */
public class NotifyListener {
	public static final int NOTIFY_OFF = 0;
	public static final int NOTIFY_ON = 1;
	/** Watched, and the notify list opens on connecting. */
	public static final int NOTIFY_SHOW_LIST = 2;

	/** Bits of statusMode. */
	public static final int STATUS_REPORT = 1;
	public static final int STATUS_HOSTMASK = 2;
	public static final int STATUS_TIME = 4;

	int notifyMode = NOTIFY_ON;
	List entries = new Vector();
	int soundMode;
	int popupMode;
	int statusMode = STATUS_REPORT;
	int whoisMode;

	public int getNotifyMode() {
		return notifyMode;
	}

	/** The watched entries (NotifyEntry), in order. */
	public List getEntries() {
		return entries;
	}

	public int getSoundMode() {
		return soundMode;
	}

	public int getPopupMode() {
		return popupMode;
	}

	public int getStatusMode() {
		return statusMode;
	}

	public int getWhoisMode() {
		return whoisMode;
	}

	public void load(Element parent) {
		NodeList list = parent.getElementsByTagName("IRCNotify");
		if (list.getLength() == 0) {
			return;
		}
		Element e = (Element) list.item(0);
		notifyMode = intAttribute(e, "mode", notifyMode);
		soundMode = intAttribute(e, "sound", soundMode);
		popupMode = intAttribute(e, "popup", popupMode);
		statusMode = intAttribute(e, "status", statusMode);
		whoisMode = intAttribute(e, "whois", whoisMode);
		List read = new Vector();
		NodeList items = e.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			NotifyEntry entry = new NotifyEntry();
			entry.load((Element) items.item(i));
			if (entry.getNick().length() > 0 && !read.contains(entry)) {
				read.add(entry);
			}
		}
		entries = read;
	}

	private static int intAttribute(Element e, String name, int def) {
		try {
			return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : def;
		} catch (NumberFormatException x) {
			return def;
		}
	}

	public void save(Element parent) {
		Element e = XmlUtil.addChild(parent, "IRCNotify");
		e.setAttribute("mode", Integer.toString(notifyMode));
		e.setAttribute("sound", Integer.toString(soundMode));
		e.setAttribute("popup", Integer.toString(popupMode));
		e.setAttribute("status", Integer.toString(statusMode));
		e.setAttribute("whois", Integer.toString(whoisMode));
		for (Iterator it = entries.iterator(); it.hasNext();) {
			((NotifyEntry) it.next()).save(XmlUtil.addChild(e, "item"));
		}
	}
}
