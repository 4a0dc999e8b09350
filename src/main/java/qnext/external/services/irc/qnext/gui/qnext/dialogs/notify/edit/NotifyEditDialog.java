/*
 * Edit form for one notify list entry, built from the "NotifyEdit" skin. showEntry fills its two
 * text fields and three check boxes from a NotifyEntry and shows the form, and showNew does the
 * same with a new entry. OK and Cancel go to the NotifyDialog given at construction, and the
 * getters return what the controls hold now, not the entry's stored values.
 */
package qnext.external.services.irc.qnext.gui.qnext.dialogs.notify.edit;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.irc.qnext.gui.qnext.common.EditDialog;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry;
import qnext.services.api.SkinAPI;

/**
 * Adds or edits an entry of the notify list: the nick, a note, a sound when it comes online or
 * goes off, and a WHOIS when it comes online.
 */
public class NotifyEditDialog extends EditDialog {
	/**
	 * Shared by every instance; its key prefix names each control looked up in initComponents.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("NotifyEdit");
	private final NotifyDialog listener;
	private InstanceTextField nick, note;
	private InstanceCheckBox soundOnline, soundOffline, whois;

	public NotifyEditDialog(SkinAPI skinApi, SkinDialog owner, NotifyDialog listener) {
		super(skinApi, owner);
		this.listener = listener;
	}

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	protected void initComponents() {
		String prefix = SKIN.getKeyPrefix();
		nick = (InstanceTextField) findComponent(prefix + "TextField.Nick");
		note = (InstanceTextField) findComponent(prefix + "TextField.Note");
		soundOnline = (InstanceCheckBox) findComponent(prefix + "CheckBox.SoundOnline");
		soundOffline = (InstanceCheckBox) findComponent(prefix + "CheckBox.SoundOffline");
		whois = (InstanceCheckBox) findComponent(prefix + "CheckBox.Whois");
	}

	/**
	 * A fresh entry supplies the starting values, so a new entry never shows an earlier entry's
	 * text.
	 */
	public void showNew() {
		showEntry(new NotifyEntry());
	}

	public void showEntry(NotifyEntry entry) {
		// All five controls are filled on each call before show, so reopening for another entry
		// replaces every value.
		build();
		nick.setText(entry.getNick());
		note.setText(entry.getNote());
		soundOnline.setSelected(entry.isSoundOnline());
		soundOffline.setSelected(entry.isSoundOffline());
		whois.setSelected(entry.isPerformWhois());
		show();
	}

	public String getNick() {
		return nick.getText();
	}

	public String getNote() {
		return note.getText();
	}

	public boolean isSoundOnline() {
		return soundOnline.isSelected();
	}

	public boolean isSoundOffline() {
		return soundOffline.isSelected();
	}

	public boolean isPerformWhois() {
		return whois.isSelected();
	}

	/**
	 * Another name for dispose.
	 */
	public void destroy() {
		dispose();
	}

	/**
	 * Only tells the listener; the dialog keeps no entry of its own, so the values exist only in
	 * its controls.
	 */
	protected void onOk() {
		listener.onConfirm();
	}

	protected void onCancel() {
		listener.onCancel();
	}
}
