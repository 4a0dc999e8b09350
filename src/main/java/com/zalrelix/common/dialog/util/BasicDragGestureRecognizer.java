package com.zalrelix.common.dialog.util;

import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Starts a drag through the component's TransferHandler when the mouse, pressed where a drag is
 * possible, moves beyond the drag threshold.
 */
public class BasicDragGestureRecognizer implements MouseListener, MouseMotionListener
{
	private MouseEvent pressed = null;

	/**
	 * True for a press of the left button on a component that has a TransferHandler.
	 */
	protected boolean isDragPossible(MouseEvent e)
	{
		return SwingUtilities.isLeftMouseButton(e) && e.getComponent() instanceof JComponent
				&& ((JComponent) e.getComponent()).getTransferHandler() != null;
	}

	public void mousePressed(MouseEvent e)
	{
		pressed = isDragPossible(e) ? e : null;
	}

	public void mouseReleased(MouseEvent e)
	{
		pressed = null;
	}

	public void mouseDragged(MouseEvent e)
	{
		if (pressed == null)
			return;
		int threshold = DragSource.getDragThreshold();
		if (Math.abs(e.getX() - pressed.getX()) > threshold || Math.abs(e.getY() - pressed.getY()) > threshold)
		{
			JComponent c = (JComponent) e.getComponent();
			TransferHandler handler = c.getTransferHandler();
			int action = ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) ? TransferHandler.COPY : TransferHandler.MOVE;
			handler.exportAsDrag(c, pressed, action & handler.getSourceActions(c));
			pressed = null;
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}
}
