/*
 * Holds the objects that one skinned view is built from: the skin API, its frames, content pane,
 * layout, callback and dialog. Each setter accepts a value only once and throws
 * IllegalStateException when its field is already non-null. The getters return null until their
 * field is set, and getString resolves text through the held skin API.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class SkinContext
{
    private SkinAPI skinApi;
    private SkinFrame skinFrame;
    private JFrame frame;
    private JComponent contentPane;
    private SkinComponentBase layout;
    private SkinApplicationCallback callback;
    private SkinDialogBase dialog;


    public SkinAPI getSkinApi()
    {
        return skinApi;
    }

    public String getString(Integer code) {
        return SkinLocale.getStringFromApi(getSkinApi(), code);
    }

    public SkinFrame getSkinFrame() {
        return skinFrame;
    }

    public JFrame getFrame() {
        return frame;
    }

    public JComponent getContentPane() {
        return contentPane;
    }

    public SkinComponentBase getLayout() {
        return layout;
    }

    public SkinApplicationCallback getCallback() {
        return callback;
    }

    public SkinDialogBase getDialog() {
        return dialog;
    }

    /**
     * Passing null leaves the field unset, so a later call can still set it.
     */
    public void setSkinApi(SkinAPI skinApi)
        throws IllegalStateException
    {
        if(null != this.skinApi) throw new IllegalStateException("SkinAPI is set alredy");
        this.skinApi = skinApi;
    }

    public void setSkinFrame(SkinFrame _skinFrame)
    {
        if(null != skinFrame) throw new IllegalStateException("SkinFrame is set alredy");

        skinFrame = _skinFrame;
    }

    public void setFrame(JFrame frame)
        throws IllegalStateException
    {
        if(null != this.frame) throw new IllegalStateException("Frame is set alredy");
        this.frame = frame;
    }

    public void setContentPane(JComponent contentPane)
    {
         if(null != this.contentPane) throw new IllegalStateException("ContentPane is set alredy");
         this.contentPane = contentPane;
    }

    /**
     * Package-private, unlike the other setters, so only classes of this package can attach the
     * layout.
     */
    void setLayout(SkinComponentBase layout)
        throws IllegalStateException
    {
        if(null != this.layout) throw new IllegalStateException("SkinLayout is set alredy");
        this.layout = layout;
    }

    public void setCallback(SkinApplicationCallback applicationCallback)
        throws IllegalStateException
    {
        if(null != callback) throw new IllegalStateException("ApplicationCallback is set alredy");
        callback = applicationCallback;
    }

    public void setDialog(SkinDialogBase dialog)
        throws IllegalStateException
    {
        if(null != this.dialog) throw new IllegalStateException("Dialog is set alredy");
        this.dialog = dialog;
    }
}
