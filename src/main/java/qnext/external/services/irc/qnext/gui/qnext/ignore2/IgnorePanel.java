/*
 * Binds the ignore settings page's enable check box, ignore table and Remove button, looked up by
 * keys of the IgnoreConfig definition, and exposes them to the code that drives the page.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore2;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;

/**
 * The ignore page of the settings: ignoring on or off, the table of ignored nicks and masks, and
 * the Add and Remove buttons.
 */
public class IgnorePanel extends SkinNode {
	private InstanceCheckBox enableBox;
	private InstanceTable table;
	private InstanceButton removeButton;

	/**
	 * The same definition supplies the keys that initComponents looks up.
	 */
	protected SkinDefinition getDefinition() {
		return IgnoreConfig.getInstance();
	}

	/**
	 * The fields stay null until this runs, so every getter and setter below needs it first.
	 */
	protected void initComponents() {
		IgnoreConfig keys = IgnoreConfig.getInstance();
		enableBox = (InstanceCheckBox) findComponent(keys.ignoreCheckBoxEnable);
		table = (InstanceTable) findComponent(keys.ignoreTableIgnore);
		// The Remove button has no named key field, so its key is the prefix plus Button.Remove.
		removeButton = (InstanceButton) findComponent(keys.getKeyPrefix() + "Button.Remove");
	}

	public InstanceTable getTable() {
		return table;
	}

	public boolean isIgnoreEnabled() {
		return enableBox.isSelected();
	}

	public void setIgnoreEnabled(boolean enabled) {
		enableBox.setSelected(enabled);
	}

	/**
	 * Only the Remove button is switched here; the enable box and the table keep their state.
	 */
	public void setRemoveEnabled(boolean enabled) {
		removeButton.setEnabled(enabled);
	}
}
