/*
 * Routes the button events of the notify page to the matching NotifyActions method of the
 * handler's target, by event name.
 */
package qnext.external.services.irc.qnext.gui.qnext.views.notify;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyActions;

/**
 * The buttons of the notify page: Add, Edit, Delete.
 */
public class NotifyViewHandler extends SkinActionHandler {
	protected void handleAction(InstanceQuery component, Collection events) {
		// Does nothing unless the target implements NotifyActions and at least one event arrived.
		if (!(m_target instanceof NotifyActions) || events.isEmpty()) {
			return;
		}
		// Only the first event is used, and a name other than Add, Edit or Delete is ignored.
		Object event = events.iterator().next();
		if ("Add".equals(event)) {
			((NotifyActions) m_target).onAdd();
		} else if ("Edit".equals(event)) {
			((NotifyActions) m_target).onEdit();
		} else if ("Delete".equals(event)) {
			((NotifyActions) m_target).onDelete();
		}
	}
}
