package qnext.external.services.common.gui.filetransfer;

import qnext.external.services.common.gui.skin.SkinViewComponent;

/**
 * Answers the buttons of a file transfer dialog; a service's transfer dialog overrides the ones it
 * offers.
 */
public class FileTransferDialogController implements SkinViewComponent.Controller {
	protected FileTransferDialog view;

	public void setView(SkinViewComponent view) {
		this.view = (FileTransferDialog) view;
	}

	public FileTransferDialog getView() {
		return view;
	}

	public void onAdd() {
	}

	public void onAccept() {
	}

	public void onAutoAccept() {
	}

	public void onView() {
	}

	public void onExplore() {
	}

	public void onOptions() {
	}

	public void onPause() {
	}

	public void onRemove() {
	}

	/** Hides the dialog. */
	public void onClose() {
		view.getSkinFrame().setVisible(false);
	}
}
