package qnext.external.services.common.data.interf;

/**
 * Told when a data item has changed.
 */
public interface DataItemListener
{
	public void itemChanged(Object item);
}
