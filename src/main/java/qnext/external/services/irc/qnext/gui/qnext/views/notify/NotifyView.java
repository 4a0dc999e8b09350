/*
 * The notify settings page, built from the "Notify" skin definition, which turns its checkboxes
 * into the int modes of NotifyListener and back. The notify mode comes from two boxes, the status
 * mode is a set of bit flags, and sound, popup and WHOIS are each 0 or 1. Setters tick boxes from
 * a stored mode, and getters read the boxes back into the same encoding.
 */
package qnext.external.services.irc.qnext.gui.qnext.views.notify;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyListener;

/**
 * The notify page of the settings: watching on or off and the list shown on connecting, how
 * sign-ons are told (sound, popup, status line with hostmask and time, WHOIS), the table of
 * watched nicks and the buttons Add, Edit and Delete.
 */
public class NotifyView extends SkinNode {
	private static final IrcFormSkin SKIN = new IrcFormSkin("Notify");
	/**
	 * No Add button is looked up, so only Edit and Delete can be enabled or disabled from here.
	 */
	private InstanceCheckBox enable, showList, sound, popup, status, hostmask, time, whois;
	private InstanceTable table;
	private InstanceButton edit, delete;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	protected void initComponents() {
		String p = SKIN.getKeyPrefix();
		enable = (InstanceCheckBox) findComponent(p + "CheckBox.Enable");
		showList = (InstanceCheckBox) findComponent(p + "CheckBox.ShowList");
		sound = (InstanceCheckBox) findComponent(p + "CheckBox.Sound");
		popup = (InstanceCheckBox) findComponent(p + "CheckBox.Popup");
		status = (InstanceCheckBox) findComponent(p + "CheckBox.Status");
		hostmask = (InstanceCheckBox) findComponent(p + "CheckBox.Hostmask");
		time = (InstanceCheckBox) findComponent(p + "CheckBox.Time");
		whois = (InstanceCheckBox) findComponent(p + "CheckBox.Whois");
		table = (InstanceTable) findComponent(p + "Table.Notify");
		edit = (InstanceButton) findComponent(p + "Button.Edit");
		delete = (InstanceButton) findComponent(p + "Button.Delete");
	}

	public InstanceTable getTable() {
		return table;
	}

	public int getNotifyMode() {
		// With Enable unticked the result is NOTIFY_OFF whatever ShowList is; with it ticked,
		// NOTIFY_SHOW_LIST if ShowList is ticked, else NOTIFY_ON.
		return !enable.isSelected() ? NotifyListener.NOTIFY_OFF
				: showList.isSelected() ? NotifyListener.NOTIFY_SHOW_LIST : NotifyListener.NOTIFY_ON;
	}

	public void setNotifyMode(int mode) {
		// Any mode other than NOTIFY_OFF ticks Enable, so a value that is none of the three
		// constants reads back as NOTIFY_ON.
		enable.setSelected(mode != NotifyListener.NOTIFY_OFF);
		showList.setSelected(mode == NotifyListener.NOTIFY_SHOW_LIST);
	}

	public int getSoundMode() {
		// Returns only 0 or 1; setSoundMode treats any nonzero value as on, so 2 reads back as 1.
		return sound.isSelected() ? 1 : 0;
	}

	public void setSoundMode(int mode) {
		sound.setSelected(mode != 0);
	}

	public int getPopupMode() {
		// Same 0/1 encoding as the sound mode.
		return popup.isSelected() ? 1 : 0;
	}

	public void setPopupMode(int mode) {
		popup.setSelected(mode != 0);
	}

	public int getStatusMode() {
		// ORs the flag of each ticked box: Status and Time ticked gives STATUS_REPORT |
		// STATUS_TIME with the hostmask bit clear.
		return (status.isSelected() ? NotifyListener.STATUS_REPORT : 0) | (hostmask.isSelected() ? NotifyListener.STATUS_HOSTMASK : 0)
				| (time.isSelected() ? NotifyListener.STATUS_TIME : 0);
	}

	public void setStatusMode(int mode) {
		// Each box tests only its own bit, so other bits set in mode are ignored and lost on the
		// next getStatusMode.
		status.setSelected((mode & NotifyListener.STATUS_REPORT) != 0);
		hostmask.setSelected((mode & NotifyListener.STATUS_HOSTMASK) != 0);
		time.setSelected((mode & NotifyListener.STATUS_TIME) != 0);
	}

	public int getWhoisMode() {
		// Same 0/1 encoding; any nonzero value passed to setWhoisMode ticks the box.
		return whois.isSelected() ? 1 : 0;
	}

	public void setWhoisMode(int mode) {
		whois.setSelected(mode != 0);
	}

	/** Edit and Delete act on the selected row. */
	public void setSelectionActionsEnabled(boolean enabled) {
		edit.setEnabled(enabled);
		delete.setEnabled(enabled);
	}
}
