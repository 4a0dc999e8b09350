/*
 * Draws one overlay image and an optional outlined text label straight onto a base BufferedImage.
 * The overlay's rectangle is either given up front or computed at paint time from a size mode and
 * an anchor. If that computation does not recognise both, the overlay falls back to its natural
 * size at the origin. paint then applies the optional rotation, draws the scaled overlay, and
 * stretches the text into its own rectangle with a one-pixel black outline under a white fill.
 */
package qnext.external.services.lib.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class ImageOverlay {
    public static final int SIZE_RELATIVE = 1;
    public static final int ANCHOR_BOTTOM_RIGHT = 10;

    protected BufferedImage baseImage;
    protected Rectangle2D imageBounds;

    protected String text;
    private Rectangle2D textBounds;
    private Font font;

    protected Image overlayImage;
    private double rotation;

    protected Rectangle2D overlayBounds;
    protected int placement;
    /**
     * The two placement modes are plain instance values, 1 and 2; placement holds one of them, and
     * paint and computePlacement compare against it.
     */
    protected int modeAuto = 1;
    protected int modeFixed = 1 << 1;
    /**
     * anchor and sizeMode stay -1 under the fixed-bounds constructor; only auto placement reads
     * them.
     */
    protected int anchor = -1;
    protected int sizeMode = -1;

    /**
     * label is used only as the prefix of the hash code in toString.
     */
    private String label = "";  // Внутреннее название, для упрощеняи опознавания

    protected ImageOverlay() {
    }

    /**
     * Fixed placement: bounds is used as-is for the overlay, in base-image pixels, while
     * imageBounds only sets the pivot for rotation.
     */
    public ImageOverlay(BufferedImage baseImage, Rectangle2D imageBounds, Image overlay, Rectangle2D bounds) {
        this.baseImage = baseImage;
        this.imageBounds = imageBounds;
        overlayImage = overlay;
        overlayBounds = bounds;
        placement = modeFixed;
    }

    /**
     * Auto placement: the overlay rectangle is computed on each paint, and the rotation pivot is
     * the centre of the whole base image.
     */
    public ImageOverlay(BufferedImage baseImage, Image overlayImage, int anchor, int sizeMode) {
        this.baseImage = baseImage;
        imageBounds = new Rectangle2D.Double(0, 0, baseImage.getWidth(), baseImage.getHeight());

        this.overlayImage = overlayImage;
        this.anchor = anchor;
        this.sizeMode = sizeMode;
        placement = modeAuto;
    }

    /**
     * Draws into baseImage itself and returns what drawImage reported for the overlay, so it is
     * false when no overlay is drawn even if text was; the Graphics2D is disposed in finally in
     * every case.
     */
    public boolean paint(ImageObserver observer) {
        Graphics2D g = null;
        boolean result = false;
        try {
            g = baseImage.createGraphics();
            // setting rendering hints
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // EXEC Начало размещения изображения
            if (placement == modeAuto) {
                // Recomputed on every paint, so a changed base image size is picked up; when
                // sizeMode or anchor is unknown the bounds become the overlay's own size at (0,0).
                if (!computePlacement()) {
                    resetBounds(); // Сброс позиции оверлея в дефолт
                }
            } else if (placement == modeFixed) {
                // do nothing. overlayBounds already set
            }

            // Изменение координат поворота
            if (rotation != 0) {
                // The negated angle is applied about the centre of imageBounds and stays in force
                // for both the overlay and the text.
                g.rotate(-rotation, imageBounds.getX() + imageBounds.getWidth() / 2, imageBounds.getY() + imageBounds.getHeight() / 2);
            }

            // EXEC Размещение лого
            if (overlayImage != null  &&  overlayBounds != null) {

                // The transform is saved so the translate and scale reach only the overlay, and
                // the text starts again from the rotated transform. Example: bounds of 200x50 for
                // a 400x100 image give a scale of 0.5 on both axes.
                AffineTransform memTransform1 = g.getTransform();
                g.translate(overlayBounds.getX(), overlayBounds.getY());
                g.scale(
                        overlayBounds.getWidth() / overlayImage.getWidth(null),
                        overlayBounds.getHeight() / overlayImage.getHeight(null)
                );
                result = g.drawImage(overlayImage, 0, 0, observer);
                g.setTransform(memTransform1);
            }

            // EXEC Размещение текста
            if (text != null  &&  textBounds != null) {
                if (font != null) {
                    g.setFont(font);
                }
                TextLayout tl = new TextLayout(
                        text,
                        g.getFont(),
                        g.getFontRenderContext()
                );

                // These bounds are relative to the baseline origin, so y is normally negative (the
                // ascent).
                Rectangle2D textRealBounds = tl.getBounds();

                double scaleToFitX = textBounds.getWidth() / textRealBounds.getWidth();
                double scaleToFitY = textBounds.getHeight() / textRealBounds.getHeight();

                // Moves the origin so the scaled glyph box lands on textBounds. Example:
                // textBounds (10,20,100,30) and real bounds (0,-12,50,15) give scales of 2 and 2
                // and a translation of (10, 20+24) = (10,44), so the glyph top at -12*2 sits at
                // y=20.
                g.translate(
                        Math.round(textBounds.getX() - textRealBounds.getX() * scaleToFitX),
                        Math.round(textBounds.getY() - textRealBounds.getY() * scaleToFitY)
                );

                // Eight black copies, shifted one pixel in each direction around the centre, form
                // the outline; each copy returns to the saved transform so the shifts do not add
                // up.
                AffineTransform memTransform = g.getTransform();

                g.setPaint(Color.BLACK);
                for (int x=-1; x<=1; x++) {
                    for (int y=-1; y<=1; y++) {
                        if (x != 0  ||  y != 0) {
                            g.translate(x, y);
                            g.scale(scaleToFitX, scaleToFitY);
                            g.drawString(text, 0, 0);
                            g.setTransform(memTransform);
                        }
                    }
                }
                // The white pass is drawn last and unshifted, on top of the outline.
                g.setPaint(Color.WHITE);
                g.scale(scaleToFitX, scaleToFitY);
                g.drawString(text, 0, 0);
            }

        } finally {
            if (g != null) {
                g.dispose();
            }
        }
        return result;
    }

    /**
     * Returns false when placement is not auto, or when sizeMode or anchor is not the one
     * supported value; overlayBounds is replaced even then, which is why paint calls resetBounds
     * on false.
     */
    private boolean computePlacement() {
        boolean result = true;
        if (placement == modeAuto) {
            Rectangle bd = new Rectangle();
            overlayBounds = bd;

            if (sizeMode == SIZE_RELATIVE) {
                // Width and height are capped independently at a fifth of the base width and a
                // tenth of its height, and are never enlarged past the overlay's own size.
                // Example: a 1000x500 base and a 300x80 overlay give 200x50.
                bd.width = Math.min(baseImage.getWidth() / 5, overlayImage.getWidth(null));
                bd.height = Math.min(baseImage.getHeight() / 10, overlayImage.getHeight(null));
            } else {
                result = false;
            }

            if (anchor == ANCHOR_BOTTOM_RIGHT) {
                // Leaves a 5-pixel margin from the right and bottom edges; in the example above
                // the rectangle starts at (795,445).
                bd.x = baseImage.getWidth() - bd.width - 5;
                bd.y = baseImage.getHeight() - bd.height - 5;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private void resetBounds() {
        overlayBounds = new Rectangle(0,
                0, overlayImage.getWidth(null), overlayImage.getHeight(null));
    }

    @Override
    public String toString() {
        return label + hashCode();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Text is drawn only when both labelText and textBounds are non-null, and a null font keeps
     * the Graphics2D default. textBounds is in base-image pixels, and the text is stretched to
     * fill it on both axes.
     */
    public void setText(String labelText, Font labelFont, Rectangle2D textBounds) {
        text = labelText;
        font = labelFont;
        this.textBounds = textBounds;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

}
