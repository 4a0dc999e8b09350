/*
 * A drawing surface that can be given an offset, transformed, tied to a FrameRequest, drawn into,
 * and exported as a BufferedImage. ImageBuffer depends on toBufferedImage to turn such a surface
 * into an AWT image. drawTile and drawSubImage paint into a Graphics supplied by the caller and
 * report an ImageObserver-style boolean.
 */
package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public interface PaintableImage
{
// Basic operations
    public abstract void setOffset(int x, int y);

    public abstract boolean transform(int x, int y, AffineTransform mtx);

    public abstract void setTile(FrameRequest f);

    public abstract BufferedImage toBufferedImage();

// Draw image variants
    public abstract void drawImage(Image image, int x, int y);

    public abstract void drawImageScaled(Image image, int x1, int y1, int x2, int y2);

    /**
     * Parameters list the two source corners and then the two destination corners, in the same
     * order as Graphics.drawImage.
     */
    public abstract void drawImageRegion(Image image, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2);

// Misc
    public abstract boolean drawTile(FrameRequest tile, boolean buffer, Graphics g, int x, int y, int w, int h, ImageObserver imageobserver);

    public abstract boolean drawSubImage(Graphics g, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2,
                                         ImageObserver observer);

    public abstract void dispose();
}
