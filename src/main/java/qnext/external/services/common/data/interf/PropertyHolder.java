/*
 * Getter and setter contract for a single Property.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Property;

public interface PropertyHolder 
{
	public Property getProperty();
	public void setProperty(Property property);
}
