/*
 * Tracks a selection rectangle whose first corner is set by setOrigin and whose opposite corner is
 * set by setCorner. When its flag is on, paintLayer draws the outline in XOR mode. The DoubleRect
 * object is the lock shared by the corner setters and by painting, so a paint never sees a
 * half-updated point. destroy disposes the child view and drops every reference.
 */
package qnext.external.services.sphoto.common.gui;

import java.awt.Color;
import java.awt.Graphics;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;

@SuppressWarnings({"FieldAccessNotGuarded", "SynchronizationOnLocalVariableOrMethodParameter"})
public class RectangleSelection implements PaintableView, Disposable {
  //===========================================================
  protected DoubleRect rectangle;
  private boolean selected;
  private PaintableView listener;
  private Color rectColor;

  //===========================================================
  public RectangleSelection() {
    rectangle = new DoubleRect();
    rectColor = new Color(255, 255, 255);
  }

  //===========================================================
  public boolean isActive() {
    return selected;
  }

  public void setPaused(boolean paused) {
    // The flag written here is the one isActive returns and paintLayer checks, so passing true
    // turns drawing on.
    selected = paused;
  }

  //===========================================================
  public DoubleRect getRectangle() {
    return rectangle;
  }

  //===========================================================
  public void paintLayer(Graphics g) {
    if (true == selected) {
      // The lock matches setOrigin and setCorner, so the four values are read from one consistent
      // pair of corners.
      synchronized (rectangle) {
        int x = (int) Math.round(rectangle.getMinX());
        int y = (int) Math.round(rectangle.getMinY());
        int width = (int) Math.round(rectangle.getWidth());
        int height = (int) Math.round(rectangle.getHeight());

        // In XOR mode, drawing the same outline a second time with the same color restores the
        // pixels underneath, which lets the outline be erased by drawing it again.
        g.setXORMode(rectColor);
        g.drawRect(x, y, width, height);
      }
    }
  }

  //===========================================================
  public void setChild(PaintableView listener) {
    this.listener = listener;
  }

  //===========================================================
  public void setOrigin(final double x, final double y) {
    synchronized (rectangle) {
      rectangle.setP1(x, y);
    }
  }

  public void setCorner(final double x, final double y) {
    synchronized (rectangle) {
      rectangle.setP2(x, y);
    }
  }

  @Override
  public void destroy() {
    Disposer.dispose(listener);
    listener = null;
    // After destroy the rectangle is null, so setOrigin, setCorner and a paint with the flag on
    // must not be called again, because synchronizing on null throws NullPointerException.
    rectangle = null;
    rectColor = null;
  }
}
