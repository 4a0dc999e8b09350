package qnext.external.services.irc.qnext.gui.qnext.ignore2;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreListView;

/**
 * The buttons of the ignore page: Add opens the add dialog, Remove takes the selected entry away.
 */
public class IgnoreSkinHandler extends SkinHandler {
	protected void handleAction(InstanceQuery component, Collection events) {
		if (!(m_target instanceof IgnoreListView) || events.isEmpty()) {
			return;
		}
		Object event = events.iterator().next();
		if ("Add".equals(event)) {
			((IgnoreListView) m_target).showAddDialog();
		} else if ("Remove".equals(event)) {
			((IgnoreListView) m_target).removeSelectedEntry();
		}
	}
}
