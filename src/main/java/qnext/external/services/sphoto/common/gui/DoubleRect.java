/*
 * Stores a rectangle as two corner points in double precision, and the points may be in any order.
 * The min, max, width and height getters sort the coordinates, so width and height are never
 * negative. The delta getters keep the sign. setWidth and setHeight move only the second corner,
 * measured from the first. toRectangle rounds to whole pixels for AWT drawing.
 */
package qnext.external.services.sphoto.common.gui;

import java.awt.Rectangle;

//==============================================================================
public class DoubleRect {
  //===========================================================
  private double x1;
  private double y1;
  private double x2;
  private double y2;

  //===========================================================

  public double getX1() {
    return x1;
  }

  public double getY1() {
    return y1;
  }

  //===========================================================

  public void setP1(final double x, final double y) {
    x1 = x;
    y1 = y;
  }

  public void setP2(final double x, final double y) {
    x2 = x;
    y2 = y;
  }

  //===========================================================

  public double getMinY() {
    // The points can lie in any order. With p1=(10,5) and p2=(4,8), getMinY gives 5 and getMaxY
    // gives 8.
    return Math.min(y1, y2);
  }
  public double getMaxY() {
    return Math.max(y1, y2);
  }

  //===========================================================

  public double getMinX() {
    return Math.min(x1, x2);
  }
  public double getMaxX() {
    return Math.max(x1, x2);
  }

  //===========================================================

  public double getWidth() {
    final double minX = getMinX();
    final double maxX = getMaxX();
    return maxX - minX;
  }

  public double getHeight() {
    final double minY = getMinY();
    final double maxY = getMaxY();
    return maxY - minY;
  }

  //===========================================================

  public double getDeltaX() {
    // Unlike getWidth this keeps the sign. With x1=10 and x2=4 it returns -6, while getWidth
    // returns 6.
    return x2 - x1;
  }

  public double getDeltaY() {
    return y2 - y1;
  }


  //===========================================================

  public void setWidth(final double width) {
    // A negative width puts x2 to the left of x1, and getWidth then still reports the positive
    // size.
    x2 = x1 + width;
  }

  public void setHeight(final double height) {
    y2 = y1 + height;
  }

  //===========================================================

  public double getX2() {
    return x2;
  }

  public double getY2() {
    return y2;
  }

  //===========================================================

  public Rectangle toRectangle() { 
    final Rectangle rect = new Rectangle();

    // The origin and the size are rounded separately, so the right edge can land one pixel off the
    // rounded max. For example, minX 1.4 and maxX 3.8 give x=1 and width=2, so the right edge is 3
    // instead of 4.
    rect.x = (int) Math.round(getMinX());
    rect.y = (int) Math.round(getMinY());
    rect.width = (int) Math.round(getWidth());
    rect.height = (int) Math.round(getHeight());
    return rect;
  }

  //===========================================================
  public void translate(final double dx, final double dy) {
    // Both corners move by the same amount, so the width, the height and the order of the points
    // stay the same.
    x1 += dx;
    y1 += dy;
    x2 += dx;
    y2 += dy;
  }
  //==============================================================================

}
