package qnext.external.services.common.gui.panel.resources;

import qnext.external.services.common.gui.skin.SkinResource;

/**
 * The skin keys of one set of resources of a service: a skin section named after the set.
 */
public abstract class ResourceSet extends SkinResource
{
	/** The name of the set inside the service's skin. */
	protected abstract String getResourceName();

	protected String getSectionName()
	{
		return getResourceName();
	}
}
