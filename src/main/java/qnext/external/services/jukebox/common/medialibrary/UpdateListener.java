package qnext.external.services.jukebox.common.medialibrary;

import qnext.external.services.lib.core.Binder;

/**
 * Callback
 */
public interface UpdateListener extends Binder
{	
	/**
	 * handle update completed  
	 * @param isUpdate true if update
	 */
	public void onUpdateComplete(final boolean isUpdate);
}
