package qnext.external.services.sphoto.sharer.gui;

import com.zalrelix.skin.InstanceImage;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * Binds skin component events to functionality in the photo browse view.
 */
public class ComponentEventBinder implements Disposable {

  private InstanceImage image;

  public AbstractPhotoView panel;
  private InstanceImage inactiveIcon;
  private InstanceImage activeIcon;
  private boolean selected;
  private PhotoBrowseView controller;

  private FocusListener focusListener;
  private Collection focusTargets;
  private MouseListener mouseListener;
  private Collection mouseTargets;

  /** 0 = not disposed, 1 = disposing */
  private int disposeState = 0;

  /**
   * Public constructor.
   * 
   * @param panel view this binder links with events
   * @param selector select/deselect binding
   */
  public ComponentEventBinder(AbstractPhotoView panel,
      InstanceImage selector) {
    // A failure in init is printed and swallowed. The binder is still constructed, possibly with
    // no controller or icons.
    this.panel = panel;
    this.image = selector;
    // do init;
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Actual initialization method.
   */
  public void init() throws Exception {
    // The skin must be a PhotoBrowseView; otherwise the cast throws and the constructor catches
    // it.
    controller = (PhotoBrowseView)panel.getSkinRef().getSkin();
    activeIcon = controller.getActiveBackgroundImage();
    inactiveIcon = controller.getInactiveBackgroundImage();

    bindMouse(image);
  }

  /**
   * Adds a event listener to honour single click select.
   * @param component component to bind mouse events to
   */
  public void bindMouse(Component component) {
    // A null component is ignored.
    if (null == component)
      return;
    // A single listener is created lazily and shared by all bound components. Its target list is
    // created at the same time.
    if (null == mouseListener) {
      mouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          panel.getCurrentView().onScrollChanged();
        }
      };
      mouseTargets = new LinkedList();
    }
    mouseTargets.add(component);
    component.addMouseListener(mouseListener);
  }

  /**
   * Adds an event listener to this synchro binder for focus related events.
   * @param component component to bind focus events to
   */
  public void bindFocus(Component component) {

    // A single listener is shared across components, as with bindMouse.
    if (null == focusListener) {
      focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
          panel.setFocused(true);
          panel.onFocusGained();
        }

        public void focusLost(FocusEvent e) {
          // focus moving into the thumbnail view keeps the panel focused
          if (e.getOppositeComponent() != panel.getThumbnailPanel().thumbnailView)
            panel.setFocused(false);
        }
      };
      focusTargets = new LinkedList();
    }

    focusTargets.add(component);
    component.addFocusListener(focusListener);
  }

  /**
   * Perform a selection if necessary and change the icon.
   * @param value true if this target is being selected
   */
  public void setSelected(boolean value) {
    // Skips the icon swap and repaint when the state does not change.
    if (selected == value)
      return;
    if (null != image) {
      if (true == value) {
        image.getIcon().setImage(activeIcon.getIcon().getImage());
      } else {
        image.getIcon().setImage(inactiveIcon.getIcon().getImage());
      }
      image.repaint();
    }
    selected = value;
  }

  /**
   * Clean up this instance
   */
  public void destroy() {

    // The first call sets disposeState to 1. Any later call returns before touching listeners.
    if (0 == disposeState) {
      synchronized (this) {
        if (0 == disposeState)
          disposeState = 1;
      }
    } else if (1 == disposeState) {
      return;
    }

    /* clean up all listeners */
    if (null != focusTargets) {
      for (Iterator iter = focusTargets.iterator(); true == iter.hasNext();) {
        Component comp = (Component)iter.next();
        comp.removeFocusListener(focusListener);
      }
    }

    // Removes the shared listener from every component it was added to. The target lists
    // themselves are kept.
    if (null != mouseTargets) {
      for (Iterator iter = mouseTargets.iterator(); true == iter.hasNext();) {
        Component comp = (Component)iter.next();
        comp.removeMouseListener(mouseListener);
      }
    }
  }
}
