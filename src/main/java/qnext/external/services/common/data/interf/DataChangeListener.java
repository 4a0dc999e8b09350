package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.PropertySet;

/**
 * Told when the data it watches changes: the properties of an item (PropertySetListener) or an item itself
 * (DataItemListener); both hand the changed data to onDataChanged.
 */
public abstract class DataChangeListener implements PropertySetListener, DataItemListener, DataCallback
{
	public abstract void onDataChanged(Object data);

	public void notify(PropertySet properties)
	{
		onDataChanged(properties);
	}

	public void itemChanged(Object item)
	{
		onDataChanged(item);
	}
}
