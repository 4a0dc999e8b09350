package qnext.external.services.file.configurator.sharing.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import com.zalrelix.skin.InstancePanel;

import qnext.external.services.file.configurator.sharing.ShareActions;

/**
 * Turns the clicks on the links and buttons of the shared folders page into its actions. The
 * action command's last part (after the last '.' or ':') names the action.
 */
public class ShareLinkListener implements ActionListener {

	private final InstancePanel actionPanel;
	private ShareActions actions;

	public ShareLinkListener(InstancePanel actionPanel) {
		this.actionPanel = actionPanel;
	}

	/** Sets the page the actions go to, and listens to the buttons of its action panel. */
	public void setActions(ShareActions actions) {
		this.actions = actions;
		if (null == actionPanel) {
			return;
		}
		Component[] buttons = actionPanel.getComponents();
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] instanceof AbstractButton) {
				((AbstractButton) buttons[i]).addActionListener(this);
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if ((null == actions) || (null == command)) {
			return;
		}
		String name = command.substring(Math.max(command.lastIndexOf('.'), command.lastIndexOf(':')) + 1);
		if ("Share".equalsIgnoreCase(name) || "FolderShare".equalsIgnoreCase(name)) {
			actions.addSelectedFolder();
		} else if ("Remove".equalsIgnoreCase(name) || "FolderUnshare".equalsIgnoreCase(name)) {
			actions.removeSelected();
		} else if ("Rename".equalsIgnoreCase(name)) {
			actions.renameSelected();
		} else if ("Refresh".equalsIgnoreCase(name)) {
			actions.refresh();
		} else if ("Apply".equalsIgnoreCase(name)) {
			actions.apply();
		} else if ("Close".equalsIgnoreCase(name)) {
			actions.onClose();
		}
	}
}
