package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import qnext.external.services.develop.log.DevLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * The client-side half of the image buffer.
 * <p/>
 * This class mostly deals with the actual drawing requests. There are two
 * types of requests which are supported.
 * <p>
 * The first type is tile-level operations (drawTile()) which use the
 * tile metadata to paint the regions into the buffer. The second type is
 * direct reads from the buffer (drawSubImage(), toBufferedImage) which are
 * simply raw buffer reads without any regard to the tile levels.
 */
public class TilePaintBuffer implements PaintableImage, Disposable {

    /**
     * Render debugging flag.
     */
    public static final boolean PRINT_DRAW
            = DevLog.getFlag("PrintImageBufferDraw", false);

    /**
     * The image re-sampling methods.
     */
    public static final int MODE_NONE = 0,
            MODE_NEAREST = 1, MODE_BILINEAR = 2, MODE_BICUBIC = 3;

    /**
     * Buffer state: active.
     */
    private static final int STATE_NONE = 0;

    /**
     * Buffer state: destroyed.
     */
    private static final int STATE_DISPOSED = 1;

    /**
     * The image buffer.
     */
    private BufferedImage buffer;

    /**
     * The buffer pool manager.
     */
    private BufferPool pool = BufferPool.getInstance();

    /**
     * The zoom / aspect ratio transform.
     */
    private AffineTransform transform;

    /**
     * The image width.
     */
    private int scaledWidth;

    /**
     * The image height.
     */
    private int scaledHeight;

    /**
     * Region offset.
     */
    private double offsetX, offsetY;

    /**
     * The currently loaded tile.
     */
    private FrameRequest viewport;

    /**
     * Zoom factor.
     */
    private double scale;

    /**
     * The interpolation mode requested by the client.
     */
    private int interpolationMode;

    /**
     * The resampling specific minimum scale threshold.
     * <p>
     * Interpolation is only applied when the drawing scale exceeds this
     * threshold.
     */
    private double interpolationThreshold;

    /**
     * The current state of the buffer.
     * <p/>
     * This is either {@link #STATE_NONE} while the buffer is active or
     * {@link #STATE_DISPOSED} once it has been destroyed.
     */
    private int state = 0;

    /**
     * Creates a new image buffer
     *
     * @param transform The scale and aspect ratio transformation.
     * @param scale     The scale/zoom value.
     */
    public TilePaintBuffer(AffineTransform transform, double scale) {
        // The transform is combined with the region transform each time createBufferGraphics runs.
        // Scale is only read by setTile, to size the scaled frame.
        this.transform = transform;
        this.scale = scale;
    }


    /**
     * Sets the interpolation method for the overall image.
     *
     * @param mode                   One of the MODE_ constants.
     * @param interpolationThreshold The scale above which interpolation is
     *                               applied.
     */
    public void setInterpolation(int mode, double interpolationThreshold) {
        // Takes effect on the next drawTile or drawSubImage. MODE_NONE leaves the caller's
        // interpolation hint untouched.
        interpolationMode = mode;
        this.interpolationThreshold = interpolationThreshold;
    }

