package qnext.external.services.common.gui.dnd;

import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

/**
 * Starts a drag through a component's TransferHandler: a button-1 press that isDragGesture accepts,
 * followed by a move past the drag threshold, exports the drag from the press.
 */
public class DragGestureHandler extends MouseInputAdapter {

	private static final int DEFAULT_THRESHOLD = 5;

	private MouseEvent pressEvent;

	/** True for a button-1 press on a component that has a TransferHandler. */
	protected boolean isDragGesture(MouseEvent e) {
		return SwingUtilities.isLeftMouseButton(e) && null != getTransferHandler(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressEvent = isDragGesture(e) ? e : null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		pressEvent = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (null == pressEvent) {
			return;
		}
		int threshold = getDragThreshold();
		if (Math.abs(e.getX() - pressEvent.getX()) > threshold || Math.abs(e.getY() - pressEvent.getY()) > threshold) {
			JComponent c = (JComponent) e.getSource();
			TransferHandler handler = c.getTransferHandler();
			int actions = handler.getSourceActions(c);
			int action = (0 != (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK)
					&& 0 != (actions & DnDConstants.ACTION_COPY)) ? DnDConstants.ACTION_COPY
					: (0 != (actions & DnDConstants.ACTION_MOVE)) ? DnDConstants.ACTION_MOVE : actions
							& DnDConstants.ACTION_COPY;
			if (DnDConstants.ACTION_NONE != action) {
				handler.exportAsDrag(c, pressEvent, action);
			}
			pressEvent = null;
		}
	}

	private static TransferHandler getTransferHandler(MouseEvent e) {
		Object source = e.getSource();
		return (source instanceof JComponent) ? ((JComponent) source).getTransferHandler() : null;
	}

	/** The desktop's drag threshold (DnD.gestureMotionThreshold), else 5 pixels. */
	private static int getDragThreshold() {
		Object value = Toolkit.getDefaultToolkit().getDesktopProperty("DnD.gestureMotionThreshold");
		return (value instanceof Integer) ? ((Integer) value).intValue() : DEFAULT_THRESHOLD;
	}
}
