/*
 * A panel that paints a background image stretched over its whole area, then draws a toolbar strip
 * and a taskbar strip on top. The constructor registers the three images with a MediaTracker under
 * separate IDs and starts loading them, and paint waits for each image before drawing it. The
 * strips appear only after setToolbarPanel and setTaskbarPanel supply panels, whose preferred
 * heights set the strip sizes. The panel asks for zero preferred height and takes its size from
 * the surrounding layout.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

import qnext.external.services.qnextmypc.wwwroot.applet.Log;

/**
 * Paints the background image on the side panel
 */
public class SidePanel extends Panel {

   private final Image background;
   private final Image toolbarBackground;
   private final Image taskbarBackground;
   private final MediaTracker tracker;

   /**
    * One tracker ID per image, so each image's load can be waited on and checked separately.
    */
   private final static int blueImageId = 1;
   private final static int toolbarImageId = 2;
   private final static int taskbarImageId = 3;

   private Panel toolbarPanel;
   private Panel taskbarPanel;

   public SidePanel(ButtonFactory buttonFactory) {
      background = buttonFactory.loadImage("BlueBackground");
      toolbarBackground = buttonFactory.loadImage("BackgroundToolbar");
      taskbarBackground = buttonFactory.loadImage("BackgroundTaskbar");

      tracker = new MediaTracker(this);
      tracker.addImage(background, blueImageId);
      // checkID with true starts loading each image at construction.
      tracker.checkID(1, true);

      tracker.addImage(toolbarBackground, toolbarImageId);
      tracker.checkID(toolbarImageId, true);

      tracker.addImage(taskbarBackground, taskbarImageId);
      tracker.checkID(taskbarImageId, true);
   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      // With no background image nothing is painted, including both strips.
      if (null != background) {
         try {
            if (!tracker.checkID(blueImageId)) {
               tracker.waitForID(blueImageId);
            }
            if (!tracker.isErrorID(blueImageId)) {
               g.drawImage(background, 0, 0, getSize().width, getSize().height, null);
            }
            if (null != toolbarBackground) {
               if (null != toolbarPanel) {
                  if (!tracker.checkID(toolbarImageId)) {
                     tracker.waitForID(toolbarImageId);
                  }
                  if (!tracker.isErrorID(toolbarImageId)) {
                     // The toolbar strip spans the full width from y 0 to the toolbar's preferred
                     // height. For example, a 34-pixel toolbar gives a strip over 0 to 34.
                     g.drawImage(toolbarBackground, 0, 0, getSize().width,
                             toolbarPanel.getPreferredSize().height, null);
                  }
               }
            }

            if (null != taskbarBackground) {
               if (null != taskbarPanel) {
                  if (!tracker.checkID(taskbarImageId)) {
                     tracker.waitForID(taskbarImageId);
                  }
                  if (!tracker.isErrorID(taskbarImageId)) {
                     // The taskbar strip starts where the toolbar strip ends, so the toolbar panel
                     // must be set whenever the taskbar panel is.
                     g.drawImage(taskbarBackground, 0,
                             toolbarPanel.getPreferredSize().height,
                             getSize().width,
                             taskbarPanel.getPreferredSize().height, null);
                  }
               }
            }
         } catch (InterruptedException e1) {
            // An interrupted wait is logged, and any strips not yet drawn are skipped.
            Log.printError(e1);
         }
      }
   }

   public Dimension getPreferredSize() {
      // The panel keeps its current width but requests no height, so the layout alone decides its
      // height.
      return new Dimension(getSize().width, 0);
   }

   public void setToolbarPanel(Panel toolbar) {
      this.toolbarPanel = toolbar;
   }

   public void setTaskbarPanel(Panel taskbar) {
      this.taskbarPanel = taskbar;
   }
}
