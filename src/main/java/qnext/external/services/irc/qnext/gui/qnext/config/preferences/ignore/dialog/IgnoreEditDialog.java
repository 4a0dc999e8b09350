/*
 * Dialog for one new ignore entry: show builds the "IgnoreEdit" skin form, empties the nick and
 * note fields and displays it. OK and Cancel are passed on to the IgnoreGui given at construction,
 * and the getters return what the two fields hold at the moment they are called.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.preferences.ignore.dialog;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.irc.qnext.gui.qnext.common.EditDialog;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreGui;
import qnext.services.api.SkinAPI;

/**
 * Adds an entry to the ignore list: the nick (or a nick!user@host mask) and a note.
 */
public class IgnoreEditDialog extends EditDialog {
	private static final IrcFormSkin SKIN = new IrcFormSkin("IgnoreEdit");
	private final IgnoreGui listener;
	private InstanceTextField nick;
	private InstanceTextField note;

	public IgnoreEditDialog(SkinAPI skinApi, SkinDialog owner, IgnoreGui listener) {
		super(skinApi, owner);
		this.listener = listener;
	}

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	protected void initComponents() {
		nick = (InstanceTextField) findComponent(SKIN.getKeyPrefix() + "TextField.Nick");
		note = (InstanceTextField) findComponent(SKIN.getKeyPrefix() + "TextField.Note");
	}

	public void show() {
		build();
		// Both fields are emptied on every show, so text typed for an earlier entry never
		// reappears.
		nick.setText("");
		note.setText("");
		super.show();
	}

	public String getNick() {
		return nick.getText();
	}

	public String getNote() {
		return note.getText();
	}

	/**
	 * Only tells the listener; the dialog itself stores no entry.
	 */
	protected void onOk() {
		listener.onDialogOk();
	}

	protected void onCancel() {
		listener.onDialogCancel();
	}
}
