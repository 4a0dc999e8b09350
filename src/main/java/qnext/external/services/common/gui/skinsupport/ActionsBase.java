package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

/**
 * The handler of a skin page's component actions, "callback:SECTION:TOKEN...": the tokens after
 * the section's key go to handleAction.
 */
public abstract class ActionsBase extends FrameHelper {

	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		handleAction(query, TemplateHandler.skipRoute(tokens, count, getSectionKey()));
	}

	protected abstract void handleAction(InstanceQuery componentSource, Collection parameters);

	protected abstract String getSectionKey();
}
