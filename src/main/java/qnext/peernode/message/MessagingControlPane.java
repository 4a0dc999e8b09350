/*
 * Shows the messaging preferences as a list of check boxes in a skinned control panel and writes
 * them back to the message node. initialize must find the named list first; show and activate then
 * fill it with a fresh SettingItem per option, read from the node. Clicks and the space key flip
 * the in-memory items only. A parsed "apply" action copies all nine values to the node and saves
 * the configuration, and "reset" reloads them, discarding any unapplied toggles.
 */
package qnext.peernode.message;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import qnext.client.controlpane.DefaultControlPaneBridge;
import qnext.services.api.SkinAPI;

public class MessagingControlPane extends DefaultControlPaneBridge {
	/**
	 * Positions of each option in the list model; refreshSettingsList and applySettings use the
	 * same positions as literals, so the two must stay in step.
	 */
	private static final int SPELL_CHECKING = 0;
	private static final int EMOTICONS = 1;
	private static final int AUTO_READ = 2;
	private static final int ALLOW_VISITORS = 3;
	private static final int PLAY_SOUND = 4;
	private static final int TYPING = 5;
	private static final int LOG_BLOCK = 6;
	private static final int AUTO_HIDE = 7;
	private static final int SEND_ON_ENTER = 8;
	private static final int UNUSED_SLOT = 9;
	private SkinControlPanel controlPanel = null;
	private MessageNode messageNode = null;
	private SkinAPI skinApi = null;
	private InstanceList settingsList = null;
	private boolean changed = false;

	public MessagingControlPane(MessageNode messageNode) {
		this.messageNode = messageNode;
		this.skinApi = messageNode.getPeerMenuAPI().skin;
	}

	private void refreshSettingsList() {
		// Before a successful initialize there is no list, and the refresh is skipped.
		if (this.settingsList == null)
			return;
		// Nine slots, each option stored at its own fixed position, so the order of the
		// assignments below does not matter.
		Object[] items = new Object[9];
		items[0] = new SettingItem(0, this.skinApi.getSkin().findStringTableEntry("messaging.spellchecking"),
				this.messageNode.getSpellChecking());
		items[1] = new SettingItem(1, this.skinApi.getSkin().findStringTableEntry("messaging.emoticons"),
				this.messageNode.getEmoticons());
		items[2] = new SettingItem(2, this.skinApi.getSkin().findStringTableEntry("messaging.autoread"),
				this.messageNode.getAutoRead());
		items[3] = new SettingItem(3, this.skinApi.getSkin().findStringTableEntry("messaging.visitors"),
				this.messageNode.getAllowVisitors());
		items[4] = new SettingItem(4, this.skinApi.getSkin().findStringTableEntry("messaging.sound"),
				this.messageNode.getPlaySound());
		items[5] = new SettingItem(5, this.skinApi.getSkin().findStringTableEntry("messaging.typing"),
				this.messageNode.getTyping());
		items[8] = new SettingItem(8, this.skinApi.getSkin().findStringTableEntry("messaging.enter"),
				this.messageNode.getSendOnEnter());
		items[6] = new SettingItem(6, this.skinApi.getSkin().findStringTableEntry("messaging.logblock"),
				this.messageNode.getLogBlock());
		items[7] = new SettingItem(7, this.skinApi.getSkin().findStringTableEntry("messaging.autohide"),
				this.messageNode.getAutoHide());
		// Replaces the model with new items, so any toggles not yet applied are lost.
		this.settingsList.setListData(items);
	}

	public boolean initialize(SkinControlPanel controlPanel, FrameTemplate template) {
		this.controlPanel = controlPanel;
		this.settingsList = ((InstanceList)controlPanel.findComponent(template,
				"IM_CONTROLPANE.list", InstanceList.class));
		if (this.settingsList != null) {
			// Mode 0 is single selection.
			this.settingsList.setSelectionMode(0);
			this.settingsList.setCellRenderer(new CheckBoxCellRenderer());
			this.settingsList.addMouseListener(new ListClickListener());
			this.settingsList.addKeyListener(new ListSpaceKeyListener());
		}
		// Returns false when the skin template has no list of that name; no listeners are attached
		// in that case.
		return this.settingsList != null;
	}

