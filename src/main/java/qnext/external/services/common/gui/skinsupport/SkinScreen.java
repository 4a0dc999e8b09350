package qnext.external.services.common.gui.skinsupport;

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

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import qnext.external.services.ui.Disposable;
import qnext.services.api.SkinAPI;

/**
 * Base class to provide visual appearance for all services dialogs and screens, loaded from a skin extension.
 */
public abstract class SkinScreen implements SkinDescriptor, Disposable {

  private static final String DOT_SEPARATOR = ".";

  /**
   * Shared by all screens: the first screen gets 100 and the next 101. Used as the suffix in
   * qualifyId.
   */
  private static int nextId = 100;

  /** Default skinApi attributes and fonts */
  private static Font headerFont;
  private static Color selectionColor;
  private static Color alternateColor;
  private static ComponentAttributes headerAttributes;
  private static ComponentAttributes friendAttributes;
  private static ComponentAttributes standardAttributes;
  /**
   * The static fonts, colors and attributes are loaded once by initDefaults and shared by every
   * screen.
   */
  private static boolean needsDefaults = true;
  /** Id for the current screen and optional ordinal number within panel */
  private int id;
  /** Resource object for skinApi template and dialog management. */
  private SkinParser parser;

  /** Lookup for shortcuts */
  private AcceleratorMap controller;

  /** Flag to indicate that this dialog has be completely constructed and shown */
  private boolean loaded = false;

  protected DialogContext context = new DialogContext();
  /** Mode for searching components. The most usual case is 1, but for the child panel per use will be 2, for a wizard - 3 */
  private int mode = 1;
  /**
   * 0 means dispose has not started, 1 that it has.
   */
  private int shutdownState = 0;

  public SkinScreen() {
    id = nextId++;
    context.setLayout(this);
  }

