package qnext.gui;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

/**
 * Keyboard use of the main window's trees: the keys go first to the tree's own handler (when it
 * has one); Enter, when the handler left it, acts on the selected row as a double click does.
 */
public class KeyNavigator implements KeyListener
{
	private JTree tree;
	private KeyListener handler;

	public KeyNavigator(JTree tree, KeyListener handler)
	{
		this.tree = tree;
		this.handler = handler;
	}

	public void keyPressed(KeyEvent e)
	{
		if (handler != null)
			handler.keyPressed(e);
		if (e.isConsumed() || e.getKeyCode() != KeyEvent.VK_ENTER || tree.getLeadSelectionRow() < 0)
			return;
		Rectangle row = tree.getRowBounds(tree.getLeadSelectionRow());
		if (row == null)
			return;
		int x = row.x + Math.min(row.width / 2, 20), y = row.y + row.height / 2;
		long when = e.getWhen();
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 2, false, MouseEvent.BUTTON1));
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, when, 0, x, y, 2, false, MouseEvent.BUTTON1));
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, when, 0, x, y, 2, false, MouseEvent.BUTTON1));
		e.consume();
	}

	public void keyReleased(KeyEvent e)
	{
		if (handler != null)
			handler.keyReleased(e);
	}

	public void keyTyped(KeyEvent e)
	{
		if (handler != null)
			handler.keyTyped(e);
	}
}
