package qnext.external.services.sphoto.common.gui;

import qnext.external.services.sphoto.common.imaging.TileCursor;

/**
 * Callback object for receiving cursor change notifications.
 */
public interface SelectionCallback 
{
	/**
	 * Receives the cursor that changed, for each cursor change notification.
	 */
	void onCursorChanged( TileCursor cursor );
}
