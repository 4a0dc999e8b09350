/*
 * Routes each file filter table button event to the method of the same purpose on the target's
 * FileFiltersActions.
 */
package qnext.external.services.irc.qnext.gui.qnext.panels.dcc;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersActions;

/**
 * The buttons of the file filter table: Add, Edit, Remove, Up, Down.
 */
public class FileFiltersSkinHandler extends SkinHandler {
	protected void handleAction(InstanceQuery component, Collection events) {
		// Does nothing unless the target implements FileFiltersActions and at least one event
		// arrived.
		if (!(m_target instanceof FileFiltersActions) || events.isEmpty()) {
			return;
		}
		FileFiltersActions actions = (FileFiltersActions) m_target;
		// Only the first event is read, and an event that names no known button does nothing.
		Object event = events.iterator().next();
		if ("Add".equals(event)) {
			actions.addFilter();
		} else if ("Edit".equals(event)) {
			actions.editFilter();
		} else if ("Remove".equals(event)) {
			actions.removeFilter();
		} else if ("Up".equals(event)) {
			actions.moveFilterUp();
		} else if ("Down".equals(event)) {
			actions.moveFilterDown();
		}
	}
}
