package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ServiceConstants;

/**
 * The skin keys of one section of a service's skin. Every key of the section starts with the
 * service's product id, the section's name and dots, for example "PLPHT.DRM.Slider.Quality";
 * the actions of the section are named under getActionPrefix().
 */
public abstract class SkinResource
{
	/** The service whose skin holds the section. */
	protected abstract ServiceConstants getServiceConstants();

	/** The name of the section inside the service's skin. */
	protected abstract String getSectionName();

	/**
	 * Called from the field initializers of subclasses, so it reads no instance state.
	 */
	public String getKeyPrefix()
	{
		return getServiceConstants().getProductId() + "." + getSectionName() + ".";
	}

	public String getActionPrefix()
	{
		return getKeyPrefix() + "Action.";
	}

	/** The skin extension that holds the service's configuration sections, such as PLPHTCFG.xml. */
	public String getSkinFile()
	{
		return getServiceConstants().getConfigurationIdentification() + ".xml";
	}
}
