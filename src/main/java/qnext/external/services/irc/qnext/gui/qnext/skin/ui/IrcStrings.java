package qnext.external.services.irc.qnext.gui.qnext.skin.ui;

import com.zalrelix.skin.Skin;

/**
 * The texts of the IRC client's menus, from the skin's string table (IDS_IRCCLNT_...). Each menu
 * compares the action command of an item with these very String objects, so there is one
 * instance, made once the skin is known.
 */
public class IrcStrings {
	private static Skin skin;
	private static IrcStrings instance;

	public final String USER_INFO = text("IDS_IRCCLNT_USER_INFO", "Info");
	public final String USER_QUERY = text("IDS_IRCCLNT_USER_QUERY", "Query");
	public final String USER_OP = text("IDS_IRCCLNT_USER_OP", "Op");
	public final String USER_DEOP = text("IDS_IRCCLNT_USER_DEOP", "Deop");
	public final String USER_KICK = text("IDS_IRCCLNT_USER_KICK", "Kick");
	public final String USER_VOICE = text("IDS_IRCCLNT_USER_VOICE", "Voice");
	public final String USER_DEVOICE = text("IDS_IRCCLNT_USER_DEVOICE", "Devoice");
	public final String USER_BAN = text("IDS_IRCCLNT_USER_BAN", "Ban");
	public final String USER_KICKBAN = text("IDS_IRCCLNT_USER_KICKBAN", "Kick and ban");
	public final String USER_WHOIS = text("IDS_IRCCLNT_USER_WHOIS", "Whois");
	public final String USER_PING = text("IDS_IRCCLNT_USER_PING", "Ping");
	public final String USER_VERSION = text("IDS_IRCCLNT_USER_VERSION", "Version");
	public final String USER_IGNORE = text("IDS_IRCCLNT_USER_IGNORE", "Ignore");
	public final String USER_DCC_CHAT = text("IDS_IRCCLNT_USER_DCC_CHAT", "DCC chat");
	public final String USER_DCC_FILE = text("IDS_IRCCLNT_USER_DCC_FILE", "DCC send file");
	public final String USER_NOTIFY_ADD = text("IDS_IRCCLNT_USER_NOTIFY_ADD", "Add to notify list");
	public final String USER_NOTIFY_REMOVE = text("IDS_IRCCLNT_USER_NOTIFY_REMOVE", "Remove from notify list");
	public final String LEAVE_CHANNEL = text("IDS_IRCCLNT_LEAVE_CHANNEL", "Leave");
	public final String UNDOCK = text("IDS_IRCCLNT_UNDOCK", "Undock");
	public final String DOCK = text("IDS_IRCCLNT_DOCK", "Dock");

	/** Sets the skin the texts come from; before the first getInstance. */
	public static synchronized void create(Skin theSkin) {
		if (skin == null) {
			skin = theSkin;
		}
	}

	public static synchronized IrcStrings getInstance() {
		if (instance == null) {
			instance = new IrcStrings();
		}
		return instance;
	}

	/** The skin's text of the key; the given text while there is no skin or no such entry. */
	public static String text(String key, String def) {
		String value = skin == null ? null : skin.findStringTableEntry(key, true);
		return value == null ? def : value;
	}
}
