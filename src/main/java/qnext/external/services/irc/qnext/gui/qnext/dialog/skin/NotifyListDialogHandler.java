/*
 * Handles the notify list window's actions when the target is a NotifyListView. Only the first
 * event counts: Refresh calls onItemsChanged, and Close hides the window.
 */
package qnext.external.services.irc.qnext.gui.qnext.dialog.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.irc.qnext.gui.qnext.client.notifylist.NotifyListView;

/**
 * The buttons of the notify list window: Refresh asks the servers again, Close hides it.
 */
public class NotifyListDialogHandler extends SkinHandler {
	protected void handleAction(InstanceQuery component, Collection events) {
		// Other targets and empty event collections are ignored, so iterator().next() below always
		// has an element.
		if (!(m_target instanceof NotifyListView) || events.isEmpty()) {
			return;
		}
		Object event = events.iterator().next();
		if ("Refresh".equals(event)) {
			((NotifyListView) m_target).onItemsChanged();
		} else if ("Close".equals(event) && component != null) {
			// Hides whichever window contains the clicked component, so no window reference needs
			// to be kept; the null check on component guards this call.
			javax.swing.SwingUtilities.getWindowAncestor(component.getBaseComponent()).setVisible(false);
		}
	}
}
