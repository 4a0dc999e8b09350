package qnext.external.services.common.gui.base.config;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.skin.SkinConfig;

/**
 * The element names of one module of a service's skin: the service's skin prefix and the module
 * name, for example "Photo.PhotoBrowse.". Subclasses build their names from getPrefix() in field
 * initializers, so getServiceConstants() and getModuleName() must not read instance fields.
 */
public abstract class AbstractConfig implements SkinConfig
{
	private String prefix;

	public String getPrefix()
	{
		if (null == prefix)
			prefix = getServiceConstants().getLargeSkinPrefix() + getModuleName() + ".";
		return prefix;
	}

	/**
	 * The name that the module's skin actions carry (the second token of their application
	 * action), as a SkinActionDispatcher of the module answers to it: the prefix and "Action.",
	 * like SkinResource.getActionPrefix().
	 */
	public String getName()
	{
		return getPrefix() + "Action.";
	}

	protected abstract ServiceConstants getServiceConstants();

	protected abstract String getModuleName();
}
