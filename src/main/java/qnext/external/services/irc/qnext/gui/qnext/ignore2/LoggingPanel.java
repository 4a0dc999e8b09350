/*
 * Binds the logging settings page's six check boxes, found by keys under the Logging form skin's
 * prefix, and returns each box as it is. Reading and writing their state is left to the code that
 * uses the page.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore2;

import com.zalrelix.skin.InstanceCheckBox;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The logging page of the settings: logging on or off, what is logged (A private, B channels, C
 * both) and the flags L and K.
 */
public class LoggingPanel extends SkinNode {
	/**
	 * One definition shared by every LoggingPanel.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("Logging");
	private InstanceCheckBox logging, a, b, c, l, k;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	/**
	 * Each key is the prefix plus CheckBox and a name, for example prefix + CheckBox.A; every
	 * getter returns null until this has run.
	 */
	protected void initComponents() {
		String prefix = SKIN.getKeyPrefix();
		logging = (InstanceCheckBox) findComponent(prefix + "CheckBox.Logging");
		a = (InstanceCheckBox) findComponent(prefix + "CheckBox.A");
		b = (InstanceCheckBox) findComponent(prefix + "CheckBox.B");
		c = (InstanceCheckBox) findComponent(prefix + "CheckBox.C");
		l = (InstanceCheckBox) findComponent(prefix + "CheckBox.L");
		k = (InstanceCheckBox) findComponent(prefix + "CheckBox.K");
	}

	public InstanceCheckBox getLoggingCheckBox() {
		return logging;
	}

	public InstanceCheckBox getCheckBoxA() {
		return a;
	}

	public InstanceCheckBox getCheckBoxB() {
		return b;
	}

	public InstanceCheckBox getCheckBoxC() {
		return c;
	}

	public InstanceCheckBox getCheckBoxL() {
		return l;
	}

	public InstanceCheckBox getCheckBoxK() {
		return k;
	}
}
