/*
 * Base for skin-loaded dialogs. The constructor loads the named skin template in one of two ways:
 * as a new dialog that this window owns, or into a panel of an existing owner frame. Subclasses
 * then bind their components through the find* lookups. Windows form a parent/child chain: showing
 * a child disables its parent, adds the child to the parent's child list and registers it as a
 * model listener, and hiding the child undoes all three. Events arriving through postEvent and
 * close requests are both deferred through ComponentLayouts.invokeLater, and closing tears down
 * direct children before the window itself.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skinsupport.AcceleratorMap;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.TemplateHandler;
import qnext.external.services.debug.Debug;
import qnext.services.api.SkinAPI;

public abstract class BaseWindow implements ConfigCallback
{
  protected static final boolean UNUSED_FLAG = false;
  protected static final boolean TRACE_FLAG = false;
  
  /**
   * Shared by all windows and incremented once per construction, so each instance gets its own id;
   * embedded templates use that id to keep their component ids apart.
   */
  private static int instanceCounter = 0;
  
  protected final SkinAPI skinApi;
  protected final SkinDialog dialog;
  protected final PageModel model;
  private AcceleratorMap contentLayout;
  /**
   * Children currently shown on top of this window; a child adds itself in its setVisible(true)
   * and removes itself in its componentHidden handler.
   */
  private final List childWindows = new LinkedList();
  private final BaseWindow parentWindow;
  private final int instanceId;
  private boolean ownsDialog;
  private ConfigCallback listener;
  private FocusAdapter focusHandler;

  protected BaseWindow(SkinAPI skin, BaseWindow parent, PageModel model) throws SkinException {
  	this(skin, parent, model, null, null, true);
  }
  
  protected BaseWindow(SkinAPI api, BaseWindow parent, PageModel setModel, 
  										 SkinFrame owner, JPanel panel, boolean own) throws SkinException
  {
    if(null == setModel) {
      throw new NullPointerException("Model cannot be null");
    }

    // Construction off the Swing event thread is only logged, not refused.
    boolean dispThread = SwingUtilities.isEventDispatchThread();

    if(false == dispThread) {
      Debug.log("Called GUI creation not in Swing thread!", Debug.ErrorLevel.INFO, true);
    }

    skinApi = api;
    model = setModel;
    parentWindow = parent;
    ownsDialog = own;
    instanceId = instanceCounter++;    
    // getWindowName is called from this constructor, so subclass overrides must not depend on
    // their own fields, which are not yet initialized at this point.
    DialogLoader.ensureSkinFile(api, getWindowName());

    TokenHandler handler = new TokenHandler();
    
    // Embedded mode: the template is added into the given panel of the owner, and the owner
    // becomes this window's dialog, so it must really be a SkinDialog because it is cast to one.
    if(false == own) {
    	if(null == owner) {
    		throw new IllegalArgumentException("SkinFrame cannot be null!");
    	}

    	api.getUtility().addChildTemplate(owner, handler, getWindowName(), panel, instanceId);

    	dialog = (SkinDialog)owner;
    	handler.setContentComponent(panel);
    }else {
    	dialog = DialogLoader.createDialog(api, getWindowName(), handler);
    	handler.setContentComponent((JComponent)dialog.getContentPane());
    }

    if(null != parent) {
      // Hiding a child is what releases it: the parent is re-enabled and the bookkeeping done by
      // setVisible(true) is removed, however the dialog comes to be hidden.
      dialog.addComponentListener(new ComponentAdapter() {
        public void componentShown(ComponentEvent e) {
        }

        public void componentHidden(ComponentEvent e) {
          parentWindow.setWindowEnabled(true);
          model.removeListener(BaseWindow.this);
          parent.childWindows.remove(BaseWindow.this);
        }
      });
    }

    contentLayout = new AcceleratorMap(dialog.getSkinContentPane());

    // When the dialog itself gets focus, this passes focus on to the traversal policy's default
    // component unless that component already owns it; it is registered only for dialogs this
    // window owns.
    focusHandler = new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          FocusTraversalPolicy focusPolicy = dialog.getFocusTraversalPolicy();

          if(null == focusPolicy) return;

          Component default_ = focusPolicy.getDefaultComponent(dialog);

          if(null == default_) return;

          boolean hasFocus = default_.isFocusOwner();
	  
          if(false == hasFocus) {
            default_.requestFocusInWindow();
          }
        }
      };

    if(true == own) {
      dialog.addFocusListener(focusHandler);
    }

    // Runs before the subclass constructor body and its field initializers, so overrides can only
    // use state set up above.
    initComponents();
  }

  protected abstract String getWindowName();
	
  protected void applyToken(InstanceQuery source, String token) throws IllegalArgumentException {
  }

  protected void initComponents() throws SkinException {
  }

  /**
   * By default forwards to the callback given to setListener; it does nothing once closeWindow has
   * cleared that callback.
   */
  protected void dispatchEvent(int idEvent, Object param) {
    if(null != listener) {
      listener.postEvent(idEvent, param);
    }
  }

  protected final AcceleratorMap getContentLayout() {
    return contentLayout;
  }

  /**
   * Deferred rather than direct, so dispatchEvent runs in a later ComponentLayouts task, not
   * inside the caller's stack.
   */
  public final void postEvent(final int idEvent, final Object param) {
    Runnable runnable = new Runnable() {
      public void run() {
        dispatchEvent(idEvent, param);
      }
    };

    ComponentLayouts.invokeLater(runnable);
  }

  /**
   * The lookup id is the window name, a dot and the component name, plus a dot and the instance id
   * for embedded windows. For example, it is "Prefs.ok" when the window owns its dialog and
   * "Prefs.ok.3" for embedded instance 3. Throws SkinException when nothing is found or when the
   * class differs.
   */
  protected InstanceQuery findComponent(String componentName, 
  																			Class typeClass) throws SkinException {
    if(null == componentName) {
      throw new NullPointerException();
    }

    SkinWindow skinComp = dialog.getSkinContentPane();

    String id = getWindowName() + '.' + componentName + 
    						(ownsDialog? "" : ("." + instanceId));    	
    InstanceQuery instance = skinComp.findComponent(id, typeClass);

    if(null == instance) {
      String msg = "Cannot find skin component: " + id + "; from class: " + typeClass;
      throw new SkinException(msg);
    }

    Class compClass = instance.getClass();

    // Requires an exact class match, so a subclass of typeClass is rejected too.
    boolean match = compClass.equals(typeClass);

    if(false == match) {
      String msg = "Found: " + compClass + "; Expected: " + typeClass;
      throw new SkinException(msg);
    }

    return instance;
  }

  protected InstanceButton findButton(String componentName) 
  	throws SkinException {
  	
  	return (InstanceButton) findComponent(componentName, InstanceButton.class);  	
  }
  
  protected InstanceLabel findLabel(String componentName) throws SkinException {
    return (InstanceLabel)findComponent(componentName, InstanceLabel.class);
  }
  
  protected InstanceTextPane findTextPane(String componentName) throws SkinException {
  	return (InstanceTextPane) findComponent(componentName, InstanceTextPane.class);
  }

	protected InstanceTable findTable(String tableName) throws SkinException {
		return (InstanceTable) findComponent(tableName, InstanceTable.class); 
	}

  /**
   * A null value throws NullPointerException on toString.
   */
  protected void setBooleanState(String name, Boolean value) {
    setStateValue(name, value.toString());
  }

  protected void setBooleanValue(String name, boolean value) {
    setStateValue(name, String.valueOf(value));
  }

  protected void setIntState(String name, int value) {
    setStateValue(name, String.valueOf(value));
  }

  /**
   * Sends a key of the form Window.name=value to the skin; for example, setBooleanValue("busy",
   * true) on window "Prefs" sends "Prefs.busy=true".
   */
  protected void setStateValue(String name, String value) {
    String stateKey = getWindowName() + '.' + name + '=' + value;

    dialog.getSkin().performStateAction(dialog, stateKey);
  }

  /**
   * Hiding only hides the dialog; the parent cleanup is left to the componentHidden listener added
   * in the constructor.
   */
  public final void setVisible(boolean visible) {
    if(visible) {
      dialog.setVisible(true);

      if(null != parentWindow) {
        parentWindow.setWindowEnabled(false);
        parentWindow.childWindows.add(this);
        model.addListener(this);
      }
    }
    else {
      dialog.setVisible(false);
    }
  }

  public void setWindowEnabled(boolean enabled) {
    dialog.setEnabled(enabled);

    // Re-enabling also raises the dialog and asks for focus, which is how a parent gets focus back
    // when its child hides.
    if(true == enabled) {
      dialog.toFront();
      dialog.requestFocusInWindow();
    }
  }

  void setListener(ConfigCallback callback) {
    listener = callback;
  }

  /**
   * Exceptions from onDispose are logged, not rethrown, so disposal still happens. Embedded
   * dialogs belong to their owner and are left open. Clearing listener afterwards makes later
   * dispatchEvent calls no-ops.
   */
  private final void closeWindow() {
    try {
      onDispose();
    }
    catch(Exception x) {
      Debug.logExceptionAt(x, Debug.ErrorLevel.WARN);
    }

    if(true == ownsDialog) {
      dialog.hide();
      dialog.dispose();
      dialog.removeFocusListener(focusHandler);
    }

    focusHandler = null;
    listener = null;    
  }

  public final void close() {
    ComponentLayouts.invokeLater(new CloseTask());
  }

  protected void onDispose() {
  }

  /**
   * Closes direct children through their closeWindow, not their CloseTask, so grandchildren are
   * not reached from here; this window closes last.
   */
  private final class CloseTask implements Runnable {
    public void run() {
      BaseWindow window = BaseWindow.this;

      for(int i = 0; i < window.childWindows.size(); i++) {
        BaseWindow child = (BaseWindow)window.childWindows.get(i);

        child.closeWindow();
      }

      window.closeWindow();
    }
  }
	
  private class TokenHandler extends TemplateHandler
  {
    /**
     * Only the first token is used. It must be a non-empty String and is passed to applyToken,
     * whose exceptions are logged; anything else causes the whole collection to be logged as
     * invalid.
     */
    protected void handleTokens(InstanceQuery source, Collection token) {
      String templateName = "";
      Iterator elements = token.iterator();
      boolean valid = false;

      if(true == elements.hasNext()) {
        Object obj = elements.next();

        if(null != obj && obj instanceof String) {
          templateName = (String)obj;

          if(templateName.length() > 0) {
            valid = true;

            try {
              applyToken(source, templateName);
            }
            catch(IllegalArgumentException x) {
              Debug.logExceptionAt(x, Debug.ErrorLevel.WARN);
            }
            catch(Exception x) {
              Debug.logExceptionAt(x, Debug.ErrorLevel.WARN);
            }
          }
        }
      }

      if(false == valid) {
        Debug.log(Debug.formatCollection("Invalid tokens: ", token, 1), Debug.ErrorLevel.WARN, false);
      }
    }
    
    protected String getTemplateName() {  // for skin templates
			return getWindowName(); 
		}
		
		/**
		 * Re-declared in this private inner class so the enclosing constructor can call it on
		 * handler.
		 */
		protected void setContentComponent(JComponent content) {
			super.setContentComponent(content);
		}    
  }
	
}
