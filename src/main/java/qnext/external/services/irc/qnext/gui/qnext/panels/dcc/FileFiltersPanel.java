/*
 * Binds the DCC file filter part: an enable check box, the filter table, and the Edit and Remove
 * buttons, looked up under the FileFilters form skin's prefix. Callers read the table directly and
 * grey out buttons through the two setters, which only reach Edit and Remove.
 */
package qnext.external.services.irc.qnext.gui.qnext.panels.dcc;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The file filter part of the DCC page: filters on or off, the table of filters (the default one
 * first) and the buttons Add, Edit, Remove, Up and Down.
 */
public class FileFiltersPanel extends SkinNode {
	/**
	 * One definition shared by every instance.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("FileFilters");
	private InstanceCheckBox enableBox;
	private InstanceTable table;
	private InstanceButton editButton, removeButton;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	/**
	 * The fields stay null until this runs, so every method below needs it first.
	 */
	protected void initComponents() {
		String prefix = SKIN.getKeyPrefix();
		enableBox = (InstanceCheckBox) findComponent(prefix + "CheckBox.Enable");
		table = (InstanceTable) findComponent(prefix + "Table.Filters");
		editButton = (InstanceButton) findComponent(prefix + "Button.Edit");
		removeButton = (InstanceButton) findComponent(prefix + "Button.Remove");
	}

	public InstanceTable getTable() {
		return table;
	}

	public boolean isFiltersEnabled() {
		return enableBox.isSelected();
	}

	public void setFiltersEnabled(boolean enabled) {
		enableBox.setSelected(enabled);
	}

	/**
	 * Sets Edit and Remove together; a later setRemoveEnabled can change Remove alone, so
	 * setEditEnabled(true) followed by setRemoveEnabled(false) leaves Edit on and Remove off.
	 */
	public void setEditEnabled(boolean enabled) {
		editButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
	}

	/**
	 * Leaves the Edit button as it is.
	 */
	public void setRemoveEnabled(boolean enabled) {
		removeButton.setEnabled(enabled);
	}
}
