package qnext.external.services.common.gui;

/**
 * A component that stands for a value of its view, such as the item a thumbnail's panel shows.
 */
public interface ValueComponent
{
	Object getValue();
}
