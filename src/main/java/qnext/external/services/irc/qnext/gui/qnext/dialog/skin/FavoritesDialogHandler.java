/*
 * Hides the favourites window when its target is a FavoritesDialog and the first event of an
 * action is "Close"; any other action is ignored.
 */
package qnext.external.services.irc.qnext.gui.qnext.dialog.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.irc.qnext.gui.qnext.client.favorites.FavoritesDialog;

/**
 * The Close button of the favourites window.
 */
public class FavoritesDialogHandler extends SkinHandler {
	protected void handleAction(InstanceQuery component, Collection events) {
		// Only the first event is checked, and an empty collection is rejected before
		// iterator().next() could throw.
		if (m_target instanceof FavoritesDialog && !events.isEmpty() && "Close".equals(events.iterator().next())) {
			((FavoritesDialog) m_target).hideDialog();
		}
	}
}
