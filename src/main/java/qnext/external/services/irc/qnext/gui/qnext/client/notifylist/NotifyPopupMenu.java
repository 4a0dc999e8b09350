/*
 * Builds the two-item right-click menu for the notify list, with the item texts taken from
 * NotifyListStrings. Every item reports to this object, and actionPerformed forwards the choice to
 * the Listener given at construction as onAddAction or onRemoveAction.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notifylist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.irc.qnext.gui.qnext.dialog.skin.NotifyListStrings;
import qnext.services.api.SkinAPI;

/**
 * Creates the popup right click menu for the NotifyListDialog
 */
public class NotifyPopupMenu extends SkinPopupMenu implements
		ActionListener {
	private static final NotifyListStrings resources = NotifyListStrings.getInstance();
	private static final int FIRST_ID = 1, SECOND_ID = 2;
	/**
	 * Index 0 is the add action and index 1 the remove action; getItemCount, getItemText and
	 * actionPerformed all index this array.
	 */
	private static final Object[] ACTION_COMMANDS = { resources.addActionText,
			resources.removeActionText };

	private Listener listener;

	/**
	 * Constructor
	 * 
	 * @param sk
	 * @param aListener
	 */
	public NotifyPopupMenu(SkinAPI sk, Listener aListener) {
		super(sk);
		listener = aListener;
	}

	/**
	 * Shows the popup menu based on where the mouse was clicked
	 * 
	 * @param e
	 */
	public void showPopup(MouseEvent e) {
		setMenuStyle(3);
		// Places the menu at the click point in the source component's coordinates; the event
		// source must be a JComponent for the cast.
		showAt((JComponent) e.getComponent(), e.getX(), e.getY());
	}

	/** (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinPopupMenu#getItemCount()
	 */
	@Override
	protected int getItemCount() {
		return ACTION_COMMANDS.length;
	}

	/** (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinPopupMenu#getItemText(int)
	 */
	@Override
	protected String getItemText(int idx) {
		return (String) ACTION_COMMANDS[idx];
	}

	/** (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinPopupMenu#getItemListener(int)
	 */
	@Override
	protected ActionListener getItemListener(int idx) {
		return this;
	}

	/** (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String aCommand = e.getActionCommand();

		// Compared with ==, so a match needs the very String object stored in ACTION_COMMANDS; any
		// other command is ignored.
		if (aCommand == ACTION_COMMANDS[0]) {
			listener.onAddAction();
		} else if (aCommand == ACTION_COMMANDS[1]) {
			listener.onRemoveAction();
		}
	}

	interface Listener {
		void onAddAction();

		void onRemoveAction();
	}
}
