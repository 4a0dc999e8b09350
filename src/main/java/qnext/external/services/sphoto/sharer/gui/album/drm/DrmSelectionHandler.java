/*
 * Turns a query selection into a flag toggle: only the first selected object is used, its string
 * form names the panel flag to flip, and the panel is then refreshed. An empty selection does
 * nothing.
 */
package qnext.external.services.sphoto.sharer.gui.album.drm;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.common.gui.skin.QueryHandler;

public class DrmSelectionHandler extends QueryHandler
{
	private final DrmPanel panel;

	public DrmSelectionHandler(DrmPanel panel)
	{
		this.panel = panel;
	}

	protected void handleSelection(InstanceQuery query, Collection selectedObjects)
	{
		Iterator it = selectedObjects.iterator();
		if (it.hasNext())
		{
			Object object = it.next();
			this.panel.toggleFlag(object.toString());
			this.panel.refresh();
		}
	}

	protected String getQueryName()
	{
		return DrmSkin.getInstance().getQueryKey();
	}
}
