/*
 * A skin-built form page whose controls initComponents looks up by key and whose getters hand them
 * to callers to read and fill. Each key is the shared definition's prefix followed by a type and a
 * name, for example prefix + "ComboBox.Group".
 */
package qnext.external.services.irc.qnext.gui.qnext.view.panels;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The server and identity settings on one page: network, server, connect at once, real name,
 * nick, alternate nick and invisible mode.
 */
public class AdvancedPanel extends SkinNode {
	/**
	 * Static, so every AdvancedPanel shares one definition and key prefix, and getDefinition and
	 * initComponents use the same one.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("Advanced");
	/**
	 * These fields stay null until initComponents runs, so a getter called earlier returns null.
	 */
	private InstanceComboBox group, server;
	private InstanceCheckBox autostart, invisible;
	private InstanceTextField name, nick, alternateNick;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	/**
	 * Each result is cast to its expected skin type; if the skin holds a different type under a
	 * key, the cast throws ClassCastException.
	 */
	protected void initComponents() {
		String p = SKIN.getKeyPrefix();
		group = (InstanceComboBox) findComponent(p + "ComboBox.Group");
		server = (InstanceComboBox) findComponent(p + "ComboBox.Server");
		autostart = (InstanceCheckBox) findComponent(p + "CheckBox.Autostart");
		name = (InstanceTextField) findComponent(p + "TextField.Name");
		nick = (InstanceTextField) findComponent(p + "TextField.Nick");
		alternateNick = (InstanceTextField) findComponent(p + "TextField.AlternateNick");
		invisible = (InstanceCheckBox) findComponent(p + "CheckBox.Invisible");
	}

	public InstanceComboBox getGroupCombo() {
		return group;
	}

	public InstanceComboBox getServerCombo() {
		return server;
	}

	public InstanceCheckBox getAutostartCheckBox() {
		return autostart;
	}

	public InstanceTextField getNameField() {
		return name;
	}

	public InstanceTextField getNickField() {
		return nick;
	}

	public InstanceTextField getAlternateNickField() {
		return alternateNick;
	}

	public InstanceCheckBox getInvisibleCheckBox() {
		return invisible;
	}
}
