/*
 * A canvas that draws one image at a fixed offset. Painting and size queries first wait on a
 * MediaTracker for the image to finish loading. The preferred size is the image plus the offset on
 * both sides. A clone shares the original's image and tracker.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class ImageCanvas extends Canvas implements Cloneable {
    /**
     * Every image is registered under tracker ID 0.
     */
    private MediaTracker tracker = new MediaTracker(this);

    private Image image;
    int offsetX, offsetY;

    /**
     * Used only by clone. The copy reuses the same tracker and image instead of registering the
     * image again.
     */
    private ImageCanvas(ImageCanvas other) {
        this.tracker = other.tracker;
        this.image = other.image;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
    }

    public ImageCanvas(Image image, int offsetX, int offsetY) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // A null image is not registered, and getPreferredSize then returns a zero size.
        if (image != null) {
            tracker.addImage(image, 0);
        }
    }

    public Object clone() {
        return new ImageCanvas(this);
    }

    public void paint(Graphics g) {
        try {
            // Painting blocks until the image loads. An interrupt prints the stack trace and skips
            // drawing.
            if (!tracker.checkID(0)) {
                tracker.waitForID(0);
            }
            if (!tracker.isErrorID(0)) {
                g.drawImage(image, offsetX, offsetY, this);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Dimension getPreferredSize() {
        Dimension result = new Dimension();
        try {
            if (!tracker.checkID(0)) {
                tracker.waitForID(0);
            }
            if (image != null && !tracker.isErrorID(0)) {
                // The offset counts on both sides. For example, offsetX 2 and width 20 give a
                // width of 24.
                result.width = offsetX + image.getWidth(this) + offsetX;
                result.height = offsetY + image.getHeight(this) + offsetY;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
