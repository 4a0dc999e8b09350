package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Property;

/**
 * Told when a Property has been updated.
 */
public interface UpdatePropertyListener
{
	public void propertyUpdated(Property property);
}
