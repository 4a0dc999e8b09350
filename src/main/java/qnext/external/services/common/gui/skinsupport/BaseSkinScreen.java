package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

/**
 * A screen that answers the actions of its own frame's components, "callback:TOKEN...": the
 * tokens after the route go to onQueryResults.
 */
public abstract class BaseSkinScreen extends FrameHelper {

	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		onQueryResults(query, TemplateHandler.skipRoute(tokens, count, null));
	}

	protected abstract void onQueryResults(InstanceQuery query, Collection results);
}
