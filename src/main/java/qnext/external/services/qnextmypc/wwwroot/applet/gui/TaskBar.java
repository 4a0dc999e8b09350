/*
 * Builds a horizontal taskbar with a scroll area and, beside it, a panel with two arrow buttons.
 * The scroll area has no scrollbars and holds a strip of fixed-size application buttons, and the
 * arrows move its scroll position. When an application button is clicked, its action command is
 * parsed back into the application ID and passed to the listener; a button that ends up toggled
 * first untoggles the others in the strip. One background image is loaded through the factory and
 * tracked by a MediaTracker, and the inner panels read it, and each other's sizes, through their
 * outer reference. Collapsing the bar hides both child panels and reports a preferred height of 8
 * instead of barHeight.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import qnext.external.services.qnextmypc.wwwroot.applet.Log;
import qnext.external.services.qnextmypc.wwwroot.applet.data.AppStyle;

/**
 * Taskbar panel holding a scrollable strip of application buttons
 * with left and right scroll arrows.
 */
public class TaskBar extends Panel implements ActionListener
{
   /**
    * Constants
    */
   private static final int buttonWidth = 110;
   private static final int buttonHeight = 20;
   private static final int gap = 4;
   private static final int imageId = 1;
   /**
    * An arrow click moves the view by 110 + 4 = 114 pixels, one button plus the gap after it.
    */
   private final int scrollStep = buttonWidth + gap;
   private static final int arrowHeight = 17;
   private static final int arrowWidth = 23;
   private static final int arrowX = 5;
   /**
    * A label longer than 13 characters is cut to 13 characters plus "...", so a 20-character label
    * is shown as 16 characters.
    */
   private static final int maxLabelLength = 13;
   /**
    * Used as the expanded bar's height and as the preferred height of the arrow panel and the
    * scroll area.
    */
   static final int barHeight = 26;

   /**
    * Class instance variables
    */
   private final ScrollPane scrollPane = new ScrollArea(this);
   private final Panel buttonPanel = new ButtonStrip(this);
   private final Panel arrowPanel = new ArrowPanel(this);  // contains arrows
   private final AppSelectListener handler;
   private final ImageButton leftArrow;
   private final ImageButton rightArrow;
   private Image background;
   private final MediaTracker mediaTracker;
   // The default image Id of this Panel
   private static final int defaultImageId = imageId;
   private boolean expanded = true;
   private final ButtonFactory factory;

