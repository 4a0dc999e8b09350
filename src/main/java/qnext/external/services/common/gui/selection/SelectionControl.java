package qnext.external.services.common.gui.selection;

/**
 * An object that controls the selection of a view's items: the view itself, or the UI delegate
 * that turns the user's keys and mouse into selections of it.
 */
public interface SelectionControl
{
}
