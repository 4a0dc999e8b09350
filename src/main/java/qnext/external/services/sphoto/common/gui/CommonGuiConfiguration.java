/*
 * Holds two ResizeableGuiConfiguration objects, one for the slideshow and one for the general GUI,
 * together with fixed sizes for the progress bar window and for the smallest service area. The
 * constructor gives each field its own fresh instance, and the setters can replace either one.
 * clone copies both objects so that the copy and the original can be changed separately.
 */
package qnext.external.services.sphoto.common.gui;

import qnext.external.services.common.gui.skin.ResizeableGuiConfiguration;
import qnext.external.services.common.gui.skin.SkinConfiguration;

@SuppressWarnings({"FieldAccessNotGuarded", "SynchronizationOnLocalVariableOrMethodParameter"})
public abstract class CommonGuiConfiguration implements SkinConfiguration {
  //====================================================================================================================
  public static final int PROGRESS_BAR_WINDOW_WIDTH = 330;
  public static final int PROGRESS_BAR_WINDOW_HEIGHT = 100;
  // The smallest service area is 300 pixels wide and 250 pixels high.
  public static final java.awt.Dimension SERVICE_MIN_SIZE = new java.awt.Dimension(300, 250);

  //====================================================================================================================
  private ResizeableGuiConfiguration slideshowGuiConfiguration;
  private ResizeableGuiConfiguration guiConfiguration;

  //==================================================================================================================
  public CommonGuiConfiguration() {
    // Each field starts as its own new instance, so the getters return a non-null value unless a
    // setter has since stored null.
    slideshowGuiConfiguration = new ResizeableGuiConfiguration();
    guiConfiguration = new ResizeableGuiConfiguration();
  }

  //==================================================================================================================
  public ResizeableGuiConfiguration getSlideshowGuiConfiguration() {
    return slideshowGuiConfiguration;
  }

  // The setter keeps the caller's reference without copying it, so later changes the caller makes
  // to that object show through this getter.
  public void setSlideshowGuiConfiguration(final ResizeableGuiConfiguration slideshowGuiConfiguration) {
    this.slideshowGuiConfiguration = slideshowGuiConfiguration;
  }

  public ResizeableGuiConfiguration getGuiConfiguration() {
    return guiConfiguration;
  }

  public void setGuiConfiguration(final ResizeableGuiConfiguration guiConfiguration) {
    this.guiConfiguration = guiConfiguration;
  }

  //==================================================================
  public Object clone() throws CloneNotSupportedException {
    // The clone gets its own copies of the two ResizeableGuiConfiguration objects, so a change
    // made through either copy does not show in the other.
    final CommonGuiConfiguration copy = (CommonGuiConfiguration) super.clone();
    // The checks are needed because either setter may have stored null; in that case the copy
    // keeps the null reference it got from super.clone.
    if (slideshowGuiConfiguration != null) {
      copy.slideshowGuiConfiguration = (ResizeableGuiConfiguration) slideshowGuiConfiguration.clone();
    }
    if (guiConfiguration != null) {
      copy.guiConfiguration = (ResizeableGuiConfiguration) guiConfiguration.clone();
    }
    return copy;

  }
}
