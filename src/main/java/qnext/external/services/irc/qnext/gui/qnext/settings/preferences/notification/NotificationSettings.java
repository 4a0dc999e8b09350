/*
 * Holds the connection's event listener, stored by setConnection and handed back by getConnection;
 * setEnabled and applySkin do nothing here.
 */
package qnext.external.services.irc.qnext.gui.qnext.settings.preferences.notification;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.IrcEventListener;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;

/**
 * The notification settings of the running connection. No settings form shows them.
 */
public class NotificationSettings extends BaseConfiguration {
	/**
	 * Null until setConnection is called.
	 */
	private IrcEventListener connection;

	public void setConnection(IrcEventListener connection) {
		this.connection = connection;
	}

	public IrcEventListener getConnection() {
		return connection;
	}

	public void setEnabled(boolean enabled) {
	}

	public void applySkin(boolean newSkin, SkinNode skin) {
	}
}
