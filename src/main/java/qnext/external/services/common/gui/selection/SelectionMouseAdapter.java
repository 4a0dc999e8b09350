package qnext.external.services.common.gui.selection;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Hit testing of a selectable view: a press that the adapter accepts gives the view the keyboard
 * focus, so that the keys that move the selection go to it.
 */
public class SelectionMouseAdapter extends MouseInputAdapter
{
	/** True for a press of the left button that opens no menu, on an enabled component. */
	protected boolean accepts(MouseEvent e)
	{
		return SwingUtilities.isLeftMouseButton(e) && false == e.isPopupTrigger() && e.getComponent().isEnabled();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (true == accepts(e) && e.getComponent() instanceof JComponent)
		{
			((JComponent) e.getComponent()).requestFocusInWindow();
		}
	}
}
