package qnext.external.services.platform.input.mouse;

import java.awt.GraphicsEnvironment;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.MouseEvent;

/**
 * The platform's mouse conventions for selections: the key that toggles an item (command on a
 * Mac, control elsewhere), whether a popup menu opens on the press (everywhere but Windows), and
 * whether a drag and drop of the program is under way.
 */
public class SelectionEvents {

	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	private static volatile boolean dragInProgress;

	static {
		if (!GraphicsEnvironment.isHeadless()) {
			DragSourceAdapter watcher = new DragSourceAdapter() {
				public void dragMouseMoved(DragSourceDragEvent e) {
					dragInProgress = true;
				}

				public void dragDropEnd(DragSourceDropEvent e) {
					dragInProgress = false;
				}
			};
			DragSource.getDefaultDragSource().addDragSourceListener(watcher);
			DragSource.getDefaultDragSource().addDragSourceMotionListener(watcher);
		}
	}

	public static boolean isToggleSelection(MouseEvent e) {
		return OS.startsWith("mac") ? e.isMetaDown() : e.isControlDown();
	}

	public static boolean isPopupOnPress() {
		return !OS.startsWith("windows");
	}

	public static boolean isDragInProgress() {
		return dragInProgress;
	}
}
