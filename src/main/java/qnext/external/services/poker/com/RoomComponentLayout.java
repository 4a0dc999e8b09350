/*
 * Places the 320 children of a room container by index. Most children carry "x,y,w,h" in their
 * name and go to those numbers scaled by the inner width over 673. A set of fixed-size pieces is
 * anchored to a 76 pixel bar at the bottom, split into an 85 pixel left part, a stretching middle
 * and a 206 pixel right part, and the last child covers the whole inner area. All placement runs
 * from invalidateLayout behind a re-entry guard.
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
import java.util.StringTokenizer;

public class RoomComponentLayout implements LayoutManager2, Serializable {
  int horizontalGap;
  int verticalGap;
  Hashtable componentConstraints;
  private static final long serialVersionUID = 200L;

  public RoomComponentLayout() {
  }

  public RoomComponentLayout(int horizontalGap, int verticalGap) {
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

  /**
   * Moving a child invalidates the container again while it is being placed; that inner call
   * has nothing left to do, and returns, instead of nesting once per moved child.
   */
  private boolean placing;

  @Override
  public void invalidateLayout(Container target) {
    if (placing) {
      return;
    }
    placing = true;
    // The finally clears the flag even when place throws, for instance on a name whose numbers do
    // not parse, so later invalidations still lay out.
    try {
      place(target);
    } finally {
      placing = false;
    }
  }

  private void place(Container target) {
    int spy = 0, spox = 0;
    Insets spninsets = target.getInsets();
    int spncom = target.getComponentCount();
    Dimension spdim = target.getSize();
    spdim.width -= spninsets.left + spninsets.right;
    spdim.height -= spninsets.top + spninsets.bottom;

    // Every index below is fixed, so the container must hold exactly 320 children; any other count
    // leaves all of them untouched. Index 0 is not positioned here.
    if (spncom != 320) {
      return;
    }

    // Scale relative to a 673 pixel wide room
    double spfScale = spdim.width / 673D;

    // The width is an integer, so this only skips inner widths of zero or less.
    if (spfScale < 0.001D) {
      return;
    }

    // Top of the 76 pixel high bottom bar
    int spy_fb = spninsets.top + spdim.height - 76;
    int spy_sp = spninsets.top + spdim.height - 76;
    int spy_tb = spninsets.top + spdim.height - 76;

    // Components whose name holds "x,y,w,h" are placed scaled
    setScaledBounds(target.getComponent(1), spfScale);

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 2), spfScale);
    }

    for (int i = 0; i < 64; i++) {
      setScaledBounds(target.getComponent(i + 10), spfScale);
    }

    for (int i = 0; i < 2; i++) {
      setScaledBounds(target.getComponent(i + 74), spfScale);
    }

    setScaledBounds(target.getComponent(76), spfScale);

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 77), spfScale);
    }

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 85), spfScale);
    }

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 93), spfScale);
    }

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 101), spfScale);
    }

    for (int i = 0; i < 32; i++) {
      setScaledBounds(target.getComponent(i + 109), spfScale);
    }

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 141), spfScale);
    }

    for (int i = 0; i < 128; i++) {
      setScaledBounds(target.getComponent(i + 149), spfScale);
    }

    // Children 277 and 278 take a scaled position and width but a fixed 24 pixel height, one
    // stacked above the other: at scale 1 both start at x 193, at y 83 and 107, 289 wide. Like
    // setScaledBounds, these positions do not add the insets.
    int spxf = (int) (193D * spfScale);
    int spyf = (int) (83D * spfScale);
    int spwf = (int) (289D * spfScale);
    Component spcom = target.getComponent(277);
    spcom.setLocation(spxf, spyf);
    spcom.setSize(spwf, 24);
    spcom = target.getComponent(278);
    spcom.setLocation(spxf, spyf + 24);
    spcom.setSize(spwf, 24);

    setScaledBounds(target.getComponent(279), spfScale);

    for (int i = 0; i < 5; i++) {
      setScaledBounds(target.getComponent(i + 280), spfScale);
    }
    for (int i = 0; i < 5; i++) {
      setScaledBounds(target.getComponent(i + 285), spfScale);
    }

    // Bottom bar, left part
    spcom = target.getComponent(290);
    spcom.setLocation(spninsets.left + 7, spy_fb + 37);
    spcom.setSize(66, 15);

    spcom = target.getComponent(291);
    spcom.setLocation(spninsets.left + 7, spy_fb + 56);
    spcom.setSize(66, 15);

    // Two rows of three buttons
    for (int i2 = 0; i2 < 2; i2++) {
      for (int j2 = 0; j2 < 3; j2++) {
        spcom = target.getComponent(i2 * 3 + j2 + 292);
        spcom.setLocation(spninsets.left + 80 + 96 * j2, spy_fb + 29 + 23 * i2);
        spcom.setSize(95, 23);
      }

    }

    for (int k1 = 0; k1 < 3; k1++) {
      spcom = target.getComponent(k1 + 298);
      spcom.setLocation(spninsets.left + 80 + 96 * k1, spy_fb + 39);
      spcom.setSize(95, 30);
    }

    spcom = target.getComponent(301);
    spcom.setLocation(spninsets.left + 23, spy_fb + 13);
    spcom.setSize(60, 20);
    spcom = target.getComponent(302);
    String spstr = spcom.getName();
    // Only the first number of the name is used, as the width; with no name the child keeps its
    // previous bounds.
    if (spstr != null) {
      // Width is the first number of the name
      StringTokenizer sptok = new StringTokenizer(spstr, ",");
      int spw = (Integer.valueOf(sptok.nextToken())).intValue();
      spcom.setLocation(spninsets.left + 13, spy_fb + 13);
      spcom.setSize(spw, 16);
    }

    // Bottom bar, right part (206 pixels wide)
    spcom = target.getComponent(303);
    // The right part starts 206 pixels before the inner right edge: with no insets and width 673
    // that is x 467, so child 303 sits at 485.
    spcom.setLocation((spninsets.left + spdim.width - 206) + 18, spy_sp + 6);
    spcom.setSize(186, 68);

    spcom = target.getComponent(304);
    // Children 304 and 305 sit side by side, 15 pixels above the top of the bar.
    spcom.setLocation((spninsets.left + spdim.width - 206) + 14, spy_tb - 15);
    spcom.setSize(95, 20);

    spcom = target.getComponent(305);
    spcom.setLocation((spninsets.left + spdim.width - 206) + 95 + 14, spy_tb - 15);
    spcom.setSize(95, 20);

    spcom = target.getComponent(306);
    // These two start 7 pixels left of the right part, straddling its left edge.
    spcom.setLocation((spninsets.left + spdim.width - 206 - 7), spy_tb + 37);
    spcom.setSize(18, 16);

    spcom = target.getComponent(307);
    spcom.setLocation((spninsets.left + spdim.width - 206 - 7), spy_tb + 56);
    spcom.setSize(18, 16);

    // Bottom bar panels
    spcom = target.getComponent(308);
    spcom.setLocation(spninsets.left, spy_tb);
    spcom.setSize(85, 76);

    spcom = target.getComponent(309);
    spcom.setLocation(spninsets.left + 85, spy_sp);
    // The middle panel takes what the fixed parts leave: 673 - 85 - 206 = 382 at width 673, and a
    // negative width below 291.
    spcom.setSize(spdim.width - 85 - 206, 76);

    spcom = target.getComponent(310);
    spcom.setLocation(spninsets.left + spdim.width - 206, spy_sp);
    spcom.setSize(206, 76);

    for (int i = 0; i < 8; i++) {
      setScaledBounds(target.getComponent(i + 311), spfScale);
    }

    // Layout background
    spcom = target.getComponent(319);
    spcom.setLocation(spninsets.left, spninsets.top);
    spcom.setSize(spdim.width, spdim.height);
  }

  /**
   * Each of the four comma-separated numbers is multiplied by scale and truncated toward zero. A
   * child with no name is left alone; fewer than four numbers throws NoSuchElementException, and a
   * non-number throws NumberFormatException.
   */
  public void setScaledBounds(Component component, double scale) {
    String spstr = component.getName();
    if (spstr == null) {
      return;
    }
    StringTokenizer sptok = new StringTokenizer(spstr, ",");
    int spx = (int) ((Integer.valueOf(sptok.nextToken())).intValue() * scale);
    int spy = (int) ((Integer.valueOf(sptok.nextToken())).intValue() * scale);
    int spw = (int) ((Integer.valueOf(sptok.nextToken())).intValue() * scale);
    int sph = (int) ((Integer.valueOf(sptok.nextToken())).intValue() * scale);
    component.setLocation(spx, spy);
    component.setSize(spw, sph);
  }
}
