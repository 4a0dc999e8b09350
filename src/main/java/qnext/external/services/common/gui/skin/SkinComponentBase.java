package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinUtility;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * A base class for a GUI component that can be defined and created by a skin file.
 */
public abstract class SkinComponentBase implements SkinTextProvider, Destroyable
{
   private static final String SEPARATOR = ".";
   /**
    * Shared by all instances; the first component gets ID 100, the next 101, and so on.
    */
   private static int instanceCounter = 100;

   private static Font labelFont;
   private static Color selectionColor;
   private static Color alternateColor;
   private static ComponentAttributes headerAttributes;
   private static ComponentAttributes friendAttributes;
   private static ComponentAttributes standardAttributes;

   /**
    * An exception that is thrown if we fail to locate a skin frame container.
    */
   public class MissingFrameException extends RuntimeException
   {}

   /**
    * Cleared on the first initSharedFonts call; the shared fonts, colors and attributes are never
    * reloaded after that.
    */
   private static boolean fontsNotLoaded = true; // global init

   private int instanceId;
   private SkinParser skinParser;
   private KeyAccelerator eventListener;
   private boolean initialized = false;

   // pointers to important skin objects
   protected SkinContext context;

   // how child skin components are added
   private int mode = Mode.STANDALONE;

   /**
    * 0 until destroy() has been called, 1 afterwards.
    */
   private int destroyState = 0;

   /**
    * Where to add a child component: top document, embedded child, or wizard pane.
    */
   public static class Mode
   {
      public static final int STANDALONE = 1;
      public static final int EMBEDDED = 2;
      public static final int WIZARD = 3;
   }

