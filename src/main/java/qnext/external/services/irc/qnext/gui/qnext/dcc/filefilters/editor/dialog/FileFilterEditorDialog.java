package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.dialog;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.irc.qnext.gui.qnext.common.EditDialog;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersGui;
import qnext.services.api.SkinAPI;

/**
 * Adds or edits a DCC file filter: the file types (such as "*.jpg, *.png"), the folder received
 * files go to (with the variables %Qnext%, %QnextUID%, %QnextNick%, %SenderNick%, %ReceiverNick%)
 * and what happens to an offer: ask, reject or accept at once.
 */
public class FileFilterEditorDialog extends EditDialog {
	private static final IrcFormSkin SKIN = new IrcFormSkin("FileFilterEdit");
	private final FileFiltersGui listener;
	private FileFilterItem.Replacer replacer;
	private InstanceTextField types, path;
	private InstanceComboBox behavior;

	public FileFilterEditorDialog(SkinAPI skinApi, SkinDialog owner, FileFiltersGui listener) {
		super(skinApi, owner);
		this.listener = listener;
	}

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	protected void initComponents() {
		String prefix = SKIN.getKeyPrefix();
		types = (InstanceTextField) findComponent(prefix + "TextField.Types");
		path = (InstanceTextField) findComponent(prefix + "TextField.Path");
		behavior = (InstanceComboBox) findComponent(prefix + "ComboBox.Behavior");
		for (int i = FileFilterItem.BEHAVIOR_ASK; i <= FileFilterItem.BEHAVIOR_AUTO_ACCEPT; i++) {
			behavior.addItem(new FileFilterItem("", "", i).getBehaviorLabel());
		}
	}

	/** Fills in the variables of a folder when the dialog shows where a filter puts files. */
	public void setVariableReplacer(FileFilterItem.Replacer replacer) {
		this.replacer = replacer;
	}

	public FileFilterItem.Replacer getVariableReplacer() {
		return replacer;
	}

	public void showAdd() {
		showEdit(new FileFilterItem(), true);
	}

	/** Shows the filter; typesEditable is false for the default filter, which takes every type. */
	public void showEdit(FileFilterItem item, boolean typesEditable) {
		build();
		types.setText(item.getTypes());
		types.setEnabled(typesEditable);
		path.setText(item.getPath());
		behavior.setSelectedIndex(item.getBehavior());
		show();
	}

	public String getTypes() {
		return types.getText();
	}

	public String getPath() {
		return path.getText();
	}

	public int getBehavior() {
		return Math.max(0, behavior.getSelectedIndex());
	}

	public void close() {
		dispose();
	}

	protected void onOk() {
		listener.saveFilter();
	}

	protected void onCancel() {
		listener.cancelFilter();
	}
}
