/*
 * Declares argument-free event hooks on top of SkinBinding; BaseTransferDialog gives each of them
 * an empty body.
 */
package qnext.external.services.common.gui.filetransferdialog;

import qnext.external.services.common.gui.skin.SkinBinding;

public interface DialogCallbacks extends SkinBinding {

	public void onOpen();

	public void onClose();

	public void onTransfersChanged();

	public void onRowsSelected();

	public void onButtonsUpdated();

	public void onSelectionCleared();

	public void onRowAdded();

	public void onError();

	public void onRefresh();

}