   /**
    * Creates the taskbar, loading its background image and arrow buttons
    * from the given factory.
    */
   public TaskBar(ButtonFactory factory, AppSelectListener handler)
   {
      this.handler = handler;
      this.factory = factory;
      background = factory.loadImage("TaskbarBackground");

      // media tracker will load the image into the panel
      mediaTracker = new MediaTracker(this);
      // The same imageId is used by ButtonStrip.paint, which waits on it before drawing.
      mediaTracker.addImage(background, imageId);
      // Passing true starts loading the image now rather than at the first paint.
      mediaTracker.checkID(imageId, true);

      leftArrow = factory.createButton("LeftArrow");
      leftArrow.addActionListener(this);
      leftArrow.setBounds(arrowX, gap,  arrowWidth, arrowHeight);

      rightArrow = factory.createButton("RightArrow");
      rightArrow.addActionListener(this);
      // Puts the right arrow just right of the left one with the same size, so at x = 5 + 23 = 28
      // if the left arrow keeps its 23x17 bounds.
      rightArrow.setBounds(leftArrow.getBounds().x + leftArrow.getSize().width, leftArrow.getBounds().y, leftArrow.getSize().width, 
                            leftArrow.getSize().height);

      // A left-aligned flow with no gaps places the scroll area and the arrow panel side by side.
      this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      this.setFont(AppStyle.SMALL_FONT);

      buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, gap, 1));
      scrollPane.add(buttonPanel);
      this.add(scrollPane);

      // With no layout manager, the setBounds positions given to the arrows stay as set.
      arrowPanel.setLayout(null);
      arrowPanel.add(leftArrow);
      arrowPanel.add(rightArrow);
      this.add(arrowPanel);
   }

   /**
    * Handle arrow and application button actions.
    */
   public void actionPerformed(ActionEvent ie)
   {
      Object source = ie.getSource();

      if (source == leftArrow)
      {
         // scroll left
         Point pt = scrollPane.getScrollPosition();
         // ScrollPane.setScrollPosition keeps the position within the legal range, so scrolling
         // past either end stops at that end.
         pt.translate(-scrollStep, 0);
         scrollPane.setScrollPosition(pt);
      }
      else if (source == rightArrow)
      {
         // scroll right
         Point pt = scrollPane.getScrollPosition();
         pt.translate(scrollStep, 0);
         scrollPane.setScrollPosition(pt);
      }
      else
      {
         // Only a single application can be selected at a time, so deselected
         // all other buttons when a new button is selected.
         if(source instanceof ImageButton)
         {
            ImageButton button = (ImageButton)source;
            // Only a click that leaves the button toggled affects the others; untoggling a button
            // leaves the rest unchanged.
            if ( button.isToggled() )
            {
               deselectOthers(button);
            }
         }

         // Fire the click event to an instance of the interface
         long appId = Long.parseLong(ie.getActionCommand()); 
         // The action command is the decimal ID that addButton stored on the button.
         handler.onAppSelected(appId);
      }
   }

   private void deselectOthers(ImageButton selected)
   {
      Component[] comps = buttonPanel.getComponents();
      for (int i = 0; i < comps.length; i++)
      {
         if (comps[i] instanceof ImageButton)
         {
            // The comparison is by identity, so only the clicked button keeps its state.
            if (comps[i] != selected)
            {
               ImageButton b = (ImageButton)comps[i];
               b.setToggled(false);
            }
         }
      }
   }

   /**
    * Create and add a new applet button to the strip.
    */
   public boolean addButton(long id, String msg)
   {
      // Truncate longer labels.
      if (msg.length() > maxLabelLength)
      {
         msg = msg.substring(0, maxLabelLength) + "...";
      }

      ImageButton btn = factory.createSizedButton("AppButton", msg,
                                                  buttonWidth, buttonHeight);
      // The ID is stored as a decimal string; findButton and actionPerformed parse it back with
      // Long.parseLong.
      btn.setActionCommand("" + id);
      btn.addActionListener(this);
      buttonPanel.add(btn);
      // Validation lets the sizes be computed again, so the arrow panel can take space once the
      // strip is wider than the scroll area.
      revalidateAll();
      return true;
   }

   /**
    * Validates from the inner panels outward. It needs the taskbar to sit in a container that has
    * a parent of its own.
    */
   private void revalidateAll()
   {
      scrollPane.validate();
      buttonPanel.validate();
      arrowPanel.validate();
      validate();
      getParent().validate();
      
      // Validate the grandparent too so it re-computes its size as the
      // taskbar grows and shrinks.
      getParent().getParent().validate();
   }

   /**
    * Removes a applet button (with the specified id) from 
    * the strip.
    */
   public boolean removeButton(long id)
   {
      // An unknown ID removes nothing, and the method still returns true.
      ImageButton btn = findButton(id);
      if (btn != null)
      {
         buttonPanel.remove(btn);
      }
      
      // Unlike addButton, only this panel is validated.
      TaskBar.super.validate();

      return true;
   }

   /**
    * Takes the first button whose parsed action command equals the ID. Each component in the strip
    * is cast to ImageButton.
    */
   private ImageButton findButton(long id)
   {
      int count = buttonPanel.getComponentCount();
      for (int i = 0; i < count; i++)
      {
         ImageButton btn = (ImageButton)buttonPanel.getComponent(i);
         if (Long.parseLong(btn.getActionCommand()) == id)
            return btn;
      }
      return null;
   }

   /**
    * Set the specified applet button's selected state.
    */
   public void setButtonSelected(long id, boolean flag)
   {
      ImageButton btn = findButton(id);
      if (btn != null)
      {
         btn.setToggled(flag);
         TaskBar.super.validate();
      }
   }

   /**
    * This method paints the children components, then draws
    * this app bar's background.
    */
   public void paint(Graphics g)
   {
      super.paint(g);
      // Drawn after the children, the image covers the whole taskbar area.
      g.drawImage(background, 0, 0, getSize().width, getSize().height, null);
   }

   /**
    * This method returns the preferred size of this taskbar.
    */
   public Dimension getPreferredSize()
   {
      Dimension dim = null;
      // Width follows the current width; only the height changes with the expanded state.
      if(true == expanded)
         dim = new Dimension(getSize().width, barHeight);
      else
         dim = new Dimension(getSize().width, 8);

      return dim;
   }

	/**
	 * Minimum, preferred and maximum are equal, so a layout that respects them keeps the bar at a
	 * fixed height.
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

   /**
    * The new height shows only once the parent lays out again.
    */
   public void setExpanded(boolean flag)
   {
      scrollPane.setVisible(flag);
      arrowPanel.setVisible(flag);
      expanded = flag;
   }

   public boolean isExpanded()
   {
      return expanded;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   /// Inner classes
   ///////////////////////////////////////////////////////////////////////////

   // ButtonStrip paints the taskbar background image.

   private static class ButtonStrip extends Panel
   {
      private final TaskBar outer;

      private ButtonStrip(TaskBar outer)
      {
         this.outer = outer;
      }

      public void paint(Graphics g)
      {
         super.paint(g);

         if (null != outer.background)
         {
            try
            {
               // If loading has not finished, paint blocks until it has, and it skips the draw if
               // loading failed.
               if (!outer.mediaTracker.checkID(imageId))
               {
                  // wait until the image is completely loaded
                  outer.mediaTracker.waitForID(imageId);
               }

               if (!outer.mediaTracker.isErrorID(imageId))
               {
                  // drawing the image
                  g.drawImage(outer.background, 0, 0, getSize().width, getSize().height, null);
               }
            }
            catch (InterruptedException ie)
            {
               // An interrupted wait is logged, and the image is not drawn.
               Log.printError(ie);
            }
         }
      }
   }

   private static class ArrowPanel extends Panel
   {
      private final TaskBar outer;

      private ArrowPanel(TaskBar outer)
      {
         this.outer = outer;
      }

      public void paint(Graphics g)
      {
         super.paint(g);
         g.drawImage(outer.background, 0, 0, getSize().width, getSize().height, null);
      }

      public Dimension getPreferredSize()
      {
          Dimension dim = new Dimension(0,0);
          // The arrows take space only while the strip is at least as wide as the scroll area;
          // with 23-pixel arrows that gives 23 + 23 + 10 = 56.
          if (outer.buttonPanel.getSize().width >= outer.scrollPane.getSize().width && isVisible())
          {
              dim = new Dimension(outer.leftArrow.getSize().width + outer.rightArrow.getSize().width + 10, barHeight);
          }
          return dim;
      }

      public Dimension getMaximumSize()
      {
         return getPreferredSize();
      }

      public Dimension getMinimumSize()
      {
         return getPreferredSize();
      }
   }

   private static class ScrollArea extends ScrollPane
   {
      private final TaskBar outer;

      public ScrollArea(TaskBar outer) throws HeadlessException
      {
         // With no scrollbars, the arrow buttons are the only way to scroll.
         super(ScrollPane.SCROLLBARS_NEVER);
         this.outer = outer;
      }

      public Dimension getPreferredSize()
      {
         Dimension dim = new Dimension(0,0);
         if (isVisible())
         {
            // Fills what the arrows leave: with a 600-pixel parent and a 56-pixel arrow panel, the
            // width is 544.
            dim = new Dimension ( getParent().getSize().width - outer.arrowPanel.getPreferredSize().width, barHeight);
         }

         return dim;
      }

      public Dimension getMaximumSize()
      {
         return getPreferredSize();
      }

      public Dimension getMinimumSize()
      {
         return getPreferredSize();
      }
   }
}