   public SkinComponentBase()
   {
      instanceId = instanceCounter++;
      context = new SkinContext();
      // SkinDialogBase reads the description and modality through context.getLayout(), so this
      // must be set before createComponent runs.
      context.setLayout(this);
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   public int getMode()
   {
      return mode;
   }

   /**
    * Find an instance of a component template in the current folder using the runtime ID.
    */
   protected InstanceQuery findComponent2(String templateId)
   {
      // Instances use the local instance template ID not the skin global ID.
      String realId = templateId;
      // STANDALONE and any other value use the template ID unchanged. EMBEDDED adds the instance
      // suffix, and WIZARD uses the wizard's child naming.
      switch (mode)
      {
         case Mode.EMBEDDED:
            realId = appendInstanceId(templateId);
            break;

         case Mode.WIZARD:
            realId = Wizard.convertComponentForChild(templateId);
            break;
      }
      // Requires a skin frame in the context, as set by attachToFrame, createDialog or
      // showWizardPane.
      return getSkinContentPane2().findComponent(realId);
   }

   private void initFonts()
   {
      SkinUtility utility = context.getSkinApi().getUtility();
      initSharedFonts(utility);
   }

   public static void initSharedFonts(SkinUtility utility)
   {
      if (false == fontsNotLoaded)
         return;
      // Cleared before any lookup. If a lookup below throws, later calls do not retry, and the
      // getters keep returning whatever was set before the failure.
      fontsNotLoaded = false;

      // Retrieve all shared skin fonts here.
      Skin skin = utility.getSkin();

      labelFont = utility.createTemplateLabel().getFont();
      selectionColor = utility.createTemplateTextField().getSelectionColor();

      headerAttributes = skin.findTemplate("Service.Font.Header").getAttributes();
      friendAttributes = skin.findTemplate("Service.Font.Friend").getAttributes();
      standardAttributes = skin.findTemplate("Service.Font.Standard").getAttributes();

      Color color = skin.resolveColor("Service.Color.List.Alternate", null);
      // Published to UIManager below only when that key has no color yet, so an earlier value
      // wins.
      alternateColor = color;

      // The global defaults mechanism depends on UIManager.
      if (null == UIManager.getColor("Service.Color.List.Alternate"))
         UIManager.put("Service.Color.List.Alternate", alternateColor);
   }

   /**
    * Adds the component to the parent frame.
    */
   public void attachToFrame()
   {
      // Runs before any frame work so the skin extension for this description is loaded.
      ensureExtensionLoaded();

      SkinFrame skinFrame = SkinWindow.getSkinFrame(getContentComponent());

      // We must fail if this is not attached to a skin frame.
      if (null == skinFrame)
         throw new MissingFrameException();

      // Add a child component to the skin frame component.
      SkinUtility utility = getSkinApi().getUtility();
      // The content component must be a JPanel, or the cast throws ClassCastException. The
      // instance ID passed here is the same number appendInstanceId adds to IDs for EMBEDDED
      // lookups.
      utility.addChildTemplate(skinFrame, getFrameHost(), getDescription(), (JPanel) getContentComponent(), getInstanceId());

      // get my own reference to the frame object
      context.setSkinFrame(skinFrame);
      context.setFrame(skinFrame.getFrame());

      // Ready to create click command strings.
      initialize();
   }

   /**
    * Instantiates the given dialog class with this component's context.
    */
   public SkinDialogBase createComponent(Class componentClass)
   {
      ensureExtensionLoaded();

      // Create the object.
      SkinDialogBase component = null;

      // Only used to look up the constructor's parameter type.
      SkinContext context = new SkinContext();

      // Instantiate a dialog class.
      Class[] parms = new Class[1];
      // getConstructor matches exact parameter types and only public constructors, so the dialog
      // class needs a public constructor taking exactly SkinContext.
      parms[0] = context.getClass();
      try
      {
         Constructor ctr = componentClass.getConstructor(parms);
         // Passes the field this.context, not the local above, so the dialog shares this
         // component's context.
         component = (SkinDialogBase) ctr.newInstance(this.context);
      }
      catch(Exception e)
      {
         // Failures are printed and then rethrown with their original cause.
         e.printStackTrace();
         throw new RuntimeException(e);
      }

      // Save a reference to the dialog object, which is also the skin frame its components are
      // found in.
      this.context.setDialog(component);
      this.context.setSkinFrame(component);

      // Store the frame reference unless this is a dialog.
      if (null == getFrame())
         this.context.setFrame(component.getFrame());

      // Get a reference to the dialog's content pane.
      this.context.setContentPane(component.getSkinContentPane());

      // Ready to start processing clicks, etc.
      initialize();

      return component;
   }

   /**
    * Searches for a dialog page with the specified description and creates it.
    */
   public void createDialog()
   {
      ensureExtensionLoaded();

      // Add a child component to the skin frame component.
      SkinUtility utility = getSkinApi().getUtility();
      SkinFrame skinFrame = utility.createSkinDialog(getFrameHost(), getFrame(), getDescription(), isModal(), null);
      context.setSkinFrame(skinFrame);
      context.setContentPane(skinFrame.getSkinContentPane());

      // Ready to create click command strings.
      initialize();
   }

   /**
    * Adds this component to a specific wizard pane.
    */
   public void showWizardPane(Wizard wizard, WizardPane wizardPage)
   {
      ensureExtensionLoaded();

      // Add the wizard page.
      wizard.setWizardPane(getDescription(), wizardPage);
      getContext().setSkinFrame(wizard.getSkinFrame());

      // Make this instance search for ID's in the content pane.
      SkinWindow contentPane = wizard.getSkinFrame().getSkinContentPane();
      getContext().setContentPane(contentPane);
      setMode(Mode.WIZARD);

      // Ready to create click command strings.
      initialize();
   }

   /**
    * Subclasses should call this after assigning containers and/or after
    * a parameter context has been assigned.
    */
   public void initialize()
   {
      initFonts();

      // Tell the frame host about its newly created child component.
      if (null != getFrameHost())
         getFrameHost().setComponent(getContentComponent());

      eventListener = new KeyAccelerator(this);

      // The hook runs before the flag is set, so isInitialized() is still false inside
      // onInitialized and stays false if it throws.
      onInitialized();
      initialized = true;
   }

   /**
    * Override this to perform any post-initialization step.
    */
   protected abstract void onInitialized();

   protected int getInstanceId()
   {
      return instanceId;
   }

   protected String appendInstanceId(String id)
   {
      // For ID "Button" and instance 101 this yields "Button.101".
      return new StringBuffer(id).append(SEPARATOR).append(instanceId).toString();
   }

   public boolean isInitialized()
   {
      return initialized;
   }

   public SkinContext getContext()
   {
      return context;
   }

   public SkinFrame getSkinFrame()
   {
      return context.getSkinFrame();
   }

   public SkinWindow getSkinContentPane2()
   {
      return context.getSkinFrame().getSkinContentPane();
   }

   public SkinAPI getSkinApi()
   {
      return context.getSkinApi();
   }

   public SkinApplicationCallback getFrameHost()
   {
      return context.getCallback();
   }

   public JFrame getFrame()
   {
      return context.getFrame();
   }

   public static Font getLabelFont()
   {
      return labelFont;
   }

   public static Color getSelectionColor()
   {
      return selectionColor;
   }

   public static Color getAlternateColor()
   {
      return alternateColor;
   }

   public static ComponentAttributes getHeaderAttributes()
   {
      return headerAttributes;
   }

   public static ComponentAttributes getFriendAttributes()
   {
      return friendAttributes;
   }

   public static ComponentAttributes getStandardAttributes()
   {
      return standardAttributes;
   }

   /**
    * Returns the top level dialog panel.
    */
   public JComponent getContentComponent()
   {
      return context.getContentPane();
   }

   public KeyAccelerator getEventListener()
   {
      return eventListener;
   }

   public SkinBinding getComponentInfo()
   {
      return context.getCallback().getHandler();
   }

   public boolean isModal()
   {
      return false;
   }

   /**
    * Provide a base class that defines event callbacks.
    */
   public abstract SkinBase createDelegate();

   /**
    * Return the skin parser associated with this object.
    */
   public SkinParser getSkinParser()
   {
      return skinParser;
   }

   /**
    * Loads the skin extension for this component unless its frame already exists.
    */
   public void ensureExtensionLoaded()
   {
      // Ensure that the dialog descriptor is ready and parsed.
      SkinUtility utility = getSkinApi().getUtility();
      // When the frame already exists nothing is loaded and skinParser keeps its previous value,
      // which is null if this instance never loaded an extension.
      if (false == utility.frameExists(getDescription()))
      {
          String title = getTitle();

          // The extension path is the title followed by the title key.
          String path = title + "/" + getTitleKey();

          // With title "Files" and title key "Main" the path is "Files/Main".
          skinParser = getSkinApi().loadSkinExtension(this, path, title);
          if (null == skinParser)
          {
             throw new NullPointerException("Unable to load default skinApi extension!");
          }
      }
   }

   /**
    * Remove the child component template.
    */
   protected void removeTemplate()
   {
      // Only EMBEDDED components remove a child template; other modes leave the frame untouched.
      if ((null != getSkinApi()) && (Mode.EMBEDDED == getMode()))
         getSkinApi().getUtility().removeChildTemplate(getSkinFrame(), (JPanel) getContentComponent(), false);
   }

   /**
    * Set the component's size and location if part of an absolute pane.
    */
   public static void setComponentBounds(InstanceQuery instance, String x, String y, String W, String H)
   {
      instance.getFrameComponent().setSkinBounded(true);
      ComponentBounds bounds = instance.getComponentBounds();

      bounds.setX(x);
      bounds.setY(y);
      bounds.setWidth(W);
      bounds.setHeight(H);
   }

   /**
    * Attempts to remove this object from a skin frame.
    */
   public void destroy()
   {
      // The first call moves destroyState from 0 to 1 and removes the template; a call that finds
      // it already 1 returns without doing anything.
      synchronized (this)
      {
         if (destroyState == 1)
            return;
         destroyState = 1;
      }

      removeTemplate();
   }
}
