/*
 * Holds the skin keys for the ignore dialog's lists, check boxes and text fields in one shared
 * instance. Each key is the result of getKeyPrefix followed by a fixed suffix such as List.Users.
 * The instance is made on the first call to getInstance, gets its skin from the IRC configuration
 * singleton, and names its dialog IgnoreDialog.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore2;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.irc.qnext.config2.IrcConfig;

/**
 * The keys of the ignore dialog's components.
 */
public class IgnoreDialogSkin extends SkinDefinition {
	/**
	 * Null until the first call to getInstance creates the instance.
	 */
	private static IgnoreDialogSkin instance;

	/**
	 * These initializers run after the superclass constructor returns, so getKeyPrefix is called
	 * once per key on the finished superclass state, giving for example prefix + List.Users.
	 */
	public final String usersList = getKeyPrefix() + "List.Users";
	public final String channelsList = getKeyPrefix() + "List.Channels";
	public final String typesList = getKeyPrefix() + "List.Types";
	public final String allCheckBox = getKeyPrefix() + "CheckBox.All";
	public final String queryCheckBox = getKeyPrefix() + "CheckBox.Query";
	public final String noticeCheckBox = getKeyPrefix() + "CheckBox.Notice";
	public final String actionCheckBox = getKeyPrefix() + "CheckBox.Action";
	public final String ctcpCheckBox = getKeyPrefix() + "CheckBox.Ctcp";
	public final String inviteCheckBox = getKeyPrefix() + "CheckBox.Invite";
	public final String wallopsCheckBox = getKeyPrefix() + "CheckBox.Wallops";
	public final String channelCheckBox = getKeyPrefix() + "CheckBox.Channel";
	public final String maskField = getKeyPrefix() + "TextField.Mask";
	public final String reasonField = getKeyPrefix() + "TextField.Reason";

	/**
	 * Private, so getInstance is the only source of the instance.
	 */
	private IgnoreDialogSkin() {
		super(ServiceBase.LOCATION_CONFIG);
	}

	/**
	 * Synchronized on the class, so two threads calling at once cannot both see null and build two
	 * instances.
	 */
	public static synchronized IgnoreDialogSkin getInstance() {
		if (instance == null) {
			instance = new IgnoreDialogSkin();
		}
		return instance;
	}

	protected ServiceBase getSkin() {
		return IrcConfig.getInstance();
	}

	protected String getDialogName() {
		return "IgnoreDialog";
	}
}