	/**
	 * Needs the model filled by refreshSettingsList, since it reads SettingItems at positions 0 to
	 * 8; it is only reached through parseAction.
	 */
	private void applySettings() {
		SettingItem item = (SettingItem)this.settingsList.getModel().getElementAt(0);
		this.messageNode.setSpellChecking(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(1);
		this.messageNode.setEmoticons(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(2);
		this.messageNode.setAutoRead(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(3);
		this.messageNode.setAllowVisitors(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(4);
		this.messageNode.setPlaySound(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(5);
		this.messageNode.setTyping(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(8);
		this.messageNode.setSendOnEnter(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(6);
		this.messageNode.setLogBlock(item.enabled);
		item = (SettingItem)this.settingsList.getModel().getElementAt(7);
		this.messageNode.setAutoHide(item.enabled);
		// The node is updated first, then the whole configuration is written once.
		this.messageNode.getPeerMenuAPI().writeConfiguration();
	}

	public void parseAction(InstanceQuery query, String[] parts, int count) {
		// The action word is the third part of the parsed command; shorter commands are ignored.
		if (count > 2) {
			if (parts[2].equalsIgnoreCase("apply"))
				applySettings();
			else if (parts[2].equalsIgnoreCase("reset")) {
				refreshSettingsList();
				// Repaint so the renderer shows the reloaded check states.
				this.settingsList.repaint();
			}
		}
	}

	public InstanceQuery getInitialFocus() {
		return this.settingsList;
	}

	public void hide() {
	}

	public void activate() {
		// Clears any status text left by another pane before reloading the values.
		this.controlPanel.getStatusControl().setStatus("");
		refreshSettingsList();
	}

	public void show() {
		refreshSettingsList();
	}

	private void toggleSetting(int index) {
		// A negative index means no cell was hit; locationToIndex gives -1 only for an empty list,
		// otherwise the nearest cell, so a click below the last row toggles the last item.
		if (index >= 0) {
			SettingItem item = (SettingItem)this.settingsList.getModel()
					.getElementAt(index);
			if (item != null) {
				// Flips only the pending value; the node changes on "apply".
				item.enabled = (!item.enabled);
				this.settingsList.repaint();
			}
		}
	}

	/**
	 * Reuses one panel for every cell: the label from the superclass sits next to a skin check
	 * box, and the panel takes over the label's background and border.
	 */
	private class CheckBoxCellRenderer extends DefaultListCellRenderer {
		private JPanel panel = null;
		private JPanel contentPanel = null;
		private InstanceCheckBox checkBox = null;

		private CheckBoxCellRenderer() {
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			MessagingControlPane.SettingItem item = (MessagingControlPane.SettingItem)value;
			label.setText(item.label);
			// DefaultListCellRenderer returns itself as the label, so the same label is added to
			// the panel just once, on the first call.
			if (this.panel == null) {
				this.panel = new JPanel(new BorderLayout());
				this.contentPanel = new JPanel(new BorderLayout());
				this.panel.add(this.contentPanel, "Center");
				this.checkBox = MessagingControlPane.this.skinApi.getUtility().createTemplateCheckBox();
				this.contentPanel.setOpaque(false);
				this.checkBox.setOpaque(false);
				this.panel.setOpaque(true);
				this.contentPanel.add(this.checkBox, "West");
				this.contentPanel.add(label, "Center");
			}
			this.checkBox.setSelected(item.enabled);
			// Copying the label's background and border to the outer panel shows selection and
			// focus across the whole row, and clearing the label's border keeps it from being
			// drawn twice.
			this.panel.setBackground(label.getBackground());
			this.panel.setBorder(label.getBorder());
			label.setBorder(null);
			return this.panel;
		}
	}

	private class ListClickListener extends MouseAdapter {
		private ListClickListener() {
		}

		public void mouseClicked(MouseEvent event) {
			int index = MessagingControlPane.this.settingsList.locationToIndex(event.getPoint());
			MessagingControlPane.this.toggleSetting(index);
		}
	}

	private class ListSpaceKeyListener extends KeyAdapter {
		private ListSpaceKeyListener() {
		}

		public void keyTyped(KeyEvent event) {
			if (event.getKeyChar() == ' ') {
				// Space acts on the anchor item: it selects it, scrolls it into view, then flips
				// its value.
				int index = MessagingControlPane.this.settingsList.getAnchorSelectionIndex();
				Object element = index >= 0 ? MessagingControlPane.this.settingsList.getModel().getElementAt(index) : null;
				if (element != null) {
					MessagingControlPane.this.settingsList.setSelectedValue(element, true);
					MessagingControlPane.this.toggleSetting(index);
				}
			}
		}
	}

	/**
	 * A pending option: the text shown in the list and the check state that "apply" copies to the
	 * node.
	 */
	private class SettingItem {
		private String label;
		private boolean enabled;
		private int id;

		public SettingItem(int id, String label, boolean enabled) {
			this.id = id;
			this.label = label;
			this.enabled = enabled;
		}
	}
}