    /**
     * Applies the resampling mode to the specified graphics object.
     *
     * @param g     The graphics to apply.
     * @param scale The scale to check.
     */
    private void applyInterpolation(Graphics g, double scale) {
        // Is any interpolation requested?
        if (MODE_NONE != interpolationMode) {
            // The zoom is above the threshold so allow resampling.
            if (interpolationThreshold < scale) {
                // Interpolation is applied only when the scale is strictly above the threshold: a
                // threshold of 1.0 with a scale of 1.0 draws without resampling. The cast requires
                // a Graphics2D target.
                Graphics2D g2 = (Graphics2D) g;

                // The interpolation method to use.
                Object method = null;

                // Only the three MODE_ constants map to a rendering hint.
                switch (interpolationMode) {
                    case MODE_NEAREST:
                        method =
                                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
                        break;
                    case MODE_BILINEAR:
                        method = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
                        break;
                    case MODE_BICUBIC:
                        method = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
                        break;
                }

                // Insert the resampling setting.
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, method);
            }
        }
    }

    /**
     * Removes the resampling mode from the specified graphics object.
     *
     * @param g     The graphics to apply.
     */
    private void resetInterpolation(Graphics g) {
        // The caller's previous hint is not restored. After each draw the hint is left at nearest
        // neighbour, whatever it was before.
        Graphics2D g2 = (Graphics2D) g;

        // Insert the resampling setting.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /**
     * Sets the current region render dimensions.
     * <p/>
     * This allocates a new buffer of the dimension of the render region.
     *
     * @param width  The width of the region buffer.
     * @param height The height of the region buffer.
     */
    public void setOffset(int width, int height) {
        // Disposed?
        if (state == STATE_DISPOSED) {
            // After destroy the pool reference is null, so returning here keeps createImage from
            // being called on it.
            return;
        }

        // The previous buffer is replaced and its pixels are dropped. Use transform() to carry the
        // contents over.
        buffer = pool.createImage(width, height);
    }

    /**
     * Sets the current tile information.
     * <p/>
     * This is used to have correct coordinates for potential super-samples.
     *
     * @param req The tile being rendered.
     */
    public void setTile(FrameRequest req) {
        // setTile must run before drawTile, which reads the scale factor from viewport.
        // createBufferGraphics also depends on the offsets and scaled size set here.
        viewport = req;

        // The translation factor needed to transform frame coordinates into
        // super-sampled coordinates.
        double superSampleTranslate = req.getScaleFactor();

        // The offset translation.
        offsetX = req.getRegion().getX() * superSampleTranslate;
        // Example: a region x of 100 with a scale factor of 2 gives offsetX 200.
        // createBufferGraphics rounds and negates this into a translation of -200.
        offsetY = req.getRegion().getY() * superSampleTranslate;

        // Compute the scaled buffer dimension.
        Rectangle2D.Double scaledFrame = ImageGeometry.regionForAspect(scale);

        // Rounded up so a fractional size is not cut off: a width of 100.2 with a factor of 2
        // gives 200.4, stored as 201.
        scaledWidth = (int) Math.ceil(scaledFrame.getWidth() *
                superSampleTranslate);
        scaledHeight = (int) Math.ceil(scaledFrame.getHeight() *
                superSampleTranslate);
    }

    /**
     * Resizes this buffer to the specified dimension.
     *
     * @param width     The new buffer width.
     * @param height    The new buffer height.
     * @param transform The transform used to copy the current contents into
     *                  the new buffer, or null to skip copying.
     * @return True, if resize was successful (a managed {@link BufferedImage}
     *         of the required dimension is available and all pixel data)
     *         has been transferred.
     */
    public boolean transform(int width, int height,
            final AffineTransform transform) {

        // Already disposed?
        if (state == STATE_DISPOSED) {
            // A destroyed buffer reports false without touching the pool.
            return false;
        }

        return replaceBuffer(width, height, transform);
    }

    /**
     * Replaces the currently managed buffer with a new one.
     *
     * @param width           The new buffer width.
     * @param height          The new buffer height.
     * @param zoomTransform   The transform used to copy the old contents, or
     *                        null to skip copying.
     * @return True, if the operation was successful.
     */
    private boolean replaceBuffer(int width, int height,
            final AffineTransform zoomTransform) {
        // Success?
        boolean success = true;

        // Any Throwable, including an OutOfMemoryError for a large size, is reported as false. The
        // old buffer stays in place because the swap happens only after allocation succeeds.
        try {
            // Allocate the target.
            final BufferedImage target = pool.createImage(width, height);

            // Copy the old contents?
            if (null != zoomTransform) {
                // The painting buffer.
                Graphics2D g = null;

                try {
                    // A failure while copying is only logged. The new buffer is still installed
                    // and true is returned, so its contents may be blank or partial.
                    g = target.createGraphics();

                    // Draw the current buffer into the new image.
                    g.drawImage(buffer, zoomTransform, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != g) {
                        // Disposed in finally so a failed draw does not leave the graphics open.
                        g.dispose();
                    }
                }
            }

            // Switch the buffers.
            final BufferedImage newBuffer = buffer;
            // The swap must follow the copy, because the copy reads from the old buffer.
            buffer = target;

            // Hand the old buffer back to the pool.
            pool.flush(newBuffer);
        } catch (Throwable e) {
            System.err.println("Cannot resize client buffer to " + width +
                    "x" + height);
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Draws the region of the specified tile from the buffer into the
     * viewport.
     *
     * @param tile            The tile to use
     * @param buffer          The frame buffer is being rendered.
     * @param g               The graphics object to use for painting.
     * @param viewX           The x-position of the viewport in image coords.
     * @param viewY           The y-position of the viewport in image coords.
     * @param viewWidth       The viewport width.
     * @param viewHeight      The viewport height.
     * @param imageChangeCall A call which may be used for drawing queue
     *                        registration.
     * @return True, if some drawing has been done. False, if this buffer has
     *         not been initialized for given frame buffer dimension.
     */
    public boolean drawTile(FrameRequest tile, boolean buffer, Graphics g,
            int viewX, int viewY, int viewWidth, int viewHeight,
            ImageObserver imageChangeCall) {
        // Render interruption requested?
        if (state == STATE_DISPOSED) {
            // Disposed or never-allocated buffers return false, so the caller can tell that
            // nothing was painted.
            return false;
        }

        // No image?
        if (null == this.buffer) {
            return false;
        }

        // Retrieve the area to render.
        Rectangle2D.Double frameRegion = tile.getRegion();

        double frameX = frameRegion.getX();
        double frameY = frameRegion.getY();
        double frameWidth = frameRegion.getWidth();
        double frameHeight = frameRegion.getHeight();

        // Compute the super-sample translation.
        double superSampleTranslate = viewport.getScaleFactor();

        // Translate coordinates into super-sampled frame coordinates.
        int sx1 = (int) Math.round(superSampleTranslate * frameX);
        // The scale factor comes from the tile given to setTile, not from the tile argument. A
        // tile from a different super-sampling level maps to the wrong source area.
        int sy1 = (int) Math.round(superSampleTranslate * frameY);

        // Translate the dimension by the super-sample factor.
        int sx2 = sx1 + (int) Math.round(frameWidth * superSampleTranslate);
        // The width is rounded separately and then added. With factor 1.5, x 3 and width 3: sx1 =
        // round(4.5) = 5 and sx2 = 5 + round(4.5) = 10.
        int sy2 = sy1 + (int) Math.round(frameHeight * superSampleTranslate);

        // Source width/height.
        int sWidth = sx2 - sx1;
        // An empty or negative source size skips drawing but still returns true. The interpolation
        // scale compares the longer sides: a 400 wide view of a 200 wide source gives 2.0.
        int sHeight = sy2 - sy1;

        // Non-empty source region?
        if ((0 < sWidth) && (0 < sHeight)) {
            // Apply interpolation.
            applyInterpolation(g, (double) Math.max(viewWidth, viewHeight) /
                    (double) Math.max(sWidth, sHeight));

            // Render debugging information is requested?
            if (true == PRINT_DRAW) {
                DevLog.log("draw: " + tile);
            }


            // This can handle all kinds of frame scaling and looks like
            // transparently we can also use the potential super-sampled data
            // when painting into the screen buffer!
            g.drawImage(this.buffer, viewX, viewY, viewX + viewWidth,
                    viewY + viewHeight, sx1, sy1, sx2, sy2, imageChangeCall);

            // Reset sub-sampling.
            resetInterpolation(g);
        }

        // True also when the source region was empty and nothing was drawn.
        return true;
    }

    /**
     * Draws a raw region of the buffer into the target graphics.
     *
     * @param target          The graphics buffer to paint to.
     * @param sx1             The x-start coordinate delegated to
     *                        the copy operation.
     * @param sy1             The y-start coordinate delegated to
     *                        the copy operation.
     * @param sx2             The x-end coordinate delegated to
     *                        the copy operation.
     * @param sy2             The y-end coordinate delegated to
     *                        the copy operation.
     * @param dx              The x-start coordinate delegated to
     *                        the copy operation.
     * @param dy              The y-start coordinate delegated to
     *                        the copy operation.
     * @param dw              The paint region width.
     * @param dh              The paint region height.
     * @param imageChangeCall The observer call.
     * @return True, if the sub-image has been painted.
     */
    public boolean drawSubImage(Graphics target, final int sx1, final int sy1,
            final int sx2, final int sy2,
            final int dx, final int dy,
            final int dw, final int dh,
            final ImageObserver imageChangeCall) {
        // Render interruption requested?
        if (state == STATE_DISPOSED) {
            // Same guards as drawTile: false when destroyed or when no buffer exists yet.
            return false;
        }

        // No image?
        if (null == buffer) {
            return false;
        }

        final int sw = sx2 - sx1;
        // sx2 and sy2 are end coordinates, not sizes: sx1 10 and sx2 50 give sw 40.
        final int sh = sy2 - sy1;

        // Non-empty source region?
        if ((0 < sw) && (0 < sh)) {
            // Apply interpolation.
            applyInterpolation(target, (double) Math.max(dw, dh) /
                    (double) Math.max(sw, sh));

            // The source rectangle is stretched into dw by dh at dx, dy. 80x60 drawn from 40x30
            // gives an interpolation scale of 2.0.
            target.drawImage(buffer, dx, dy, dx + dw, dy + dh,
                    sx1, sy1, sx2, sy2, imageChangeCall);

            // Reset sub-sampling.
            resetInterpolation(target);
        }

        // True also when the source region was empty and nothing was drawn.
        return true;
    }

    /**
     * Returns the currently managed image buffer.
     *
     * @return The image buffer itself (not a copy).
     */
    public BufferedImage toBufferedImage() {
        // This is the live buffer, not a copy. setOffset and replaceBuffer swap it and destroy
        // sets it to null, so do not hold it across those calls.
        return buffer;
    }

    /**
     * Draws the specified image into the current buffer.
     *
     * @param img  The image to draw.
     * @param posX The x-offset.
     * @param posY The y-offset.
     */
    public void drawImage(final Image img,
            int posX, int posY) {
        // Disposed?
        if (state == STATE_DISPOSED) {
            return;
        }

        final Graphics2D g = createBufferGraphics();
        // Positions are image coordinates, mapped through createBufferGraphics. With a null
        // observer, an image that is not fully loaded is drawn only as far as it is available.
        g.drawImage(img, posX, posY, null);
        // Each call creates its own graphics, so it is disposed here.
        g.dispose();
    }

    /**
     * Draws the specified image into the current buffer.
     *
     * @param img The image to draw.
     * @param x1  The x-position.
     * @param y1  The y-position.
     * @param x2  The x-dimension.
     * @param y2  The y-dimension.
     */
    public void drawImageScaled(final Image img,
            int x1, int y1, int x2, int y2) {
        // Disposed?
        if (state == STATE_DISPOSED) {
            return;
        }

        final Graphics2D g = createBufferGraphics();
        // The four-int drawImage form takes width and height, so x2 and y2 are passed as a width
        // and a height, not end points.
        g.drawImage(img, x1, y1, x2, y2, null);
        g.dispose();
    }

    /**
     * Draws the specified image region into the current buffer.
     *
     * @param img The image to draw.
     * @param dx1 The destination x-position.
     * @param dy1 The destination y-position.
     * @param dx2 The destination x-end.
     * @param dy2 The destination y-end.
     * @param sx1 The source x-offset.
     * @param sy1 The source y-offset.
     * @param sx2 The source x-end.
     * @param sy2 The source y-end.
     */
    public void drawImageRegion(final Image img,
            int dx1, int dy1, int dx2, int dy2,
            int sx1, int sy1, int sx2, int sy2) {
        // Disposed?
        if (state == STATE_DISPOSED) {
            return;
        }

        final Graphics2D g = createBufferGraphics();
        // Both rectangles are passed unchanged; the destination one goes through the
        // image-coordinate mapping of createBufferGraphics.
        g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
        g.dispose();
    }

    /**
     * Creates a graphics instance to the buffer image.
     * This graphics instance transforms and translates coordinates so
     * that regular image coordinates can be used.
     *
     * @return A graphics instance for the current buffer.
     */
    private Graphics2D createBufferGraphics() {
        /*
         * Used for drawing manipulated images into the buffer. The graphics
         * transforms the coordinates according the zoom and it translates
         * the coordinate system into the region being rendered.
         */
        final Graphics2D g = buffer.createGraphics();

        // Built from the zoom transform and the scaled frame size computed in setTile.
        final AffineTransform regionTransform =
                ImageTransforms.createRegionTransform(transform, true, scaledWidth,
                        scaledHeight);

        // Graphics2D concatenates transforms, so the one added last applies first. A point is
        // mapped by the region transform, then shifted by the rounded, negated offset in whole
        // buffer pixels.
        g.translate((int) Math.round(-offsetX),
                (int) Math.round(-offsetY));
        g.transform(regionTransform);

        // The caller owns the returned graphics and must dispose it.
        return g;
    }

    /**
     * Clears the contents of this buffer.
     */
    public void dispose() {
        // Disposed?
        if (state == STATE_DISPOSED) {
            // Only the pixels are cleared; the buffer stays allocated. destroy releases it.
            return;
        }

        // No buffer allocated yet?
        if (null == buffer) {
            return;
        }

        final Graphics api = buffer.getGraphics();

        api.clearRect(0, 0, buffer.getWidth(null),
                buffer.getHeight(null));
        api.dispose();
    }

    /**
     * Disposes the managed image buffer. Once this is called, the buffer
     * is becoming a noop.
     */
    public void destroy() {
        // The target state.
        final int cmpState = state;

        // Waiting for disposed?
        if (cmpState == STATE_NONE) {
            // Other thread still inside a draw method?
            synchronized (this) {
                // Lock the state so other disposable threads know what's
                // going on?
                if (state == STATE_NONE) {
                    // Once the state is STATE_DISPOSED, every drawing and resizing method returns
                    // early.
                    state = STATE_DISPOSED;
                } else {
                    return;
                }
            }
        }
        // Already disposed?
        else if (cmpState == STATE_DISPOSED) {
            return;
        }

        // Release the managed buffer.
        if (null != buffer) {
            // BufferPool.flush does not recycle, so releasing here amounts to dropping the
            // reference.
            pool.flush(buffer);

            // Drop the reference to the buffer.
            buffer = null;
        }

        // Release the buffer manager.
        pool = null;
    }
}
