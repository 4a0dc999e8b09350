/*
 * Two-method callback for committing or clearing a selection.
 */
package qnext.external.services.selection;

public interface SelectionCallback {
	public void commitSelection();
	public void clearSelection();
}
