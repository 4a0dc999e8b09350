package com.zalrelix.skin;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The context menu of the skin's text components: Undo, Redo, Cut, Copy, Paste, Delete and
 * Select All, built by SkinMenu from the menu items Menu.Edit.*.
 */
public class SkinTextEditContextMenu
{
	private static final String[] IDS = {"Menu.Edit.Undo", "Menu.Edit.Redo", "Menu.Edit.Cut", "Menu.Edit.Copy",
			"Menu.Edit.Paste", "Menu.Edit.Delete", "Menu.Edit.SelectAll"};

	private static final String[] TEXTS = {"Undo", "Redo", "Cut", "Copy", "Paste", "Delete", "Select All"};

	private static final int UNDO = 0, REDO = 1, CUT = 2, COPY = 3, PASTE = 4, DELETE = 5, SELECT_ALL = 6;

	private Skin skin = null;

	public SkinTextEditContextMenu(Skin skin)
	{
		this.skin = skin;
	}

	/**
	 * Returns a new listener that opens this menu on the popup trigger of the given instance,
	 * when it is a text component.
	 */
	public EditMenuListener getMenuListener(InstanceQuery instance)
	{
		return new EditMenuListener(instance.getBaseComponent());
	}

	/**
	 * Opens the menu for the text component at the given point.
	 */
	public void trigger(final JTextComponent text, Point point)
	{
		JPopupMenu popup = new SkinPopupMenu();
		skin.skinMenu.initializePopup(popup);
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				perform(text, skin.skinMenu.getMenuItemID((InstanceMenuItem) e.getSource()));
			}
		};
		boolean selection = text.getSelectionStart() != text.getSelectionEnd();
		boolean editable = text.isEditable() && text.isEnabled();
		Action undo = text.getActionMap().get("undo");
		Action redo = text.getActionMap().get("redo");
		boolean[] enabled = {undo != null && editable && canUndo(text, true), redo != null && editable && canUndo(text, false),
				selection && editable, selection, editable, selection && editable, text.getDocument().getLength() > 0};
		for (int i = 0; i < IDS.length; i++)
		{
			if (i == CUT || i == SELECT_ALL)
				skin.skinMenu.addSeparator(popup);
			skin.skinMenu.constructMenuItem(IDS[i], TEXTS[i], listener, popup, i).setEnabled(enabled[i]);
		}
		popup.show(text, point.x, point.y);
	}

	private static boolean canUndo(JTextComponent text, boolean undo)
	{
		if (text instanceof InstanceTextPane && ((InstanceTextPane) text).getUndoListener() != null)
		{
			UndoListener listener = ((InstanceTextPane) text).getUndoListener();
			return undo ? listener.canUndo() : listener.canRedo();
		}
		return true;
	}

	private static void perform(JTextComponent text, int item)
	{
		switch (item)
		{
			case UNDO:
				text.getActionMap().get("undo").actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "undo"));
				break;
			case REDO:
				text.getActionMap().get("redo").actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "redo"));
				break;
			case CUT:
				text.cut();
				break;
			case COPY:
				text.copy();
				break;
			case PASTE:
				text.paste();
				break;
			case DELETE:
				text.replaceSelection("");
				break;
			case SELECT_ALL:
				text.selectAll();
				break;
		}
		text.requestFocusInWindow();
	}

	/**
	 * Opens the menu on the popup trigger of its text component, unless the owner controls it
	 * manually through triggerPopup.
	 */
	public class EditMenuListener extends MouseAdapter
	{
		private JComponent component = null;

		private boolean manualControl = false;

		EditMenuListener(JComponent component)
		{
			this.component = component;
		}

		/**
		 * When set, the popup trigger no longer opens the menu by itself.
		 */
		public void setManualControl(boolean manualControl)
		{
			this.manualControl = manualControl;
		}

		/**
		 * Opens the menu at the event's point.
		 */
		public void triggerPopup(MouseEvent e)
		{
			if (component instanceof JTextComponent)
				trigger((JTextComponent) component, e.getPoint());
		}

		public void mousePressed(MouseEvent e)
		{
			if (!manualControl && e.isPopupTrigger())
				triggerPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			if (!manualControl && e.isPopupTrigger())
				triggerPopup(e);
		}
	}
}
