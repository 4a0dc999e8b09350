/*
 * Gives viewers whose skin frame is a dialog access to that dialog and its visibility.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.develop.diagnostics.DebugLog;

public abstract class SkinDialogViewer extends AbstractSkinViewer
{

    /**
     * Logs a warning and returns null when the frame is no SkinDialog; the two methods below use
     * the result directly, so they need a dialog frame.
     */
    protected SkinDialog getSkinDialog()
    {
        SkinFrame skinFrame = getSkinLayout().getSkinFrame();

        if (false == (skinFrame instanceof SkinDialog))
        {
            final String WRONG_SKIN_FRAME =
            "skinFrame is not instance SkinDialog.Don't call getSkinDialog from Viewer!";
            DebugLog.log(WRONG_SKIN_FRAME, DebugLog.ErrorLevel.WARN, true);
            return null;
        }
        return (SkinDialog) skinFrame;
    }

    public void setDialogVisible(boolean value)
    {
        getSkinDialog().setVisible(value);
    }

    public boolean isDialogVisible()
    {
        return getSkinDialog().isVisible();
    }
}
