package qnext.external.services.irc.qnext.gui.qnext.options.perform;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextEdit;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The perform page of the settings: performing on or off, the server whose commands are shown
 * ("All" for every server) and its commands, one a line.
 */
public class PerformPanel extends SkinNode {
	private static final IrcFormSkin SKIN = new IrcFormSkin("Perform");
	private InstanceCheckBox enable;
	private InstanceComboBox target;
	private InstanceTextEdit commands;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	protected void initComponents() {
		String prefix = SKIN.getKeyPrefix();
		enable = (InstanceCheckBox) findComponent(prefix + "CheckBox.Enable");
		target = (InstanceComboBox) findComponent(prefix + "ComboBox.Target");
		commands = (InstanceTextEdit) findComponent(prefix + "TextEdit.Commands");
	}

	public InstanceCheckBox getEnableBox() {
		return enable;
	}

	public InstanceComboBox getTargetBox() {
		return target;
	}

	public InstanceTextEdit getCommands() {
		return commands;
	}
}
