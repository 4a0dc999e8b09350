/*
 * The identity page of the settings, built from the shared "Personal" skin definition.
 * initComponents fetches the five controls by prefix + type + name, and the getters hand them to
 * callers.
 */
package qnext.external.services.irc.qnext.gui.qnext.view.panels;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The identity page of the settings: real name, e-mail, nick, alternate nick and invisible mode.
 */
public class PersonalPanel extends SkinNode {
	/**
	 * Shared by every instance; getDefinition returns it and initComponents takes its prefix from
	 * it, so the keys match the definition the page reports.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("Personal");
	/**
	 * Null until initComponents runs.
	 */
	private InstanceTextField name, email, nick, alternateNick;
	private InstanceCheckBox invisible;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	/**
	 * Keys read like p + "TextField.Email"; a control of another type under a key makes the cast
	 * throw ClassCastException.
	 */
	protected void initComponents() {
		String p = SKIN.getKeyPrefix();
		name = (InstanceTextField) findComponent(p + "TextField.Name");
		email = (InstanceTextField) findComponent(p + "TextField.Email");
		nick = (InstanceTextField) findComponent(p + "TextField.Nick");
		alternateNick = (InstanceTextField) findComponent(p + "TextField.AlternateNick");
		invisible = (InstanceCheckBox) findComponent(p + "CheckBox.Invisible");
	}

	public InstanceTextField getNameField() {
		return name;
	}

	public InstanceTextField getEmailField() {
		return email;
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
