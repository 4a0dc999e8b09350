package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.ApplicationCallback;

import javax.swing.JComponent;

/**
 * The application callback of a skin screen's frame: it receives the actions of the frame's
 * components, and knows the screen's panel and the node of the frame it belongs to.
 */
public abstract class FrameHelper implements ApplicationCallback {

  /** The node of the frame that this helper serves. */
  protected Marker frameNode;

  /** The panel of the screen, set when the screen has finished loading. */
  protected JComponent panel;

  public void setPanel(JComponent panel) {
    this.panel = panel;
  }

  public Marker getFrameNode() {
    return frameNode;
  }
}
