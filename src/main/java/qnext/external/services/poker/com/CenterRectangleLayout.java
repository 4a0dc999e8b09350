/*
 * Sizes and centres the only child of a container so it keeps a fixed width-to-height ratio,
 * filling whichever inner dimension runs out first and leaving equal bands on the other axis. The
 * placement runs in invalidateLayout, which reads the container's current size and insets on every
 * call.
 */
package qnext.external.services.poker.com;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

public class CenterRectangleLayout implements LayoutManager2, Serializable {
  int horizontalGap;
  int verticalGap;
  Hashtable componentConstraints;
  private static final long serialVersionUID = 200L;

  public CenterRectangleLayout() {
  }

  public CenterRectangleLayout(int horizontalGap, int verticalGap) {
  }

  public int getVerticalGap() {
    return 0;
  }

  public void setHorizontalGap(int horizontalGap) {
  }

  public int getHorizontalGap() {
    return 0;
  }

  public void setVerticalGap(int verticalGap) {
  }

  public String toString() {
    return null;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    return null;
  }

  @Override
  public Dimension minimumLayoutSize(Container target) {
    return null;
  }

  @Override
  public void layoutContainer(Container parent) {
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return null;
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0;
  }

  Rectangle getComponentBounds(Component component, boolean isPreferred) {
    return null;
  }

  Dimension getContainerSize(Container target, boolean isPreferred) {
    return null;
  }

  @Override
  public void invalidateLayout(Container target) {
    int x = 0, y = 0;

    // Get container insets
    Insets insets = target.getInsets();

    int cont_ncomps = target.getComponentCount();
    // Any count other than exactly one child, an empty container included, leaves every child
    // where it is.
    if (cont_ncomps != 1) {
      return;
    }

    // Choose size which preserves aspect ratio
    Dimension cont_dim = target.getSize();
    // Insets are taken off so the ratio test and centring use the inner area; the left and top
    // insets are added back when the child is moved.
    cont_dim.width -= insets.left + insets.right;
    cont_dim.height -= insets.top + insets.bottom;

    double dRatio = 1.3678861788617886;
    int width;
    int height;
    // The ratio is read as width over height. With a 300 by 200 inner area, 1.5 exceeds it, so the
    // height-bound branch keeps height 200, sets width to (int)(200 * ratio) = 273 and x to (300 -
    // 273) / 2 = 13. A zero inner height with a non-negative width makes the quotient infinite or
    // NaN, so the test fails and the child gets a 0 by 0 size.
    if ((dRatio > ((double) cont_dim.width / (double) cont_dim.height))) {
      // Width-bound
      width = cont_dim.width;
      // For a 200 by 200 inner area, 1.0 is below the ratio, so width stays 200, height =
      // (int)(200 / ratio) = 146 and y = (200 - 146) / 2 = 27.
      height = (int) ((double) (cont_dim.width) / dRatio);

      x = 0;
      y = (cont_dim.height - height) / 2;
    } else {
      // Height-bound
      height = cont_dim.height;
      width = (int) ((double) (cont_dim.height) * dRatio);

      x = (cont_dim.width - width) / 2;
      y = 0;
    }

    // Center the single child
    Component photoComponent = target.getComponent(0);
    photoComponent.setLocation(x + insets.left, y + insets.top);
    photoComponent.setSize(width, height);
    // The child's name is overwritten with "M" on every pass, replacing whatever name it had.
    photoComponent.setName("M");
  }
}
