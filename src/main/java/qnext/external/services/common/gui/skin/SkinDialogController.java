package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;

/**
 * The controller of a skinned dialog of a service: it shows and hides the dialog of its
 * context, the container of the dialog's form.
 */
public class SkinDialogController {
	protected SkinContainer context;

	public void showDialog(boolean visible) {
		context.setVisible(visible);
	}

	/** The dialog; built on first use. */
	public SkinDialog getDialog() {
		return (SkinDialog) context.getSkinFrame();
	}

	public void destroy() {
		context.dispose();
	}
}
