/*
 * Builds skin layout expressions and small window helpers for skin components. Bounds are written
 * as strings into a query's ComponentBounds after the component is marked skin-bounded, either
 * directly, from insets that become "Parent.width - n" style expressions, or as tag references
 * that align one component to another. The remaining static helpers queue AWT work, create an
 * empty panel, center windows, strip edit-menu mouse listeners and read sizes from the skin's
 * integer table. The class keeps no state.
 */
package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinUtility;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import qnext.external.services.debug.Debug;

public final class ComponentLayouts {

  /**
   * In alignTo only ALIGN_END is compared by name, in the x case; ALIGN_NONE, ALIGN_CENTER and
   * unknown x values fall through to the centering expression.
   */
  public static final int ALIGN_NONE = 0;
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_END = 2;
  /** Tag field name in the scripting */
  private static final String TAG_FIELD = "tag";

  /**
   * Set bounds for the component
   */
  public static void setBounds(InstanceQuery query, String x, String y, String width, String height) {
    // Marked skin-bounded first, so the skin uses the expression bounds set below.
    query.getFrameComponent().setSkinBounded(true);
    ComponentBounds componentBounds = query.getComponentBounds();
    componentBounds.setX(x);
    componentBounds.setY(y);
    componentBounds.setWidth(width);
    componentBounds.setHeight(height);
  }

  public static void setBoundsFromInsets(InstanceQuery query, int x, int y, int width, int height) {
    if (x < 0 || y < 0)
      throw new IllegalArgumentException(new StringBuffer().append("Invalid component insets: ")
          .append(x).append("/").append(y).toString());

    String strWidth;
    // A negative width, or a zero width on an InstancePanel, stretches to the parent: x 10 with
    // width 0 gives "Parent.width - 10", and x 10 with width -5 gives "Parent.width - 5".
    if ((width < 0) || (((width == 0)) && (query instanceof InstancePanel)))
      strWidth = new StringBuffer().append("Parent.width - ").append(Math.abs(width + x)).toString();
    else
      strWidth = String.valueOf(width);

    String strHeight;
    // Height follows the same rule against y, so y 4 with height 0 on an InstancePanel gives
    // "Parent.height - 4".
    if ((height < 0) || (((height == 0)) && (query instanceof InstancePanel)))
      strHeight = new StringBuffer().append("Parent.height - ").append(Math.abs(height + y)).toString();
    else
      strHeight = String.valueOf(height);
    setBounds(query, String.valueOf(x), String.valueOf(y), strWidth, strHeight);
  }

