package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.PropertySet;

/**
 * A data item that carries a set of named properties.
 */
public interface PropertiesHolder
{
	public PropertySet getProperties();
	public void setProperties(PropertySet properties);
}
