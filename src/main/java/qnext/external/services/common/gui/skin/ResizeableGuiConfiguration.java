package qnext.external.services.common.gui.skin;

import java.awt.Dimension;
import java.awt.Point;

/**
 * The size, place and maximized state of a window that the user can resize; no size until the
 * window was shown.
 */
public class ResizeableGuiConfiguration implements Cloneable
{
   private Dimension size;
   private Point location;
   private boolean maximized;

   public Dimension getSize()
   {
      return size;
   }

   public void setSize(Dimension size)
   {
      this.size = size;
   }

   public Point getLocation()
   {
      return location;
   }

   public void setLocation(Point location)
   {
      this.location = location;
   }

   public boolean isMaximized()
   {
      return maximized;
   }

   public void setMaximized(boolean maximized)
   {
      this.maximized = maximized;
   }

   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
