package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.PropertySet;

/**
 * Hears that a property set has changed.
 */
public interface PropertySetListener
{
	void notify(PropertySet properties);
}