  /**
   * Sets the mode for searching components: 1 - ids are used unaltered, 2 - ids are qualified with the id of this
   * screen, 3 - ids are converted for the wizard child.
   * 
   * @param pageMode
   *          Mode to use
   */
  public void setMode(int pageMode) {
    mode = pageMode;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Find component on the window
   */
  protected InstanceQuery findComponent(String componentId) {
    switch (mode)
    {
    case 2:
      // With id 101, "Ok" becomes "Ok.101".
      componentId = qualifyId(componentId);
      break;
    case 3:
      componentId = Wizard.convertComponentForChild(componentId);
      break;
    default:
      break;
    }
    return getContentPane().findComponent(componentId);
  }

  /**
   * Initialize the shared default fonts and colors from the skin of this screen
   */
  private void loadSkinDefaults() {
    SkinScreen.initDefaults(context.getSkinAPI().getUtility());
  }

  /**
   * Initialize the shared default fonts, colors and attributes from the skin, only once
   */
  public static void initDefaults(SkinUtility utility) {
    // The flag is cleared before the lookups run, so a failing lookup is not retried on later
    // calls.
    if (false == needsDefaults)
      return;
    needsDefaults = false;
    Skin skin = utility.getSkin();
    headerFont = utility.createTemplateLabel().getFont();
    selectionColor = utility.createTemplateTextField().getSelectionColor();
    headerAttributes = skin.findTemplate("Service.Font.Header").getAttributes();
    friendAttributes = skin.findTemplate("Service.Font.Friend").getAttributes();
    standardAttributes = skin.findTemplate("Service.Font.Standard").getAttributes();
    // May be null. It is stored in UIManager only when no color is registered under that key, so
    // an existing value is kept.
    alternateColor = skin.resolveColor("Service.Color.List.Alternate", null);
    // now set the default color in case we need to modify the alternate lines
    if (null == UIManager.getColor("Service.Color.List.Alternate"))
      UIManager.put("Service.Color.List.Alternate", alternateColor);
  }

  /**
   * Use to attach a panel to the current frame.
   */
  public void attachChildPanel() {
    // Loads the parser first. The panel must already sit inside a skin frame, otherwise
    // FrameMissingException is thrown. completeLoad runs only after the frame is stored in the
    // context.
    loadSkinParser();
    SkinFrame skinFrame = SkinWindow.getSkinFrame(getPanel());
    if (null == skinFrame)
      throw new FrameMissingException();

    getSkinApi().getUtility().addChildTemplate(skinFrame, getFrameHelper(), getLabel(), (JPanel) getPanel(), getId());
    context.setSkinFrame(skinFrame);
    context.setFrame(skinFrame.getFrame());
    completeLoad();
  }

  @SuppressWarnings("unchecked")
  public LocalizedDialog createSubPage(Class pageClass) {
    loadSkinParser();
    LocalizedDialog newPage = null;
    // The page class needs a public constructor taking a DialogContext, and it receives this
    // screen's context.
    Class[] paramArgs = { (new DialogContext()).getClass() };
    try {
      newPage = (LocalizedDialog) pageClass.getConstructor(paramArgs).newInstance(context);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    context.setDialog(newPage);
    // The page's frame is used only when no frame is set yet.
    if (null == getJFrame())
      context.setFrame(newPage.getFrame());
    context.setContentPane(newPage.getSkinContentPane());
    completeLoad();
    return newPage;
  }

  public void showDialog() {
    loadSkinParser();
    SkinFrame skinFrame =
        getSkinApi().getUtility().createSkinDialog(getFrameHelper(), getJFrame(), getLabel(), isDialogFrame(), null);
    context.setSkinFrame(skinFrame);
    context.setContentPane(skinFrame.getSkinContentPane());
    completeLoad();
  }

  /**
   * Complete the skinApi wizard frame by adding this page to it. See the wizard to determine which frame to show
   */
  public void showWizard(Wizard wizard, WizardPane pane) {
    loadSkinParser();
    wizard.setWizardPane(getLabel(), pane);
    getContext().setSkinFrame(wizard.getSkinFrame());
    SkinWindow window = wizard.getSkinFrame().getSkinContentPane();
    getContext().setContentPane(window);
    // Mode 3 is set before completeLoad, so onInit already looks up components by their
    // wizard-converted ids.
    setMode(3);
    completeLoad();
  }

  public void completeLoad() {
    // Order: shared defaults, panel handed to the frame helper, accelerator map, onInit. The
    // loaded flag is set only after onInit returns, so if onInit throws, isLoaded stays false.
    loadSkinDefaults();
    if (null != getFrameHelper())
      getFrameHelper().setPanel(getPanel());
    controller = new AcceleratorMap(this);
    onInit();
    loaded = true;
  }

  /**
   * Called from completeLoad once the content pane, defaults and accelerator map are in place.
   */
  protected abstract void onInit();

  /**
   * Get id for this screen. This function should be used as suffix to build unique id's for the components
   */
  protected int getId() {
    return id;
  }

  /**
   * Qualify id with the id of this screen appended, separated by '.' (name.id)
   */
  protected String qualifyId(String identifier) {
    // "name" with id 101 gives "name.101".
    return new StringBuffer(identifier).append(DOT_SEPARATOR).append(id).toString();
  }

  /**
   * Return true if completely load()ed
   */
  public boolean isLoaded() {
    return loaded;
  }

  public DialogContext getContext() {
    return context;
  }

  /** The name of the frame this screen is built from. */
  public String getScreenName() {
    return getLabel();
  }

  public SkinFrame getSkinFrame() {
    return context.getSkinFrame();
  }

  public SkinWindow getContentPane() {
    return context.getSkinFrame().getSkinContentPane();
  }

  public SkinAPI getSkinApi() {
    return context.getSkinAPI();
  }

  public FrameHelper getFrameHelper() {
    return context.getCallback();
  }

  public class FrameMissingException extends RuntimeException {

    public FrameMissingException() {
      super();
    }

  }

  public JFrame getJFrame() {
    return context.getFrame();
  }

  /**
   * @return the headerFont
   */
  public static Font getHeaderFont() {
    return headerFont;
  }

  /**
   * @return the selectionColor
   */
  public static Color getSelectionColor() {
    return selectionColor;
  }

  /**
   * NOTE: may be null
   * 
   * @return the alternative color for lines
   */
  public static Color getAlternateColor() {
    return alternateColor;
  }

  /**
   * @return the headerAttributes
   */
  public static ComponentAttributes getHeaderAttributes() {
    return headerAttributes;
  }

  /**
   * @return the friendAttributes
   */
  public static ComponentAttributes getFriendAttributes() {
    return friendAttributes;
  }

  /**
   * @return the standardAttributes
   */
  public static ComponentAttributes getStandardAttributes() {
    return standardAttributes;
  }

  public JComponent getPanel() {
    return context.getContentPane();
  }

  public AcceleratorMap getController() {
    return controller;
  }

  public Marker getFrameNode() {
    return context.getCallback().getFrameNode();

  }

  /**
   * Specifies if the callback frame is a DialogFrame. This is a helper method to assist in processing when the
   * callback's type is a general <code>Frame</code>, and you want to do <code>DialogFrame</code> operations without
   * having to <code>instanceof</code> and <code>cast</code> the callback.
   * 
   * @return Will always return <code>false</code> since concrete sub-classes of this class must explicitly override
   */
  public boolean isDialogFrame() {
    // Subclasses return true to have showDialog create the skin dialog as a DialogFrame.
    return false;
  }

  public abstract GuiKeys getKeys();

  public SkinParser getParser() {
    return parser;
  }

  protected void loadSkinParser() {
    // The extension is loaded only when no frame with this label exists yet; otherwise the parser
    // is left as it was. Base "A" and sub name "B" load "A/B".
    if (!getSkinApi().getUtility().frameExists(getLabel())) {
      String base = getBaseName();
      String sub = new StringBuffer().append(base).append("/").append(getSubName()).toString();
      parser = getSkinApi().loadSkinExtension(this, sub, base);
      if (null == parser)
        throw new NullPointerException("Unable to load default skinApi extension!");
    }
  }

  protected void releaseChildPanel() {
    if (getSkinApi() != null) {
      // Only mode-2 child panels are removed from the frame.
      if (2 == this.getMode())
        getSkinApi().getUtility().removeChildTemplate(getSkinFrame(), (JPanel) getPanel(), false);
    }
  }

  /**
   * Same steps as ComponentLayouts.setBounds.
   */
  public static void setStringBounds(InstanceQuery urlPanel, String x, String y, String width, String height) {
    urlPanel.getFrameComponent().setSkinBounded(true);
    ComponentBounds componentBounds = urlPanel.getComponentBounds();
    componentBounds.setX(x);
    componentBounds.setY(y);
    componentBounds.setWidth(width);
    componentBounds.setHeight(height);
  }

  /**
   * The first call marks the screen as disposing and releases the child panel; later calls return
   * without doing anything.
   */
  public void dispose() {
    // 0 - not disposing yet, 1 - disposing already started
    if (shutdownState == 0)
      synchronized (this) {
        if (shutdownState == 0) {
          shutdownState = 1;
        } else {
          return;
        }
      }
    else if (shutdownState == 1)
      return;
    releaseChildPanel();
  }

}
