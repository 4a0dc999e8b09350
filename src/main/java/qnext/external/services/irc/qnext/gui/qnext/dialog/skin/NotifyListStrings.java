/*
 * Lazily created singleton holding the popup menu texts, each looked up once through IrcStrings
 * with an English fallback.
 */
package qnext.external.services.irc.qnext.gui.qnext.dialog.skin;

import qnext.external.services.irc.qnext.gui.qnext.skin.ui.IrcStrings;

/**
 * The texts of the notify list window's popup menu.
 */
public class NotifyListStrings {
	private static NotifyListStrings instance;

	/**
	 * Filled from the refresh key, with "Refresh" as the fallback.
	 */
	public final String addActionText;
	public final String removeActionText;

	private NotifyListStrings() {
		addActionText = IrcStrings.text("IDS_IRCCLNT_NOTIFYLIST_REFRESH", "Refresh");
		removeActionText = IrcStrings.text("IDS_IRCCLNT_NOTIFYLIST_REMOVE", "Remove");
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and look the texts up
	 * once.
	 */
	public static synchronized NotifyListStrings getInstance() {
		if (instance == null) {
			instance = new NotifyListStrings();
		}
		return instance;
	}
}
