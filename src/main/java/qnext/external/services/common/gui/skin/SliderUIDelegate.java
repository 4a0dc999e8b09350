package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.SkinSliderUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/*
 *  A custom event delegator for SkinSliderBar.
 */
public class SliderUIDelegate extends BasicSliderUI
{
   /**
    * Does the painting and preferred sizing; the basic UI keeps the event handling.
    */
   private SkinSliderUI skinDelegate;

   public SliderUIDelegate(InstanceSlider slider, SkinSliderUI delegate)
   {
      super(slider);
      skinDelegate = delegate;
   }

   /**
    * Does nothing, so clicks inside the track do not scroll the slider.
    */
   protected void scrollDueToClickInTrack(int direction)
   {
   }

   /**
    * Paint the slider.
    */
   public void paintThumb(Graphics g)
   {
      skinDelegate.paintThumb(g);
   }

   public void paintTrack(Graphics g)
   {
      skinDelegate.paintTrack(g);
   }

   public Dimension getPreferredSize(JComponent c)
   {
      return skinDelegate.getPreferredSize(c);
   }

   /**
    * Installs the basic UI and the skin delegate.
    */
   public void installUI(JComponent c)
   {
      super.installUI(c);
      skinDelegate.installUI(c);
      c.setOpaque(false);

      // Remove every mouse listener except our own track listener.
      MouseListener[] list = slider.getMouseListeners();
      // Runs after super.installUI, which registers the track listener made by
      // createTrackListener. Every other mouse listener on the slider is removed, so presses and
      // drags reach only SkinTrackListener.
      for (int i = 0; i < list.length; i += 1)
      {
         if (false == list[i] instanceof SkinTrackListener)
            slider.removeMouseListener(list[i]);
      }
   }

   public boolean isDragging()
   {
      // Valid only after installUI has created the track listener; before that trackListener is
      // null.
      return ((SkinTrackListener) trackListener).dragging;
   }

   protected TrackListener createTrackListener(JSlider slider)
   {
      return new SkinTrackListener();
   }

   /**
    * This class adds flicker-free slider bars.
    */
   public class SkinTrackListener extends TrackListener
   {
      private boolean dragging = false;

      /**
       * Ends dragging.
       */
      public void mouseReleased(MouseEvent e)
      {
         dragging = false;
         slider.setValueIsAdjusting(false);
      }

      /**
       * (Overridden) Grab the focus for this slider as well.
       */
      public void mousePressed(MouseEvent e)
      {
         if (!slider.isEnabled())
            return;

         currentMouseX = e.getX();
         currentMouseY = e.getY();

         if (slider.isRequestFocusEnabled())
            slider.requestFocus();

         // A press outside the thumb jumps to the clicked value.
         if (false == thumbRect.contains(currentMouseX, currentMouseY))
         {
            int value = (slider.getOrientation() == JSlider.VERTICAL)
               ? valueForYPosition(currentMouseY) : valueForXPosition(currentMouseX);
            slider.setValue(value);
         }

         // Remember where inside the thumb the press happened.
         switch (slider.getOrientation())
         {
         case JSlider.VERTICAL:
            offset = currentMouseY - thumbRect.y;
            break;

         case JSlider.HORIZONTAL:
            offset = currentMouseX - thumbRect.x;
            break;
         }
         dragging = true;
         slider.setValueIsAdjusting(true);
      }

      /**
       * Prevents the slider from scrolling.
       */
      public boolean shouldScroll(int direction)
      {
         return false;
      }

      /**
       * Flicker-Free slider bar.  Slide the thumb independently of the cursor. 
       */
      public void mouseDragged(MouseEvent e)
      {
         if (!slider.isEnabled())
         {
            return;
         }

         currentMouseX = e.getX();
         currentMouseY = e.getY();

         // The cursor position is recorded even when no drag started.
         if (!dragging)
            return;

         slider.setValueIsAdjusting(true);

         if (slider.getOrientation() == JSlider.HORIZONTAL)
         {
            int thumbMiddle = 0;
            int trackLeft = trackRect.x;
            int trackRight = trackRect.x + (trackRect.width - 1);
            // Pixel position of the largest value the thumb can reach. It bounds the right end, or
            // the left end when the slider is drawn inverted.
            int sliderLeft = xPositionForValue(slider.getMaximum() - slider.getExtent());
            
            // The thumb position that keeps the grab offset under the cursor.
            thumbMiddle = e.getX() - offset;
            
            if (drawInverted())
               trackLeft = sliderLeft;
            else
               trackRight = sliderLeft;

            // Compute the new thumb location.
            int middleOfThumb = thumbRect.width / 2;
            // thumbMiddle is the thumb's left edge, clamped so the thumb's centre stays within the
            // track bounds. Example: trackLeft 10, thumb width 11 (half 5), cursor x 6, offset 4
            // gives 2, raised to 5, so the value is taken at x 10.
            thumbMiddle = Math.max(trackLeft-middleOfThumb, thumbMiddle);
            thumbMiddle = Math.min(trackRight-middleOfThumb, thumbMiddle);

            setThumbLocation(thumbMiddle, thumbRect.y);
            int value = valueForXPosition(thumbMiddle + middleOfThumb);
            slider.setValue(value);

         }
         else if (slider.getOrientation() == JSlider.VERTICAL) 
         {
            int thumbMiddle = 0;
            int trackTop = trackRect.y;
            int trackBottom = trackRect.y + (trackRect.height - 1);
            // The largest reachable value lies at sliderTop, which bounds the top end unless the
            // slider is drawn inverted.
            int sliderTop = yPositionForValue(slider.getMaximum() - slider.getExtent());

            // The thumb position that keeps the grab offset under the cursor.
            thumbMiddle = e.getY() - offset;


            if (drawInverted()) 
               trackBottom = sliderTop;
            else
               trackTop = sliderTop;

            // Compute the new thumb location.
            int middleOfThumb = thumbRect.height / 2;
            thumbMiddle = Math.max(trackTop-middleOfThumb, thumbMiddle);
            thumbMiddle = Math.min(trackBottom-middleOfThumb, thumbMiddle);

            setThumbLocation(thumbRect.x, thumbMiddle);
            int value = valueForYPosition(thumbMiddle + middleOfThumb);
            slider.setValue(value);

         }
      }

      /**
       * (Overridden) Ignores mouse movement.
       */
      public void mouseMoved(MouseEvent e)
      {
      }
   }
}
