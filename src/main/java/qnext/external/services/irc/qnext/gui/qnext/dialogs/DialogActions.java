package qnext.external.services.irc.qnext.gui.qnext.dialogs;

import qnext.external.services.common.gui.skin.SkinListener;

/**
 * The buttons of a settings dialog: OK, Cancel and Reset, and the dialog opening.
 */
public interface DialogActions extends SkinListener {
	void onOpen();

	void onConfirm();

	void onCancel();

	void onReset();
}
