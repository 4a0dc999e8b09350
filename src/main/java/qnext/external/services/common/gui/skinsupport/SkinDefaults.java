package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

import qnext.external.services.debug.Debug;

/**
 * Default values for LAF, Fonts, and Colors from the skin
 */
public class SkinDefaults {

  /**
   * Set before any skin lookup, so init does its work at most once, even when that call throws.
   * Later calls return whatever values exist by then.
   */
  private static volatile boolean initialized = false;

  /**
   * Fallback values, used until init loads skin values and kept for any lookup that fails.
   */
  private static Font labelFont = SkinConstants.font;
  private static Color selectionColor = Color.BLUE;
  private static Border border = new SkinBorder(new FrameBorder());
  private static Color labelForeground = Color.BLACK;
  private static Color focusColor = Color.BLUE;

  /**
   * Initializes the default values from the skin only once; later calls keep the values already loaded. The skin must
   * not be null on the first call.
   */
  public static final void init(Skin skin) {
    if (initialized)
      return;
    initialized = true;

    if (null == skin)
      throw new NullPointerException("Constant should be initilize with correct skin instance");

    // Each lookup has its own try block, so one failure is logged and leaves the other values
    // loading normally.
    try {
      InstanceLabel label = skin.utility.createTemplateLabel();
      labelFont = label.getFont();
      labelForeground = label.getForeground();
    } catch (Exception e) {
      Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
    }

    try {
      selectionColor = skin.utility.createTemplateTextField().getSelectionColor();
    } catch (Exception e) {
      Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
    }

    try {
      focusColor = skin.getFocusColor();
    } catch (Exception e) {
      Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
    }

    try {
      FrameBorder frameBorder = skin.findBorder("Border.Simple");
      // If the skin has no "Border.Simple", the default frame border stays.
      if (null != frameBorder)
        border = new SkinBorder(frameBorder);
    } catch (Exception e) {
      Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
    }

  }

  public static final Color getSelectionColor(Skin skin) {
    init(skin);
    return selectionColor;
  }

  /**
   * Passes null, so this returns skin values only after init has already run with a skin. As the
   * first call it throws NullPointerException.
   */
  public static final Color getSelectionColor() {
    return getSelectionColor(null);
  }

  public static final Font getLabelFont(Skin skin) {
    init(skin);
    return labelFont;
  }

  public static final Font getLabelFont() {
    return getLabelFont(null);
  }

  public static final Border getBorder(Skin skin) {
    init(skin);
    return border;
  }

  public static final Border getBorder() {
    return getBorder(null);
  }

  public static final Color getLabelForeground(Skin skin) {
    init(skin);
    return labelForeground;
  }

  /**
   * Does not call init, so it returns black until init has run.
   */
  public static final Color getLabelForeground() {
    return labelForeground;
  }

  public static final Color getFocusColor(Skin skin) {
    init(skin);
    return focusColor;
  }

  public static final Color getFocusColor() {
    return getFocusColor(null);
  }

  /** The font and colour of the skin's plain text. */
  public static final ComponentAttributes getTextAttributes() {
    ComponentAttributes attributes = new ComponentAttributes();
    attributes.setFont(labelFont);
    attributes.setForeground(labelForeground);
    return attributes;
  }

  /**
   * Gives a component its bounds as skin expressions (see ComponentBounds), which the skin
   * evaluates each time it lays the component's parent out.
   */
  public static final void setBounds(InstanceQuery component, String x, String y, String width, String height) {
    ComponentBounds bounds = component.getComponentBounds();
    bounds.setX(x);
    bounds.setY(y);
    bounds.setWidth(width);
    bounds.setHeight(height);
    component.getFrameComponent().setSkinBounded(true);
  }

  /** Places a component as setBounds does; a width or height of "0" keeps its preferred size. */
  public static final void layout(InstanceQuery component, String x, String y, String width, String height) {
    setBounds(component, x, y, "0".equals(width) ? "-1" : width, "0".equals(height) ? "-1" : height);
  }

  /** A skin layout that could not be loaded. */
  public static class LoadException extends Exception {
    public LoadException(String message) {
      super(message);
    }
  }
}