  /**
   * Apply the given bounds to the component
   */
  public static void applyBounds(InstanceQuery query, ComponentBounds bounds) {
    setBounds(query, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Create string, representing reference on the tag field of the tagged component
   */
  private static final String tagReference(String tag, String field) {
    // tagReference("btn", "x + ") yields "tag{btn}.x + ", a skin expression naming a field of the
    // component tagged btn.
    return new StringBuffer().append(TAG_FIELD).append("{").append(tag). //
        append("}.").append(field).toString();
  }

  /**
   * Align the second component to the tagged first component using skin expressions
   */
  public static void alignTo(InstanceQuery query, int xAlign, int xOffset, int yAlign, int yOffset,
      InstanceQuery parent) {
    // The tag comes from query while the bounds are written to parent, so parent is placed
    // relative to query.
    String tag = query.getFrameComponent().getTag();
    if (null == tag) {
      Debug.log("Cannot align to component with empty tag: " + parent, Debug.ErrorLevel.INFO, true);
      return;
    }

    parent.getFrameComponent().setSkinBounded(true);
    ComponentBounds componentBounds = parent.getComponentBounds();
    String xExpr;
    // With tag btn, xAlign ALIGN_END and offset 3 the x is "tag{btn}.x + 3"; 4 uses x2 instead;
    // any other value centers: "tag{btn}.x + (tag{btn}.width-tag{this}.width)/2 + 3".
    if (ALIGN_END == xAlign)
      xExpr = new StringBuffer().append(tagReference(tag, "x + ")).append(xOffset).toString();
    else if (4 == xAlign)
      xExpr = new StringBuffer().append(tagReference(tag, "x2 + ")).append(xOffset).toString();
    else
      xExpr =
          new StringBuffer().append(tagReference(tag, "x + ")).
          append("(").append(tagReference(tag, "width")).append("-").
          append(tagReference("this", "width")).append(")/2 + ").append(xOffset).toString();
    componentBounds.setX(xExpr);
    String yExpr;
    // The y cases mirror x, except that the 4 case subtracts the offset from y2 rather than adding
    // it.
    if (1 == yAlign)
      yExpr = new StringBuffer().append(tagReference(tag, "y + ")).append(yOffset).toString();
    else if (4 == yAlign)
      yExpr = new StringBuffer().append(tagReference(tag, "y2 - ")).append(yOffset).toString();
    else
      yExpr =
          new StringBuffer().append(tagReference(tag, "y + "))
          .append("(").append(tagReference(tag, "height")).append("-").
          append(tagReference("this", "height")).append(")/2 + ").append(yOffset).toString();

    componentBounds.setY(yExpr);
  }

  /**
   * Invoke given task in the AWT thread
   */
  public static void invokeLater(Runnable runnable) {
    Toolbox.invokeLater(runnable);
  }

  /**
   * Invoke given task in the AWT thread and wait for it
   */
  public static void invokeAndWait(Runnable runnable) {
    Toolbox.invokeAndWait(runnable);
  }

  /**
   * Dispose window in AWT thread
   */
  public static void disposeWindow(final Window window) {
    // Queued rather than run at once, so callers on any thread never touch the window outside the
    // AWT thread.
    invokeLater(new Runnable() {
      @Override
      public void run() {
        if (window.isVisible())
          window.setVisible(false);
        window.dispose();
      }
    });
  }

  /**
   * Create panel without any background
   */
  @SuppressWarnings("serial")
  public static InstancePanel createStaticPanel(SkinUtility utility) {
    Skin skin = utility.getSkin();
    ComponentTemplate template = skin.findTemplate("Default.Static");
    Insets inserts = new Insets(0, 0, 0, 0);
    FramePanel panel = new FramePanel();

    InstancePanel instance = new InstancePanel(skin, template, panel, inserts);
    // The null layout leaves child placement to the explicit bounds each child carries.
    instance.setLayout(null);
    return instance;
  }

  /**
   * Center component horizontally on the screen and place it at about one third from the top
   * @param component
   *          Component to center
   */
  public static void centerOnScreen(Component component) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int x = (screenSize.width - component.getSize().width) / 2;
    // A 1200x900 screen and a 400x300 component give x 400 and y 300/3 + 20 = 220.
    int y = (screenSize.height - component.getSize().height) / 3 + 20;
    component.setLocation(x, y);
  }

  public static void removeEditMenuListeners(Skin skin, InstanceQuery instance) throws ClassCastException {
    Class editMapListenerClass =
        skin.getEditContextMenu(). //
            getMenuListener(instance).getClass();
    JComponent jComp = (JComponent) instance;
    // The listeners are read into a fixed list first, so removing from the component inside the
    // loop does not change what is iterated.
    List<MouseListener> listeners = Arrays.asList(jComp.getMouseListeners());
    for (int i = 0; i < listeners.size(); i++) {
      MouseListener listener = listeners.get(i);
      // Every listener of exactly that class is removed, not just the first match; subclasses are
      // kept.
      if (listener.getClass().equals(editMapListenerClass))
        jComp.removeMouseListener(listener);
    }
  }

  /**
   * id must not be null. LEVEL_MIN reads "id.width.min", LEVEL_MAX reads "id.width.max", and any
   * other modifier reads "id.width"; height works the same way. A non-positive result, from the
   * skin or the default, throws.
   */
  public static final Dimension findDimension(Skin skin, String id, int modifier, int defaultWidth, int defaultHeight)
      throws IllegalArgumentException {
    // Null id throws NullPointerException, not the declared IllegalArgumentException.
    if (null == id)
      throw new NullPointerException("Base id");
    String pskey;
    if (SkinDescriptor.LEVEL_MIN == modifier)
      pskey = ".min";
    else if (SkinDescriptor.LEVEL_MAX == modifier)
      pskey = ".max";
    else
      pskey = "";

    int width =
        skin.findIntegerTableEntry(new StringBuffer().append(id).append(".width").append(pskey).toString(),
            defaultWidth);
    int height =
        skin.findIntegerTableEntry(new StringBuffer().append(id).append(".height").append(pskey).toString(),
            defaultHeight);

    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException("Empty dimension for id "
          + id + ": " + width + "x" + height);
    return new Dimension(width, height);
  }

  public static final Dimension findDimension(Skin skin, String id, int modifier, Dimension defaultValue) {
    // The Dimension's double sizes are truncated to int before the lookup.
    return findDimension(skin, id, modifier, (int) defaultValue.getWidth(), (int) defaultValue.getHeight());
  }

  public static final Dimension findDimension(Skin skin, String id, int defaultWidth, int defaultHeight)
      throws IllegalArgumentException {
    // Modifier 0 matches neither LEVEL_MIN nor LEVEL_MAX, so the plain "id.width" and "id.height"
    // keys are read.
    return findDimension(skin, id, 0, defaultWidth, defaultHeight);
  }

}
