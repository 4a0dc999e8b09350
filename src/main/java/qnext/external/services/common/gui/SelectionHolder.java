package qnext.external.services.common.gui;

/**
 * A component whose selection belongs to another object, the view that keeps it: drag and drop
 * handlers reach the view through it.
 */
public interface SelectionHolder
{
	Object getSelection();
}
