/*
 * Receives the dialog's remove, resume and pause requests by transfer id, and its close.
 */
package qnext.external.services.common.gui.filetransferdialog;

public interface TransferListener {
	public void onRowsRemoved(long[] ids, boolean deleteFile);

	public void onResume(long[] ids);

	public void onPause(long[] ids);

	public void onClosed();
}
