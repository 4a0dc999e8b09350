package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * This base class allows a dialog object to take advantage of resource bundles
 * that are provided by its parent components.
 * 
 * Used for all dialogs created from a default skin file.
 */
public class SkinDialogBase extends SkinDialog implements SkinView, Destroyable
{
   protected SkinContext context;
   
   /**
    * 0 until destroy() has been called, 1 afterwards.
    */
   private int destroyState = 0;

   /**
    * Reads the layout's description and modality from the context, so its layout must be set.
    * createComponent looks subclasses up with getConstructor, which only finds public constructors
    * taking exactly SkinContext.
    */
   protected SkinDialogBase(SkinContext context) throws SkinException
   {
      super(context.getSkinApi().getSkin(), context.getCallback(), context.getFrame(),
            context.getLayout().getDescription(), context.getLayout().isModal(), null);
      this.context = context;
   }

   /**
    * (Override) Returns no configuration.
    */
   public GuiConfiguration getConfiguration()
   {
      return null;
   }
   
   public void setConfiguration(GuiConfiguration sourceConfig)
   {}
   
   public SkinContext getSkinContext()
   {
      return context;
   }

   /**
    * (Override) Callback that notifies the parent window of non-instantiated child objects.
    */
   public void onChildCreated(Class childDialog)
   {}

   /**
    * (Override) Returns a string table provider for localized resources.
    */
   public SkinAPI getSkinApi()
   {
      return context.getSkinApi();
   }

   /**
    * Returns the runtime string from the current skin or the  placeholder string '***'
    * if the string is not found.
    */
   public String getString(Integer id)
   {
      return SkinLocale.getStringFromApi(getSkinApi(), id);
   }

   /**
    * Returns a strongly typed reference to a layout or delegator object.
    */
   public SkinComponentBase getSkinLayout()
   {
      return context.getLayout();
   }

   /**
    * Revalidates and repaints the content pane if present.
    */
   public void refresh()
   {
      JComponent contentPane = getSkinContentPane();
      if (null != contentPane)
      {
         contentPane.revalidate();
         contentPane.repaint();
      }
   }

   /**
    * Allow subclasses to send callbacks when layout phase has finished.
    */
   public void onLayoutDone()
   {
   }
   
   /**
    * This component disposes of itself on the event dispatch thread.
    */
   public void destroy()
   {
      // Only the first call disposes; once destroyState is 1, further calls return at once.
      if (destroyState == 0)
         synchronized (this)
         {
            if (destroyState != 0)
               return;
            destroyState = 1;
         }
      else if (destroyState == 1)
         return;

      // Disposal always runs on the event dispatch thread. From any other thread it is queued, so
      // destroy returns before the dialog is gone.
      if (SwingUtilities.isEventDispatchThread())
         disposeDialog();
      else
         SwingUtilities.invokeLater(new Runnable () { public void run() { disposeDialog(); }});
   }

   /**
    * Actually remove the dialog.
    */
   protected void disposeDialog()
   {
      if (isVisible())
         setVisible(false);
      
      removeAll();
      // After this, getSkinApi, getString and getLayout throw NullPointerException.
      context = null;
      dispose();
   }
}
