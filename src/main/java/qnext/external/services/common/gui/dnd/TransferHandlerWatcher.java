package qnext.external.services.common.gui.dnd;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TooManyListenersException;

import javax.swing.plaf.UIResource;

/**
 * Helper class to watch for installed transfer handlers on components.
 * It listens for the change of the transfer handler property on components, and
 * reinstalls its DropTargetListener on each change.
 *
 */
public class TransferHandlerWatcher implements PropertyChangeListener {
	private DropTargetListener targetListener;
	private Collection components;

	public TransferHandlerWatcher(DropTargetListener targetListener) {
		this.targetListener = targetListener;
		// A LinkedList permits duplicates, and removeComponent removes only the first occurrence.
		components = new LinkedList();
	}

	public void addComponent(Component c) {
		components.add(c);
	}

	public void removeComponent(Component c) {
		components.remove(c);
	}

	/**
	 * Install needed drop target listeners to all components.
	 */
	public void installListeners() {
		// Adds the listener only where the drop target is a UIResource. A
		// TooManyListenersException is taken to mean a listener is already present.
		for (Iterator it = components.iterator(); it.hasNext(); ) {
			final Component component = (Component) it.next();
			DropTarget dt = component.getDropTarget();

			// only proceed if we integrate into UIResource
			if (dt instanceof UIResource) {
				try {
					dt.removeDropTargetListener(targetListener);
					dt.addDropTargetListener(targetListener);
				} catch (TooManyListenersException exc) {
					// already listener here --> no need to add
				} catch (IllegalArgumentException exc) {
					// another listener here --> no need to add
				}
			}
		}
	}

	/**
	 * Any transferHandler change re-runs the install over every registered component, not only the
	 * event source.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("transferHandler".equals(evt.getPropertyName())) {
			installListeners();
		}
	}
}
