package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import javax.swing.JComponent;

/**
 * Handles the skin actions "application &lt;query name&gt; &lt;arguments&gt;" of the components of one
 * panel: the arguments are what the user selected there.
 */
public abstract class QueryHandler extends SkinApplicationCallback
{
	protected abstract void handleSelection(InstanceQuery query, Collection selectedObjects);

	/** The action name the handler answers to. */
	protected abstract String getQueryName();

	protected void handleAction(InstanceQuery query, Collection arguments)
	{
		handleSelection(query, arguments);
	}

	protected String getActionName()
	{
		return getQueryName();
	}

	/** Only actions of components inside that panel are handled. */
	public void attachTo(JComponent panel)
	{
		setComponent(panel);
	}
}
