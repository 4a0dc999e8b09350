package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;

/**
 * Base class for all dialog based skin viewer.
 * 
 * Provide functionality to handle the visibility of its.
 */
public abstract class SkinDialogViewBase extends SkinViewBase {
	
	/**
	 * Constructs a new skin dialog base view.
	 */
	public SkinDialogViewBase() {
		super();
	}
	
	/**
	 * Returns the current skin dialog.
	 * 
	 * @return the skin dialog instance
	 */
	protected SkinDialog getSkinDialog() {
		SkinFrame dlg = getSkinModel().getSkinFrame();
		// A frame that is not a dialog is logged and yields null, so setDialogVisible and
		// isDialogVisible then fail with a NullPointerException.
		if (false==dlg instanceof SkinDialog) {
			Logger.log("skinFrame is not instance SkinDialog.Don't call getSkinDialog from Viewer!",LogLevel.ERROR,true);
			return null;
		}
		return (SkinDialog) dlg;
	}
	
	/**
	 * Sets the dialog visible property.
	 * 
	 * @param visible the dialog visible state
	 */
	public void setDialogVisible(boolean visible) {
		getSkinDialog().setVisible(visible);
	}
	
	/**
	 * Returns true when visible.
	 * 
	 * @return true when the dialog is visible otherwise false
	 */
	public boolean isDialogVisible() {
		return getSkinDialog().isVisible();
	}
}
