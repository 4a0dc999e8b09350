package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.GuiView;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.services.api.SkinAPI;

/**
 * Base for viewers whose state lives in a SkinContext. destroy() releases that state once.
 */
public abstract class AbstractSkinViewer implements SkinView, GuiView, Destroyable
{
    private GuiConfiguration configuration;
    protected SkinContext context;
    protected boolean autoClose = true; 

    /**
     * 0 means alive; 1 means destruction has started.
     */
    private int destroyState = 0;

    public void refresh() 
    {
        JComponent content = getContentPane();
        if (null != content)
        {
            content.revalidate();
            content.repaint();
        }        
    }


    public JComponent getContentPane()
    {
        return getSkinLayout().getContentComponent();
    }

    public SkinComponentBase getSkinLayout()
    {
        return getSkinContext().getLayout();
    }


    public SkinAPI getSkinApi()
    {
        return getSkinContext().getSkinApi();
    }

    public String getString(Integer code) {
        return SkinLocale.getStringFromApi(getSkinApi(), code);
    }

    public GuiConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(GuiConfiguration config)
    {
        configuration = config;
    }

    public SkinContext getSkinContext()
    {
        return context;
    }


    /**
     *
     * @return true, if autoClose parameters is set.
     */
    public boolean isAutoClose()
    {
        return autoClose;
    }


    /**
     * Setter for autoClose paramater.
     * If this parameter is true and the frame is a dialog, the viewer
     * hides and disposes the dialog when it is destroyed.
     * @param autoClose
     */
    public void setAutoClose(boolean autoClose)
    {
        this.autoClose = autoClose;
    }


    public void destroy() 
    {
        //Fast check, for a case when we can break up immediately.
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState != 0) return;
                destroyState = 1;
            }
        }
        else if (destroyState == 1) return;

        // Release always runs on the event dispatch thread. From other threads it is queued, and
        // destroy() returns before it completes.
        if (SwingUtilities.isEventDispatchThread())
        {
            releaseResources();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    releaseResources();
                }
            });
        }
    }


    /**
     * Actually does the destroying job. Runs on the event dispatch thread.
     */
    protected void releaseResources()
    {
        // The dialog is hidden before its layout, content and callback are disposed, and is itself
        // disposed only after them.
        SkinFrame frame = getSkinLayout().getSkinFrame();
        
        //If it is a dialog and it's visibility is set and autoClose option is on, then hide it.
        if (frame instanceof SkinDialog && true == autoClose)
            {
                SkinDialog dialog = (SkinDialog)frame;
                if (true == dialog.isVisible())
                {
                    dialog.setVisible(false);
                }
            }        


        Disposer.disposeAll(new Object[] {context.getLayout(), context.getContentPane(), context.getCallback()});

        // If it's a dialog (and autoClose is on) then dispose it.
        if (frame instanceof SkinDialog && true == autoClose)
            ((SkinDialog)frame).dispose();

        // Only the configuration is cleared; the context stays referenced.
        configuration = null;
    }
}
