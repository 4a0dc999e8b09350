/*
 * Mutable x and y pair that the engine uses for group, capture and ko points. It keeps Object's
 * equality, so list lookups by coordinates must read getX and getY.
 */
package qnext.external.services.games.go.model;

public class BoardPoint
{
   private int x, y;

   public BoardPoint(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public BoardPoint()
   {
      x = 0;
      y = 0;
   }

   public int getX()
   {
      return x;
   }

   public int getY()
   {
      return y;
   }

   public void setX(int i)
   {
      x = i;
   }

   public void setY(int i)
   {
      y = i;
   }

   @Override
   public String toString()
   {
      return "X: " + x + " Y: " + y;
   }
} // end class BoardPoint
