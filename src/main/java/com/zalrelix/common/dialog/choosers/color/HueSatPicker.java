package com.zalrelix.common.dialog.choosers.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * A color selection panel for the hue and saturation component values of a color.
 *
 */
class HueSatPicker extends GradientPicker {
    /**
     * Half luminance.
     */
    private static final float HALF = .5F;
    
    /**
     * Constructor for <code>HueSatPicker</code>.
     *
     * @param api An instance of the <code>SkinAPI</code> service.
     * @param parent The parent container for this <code>HueSatPicker</code>.
     */
    public HueSatPicker(SkinAPI api, JPanel parent) {
        super(api, parent);
    }


    /**
     * Draws a cross-shaped thumb at the specified location.
     *
     * @param g Contains information about the rendering context to use when drawing the 
     *        thumb.
     * @param x The x coordinate where the thumb is to be drawn.
     * @param y The y coordinate where the thumb is to be drawn.
     */
    @Override
    protected void drawThumb(Graphics g, int x, int y) {
        g.setColor(Color.BLACK);

        // Four 5-pixel arms, 3 pixels thick, around (x, y). They leave the 9x9 center open so the
        // picked color stays visible.
        g.fillRect(x-9, y-1, 5, 3);
        g.fillRect(x+5, y-1, 5, 3);
        g.fillRect(x-1, y-9, 3, 5);
        g.fillRect(x-1, y+5, 3, 5);
    }


    /**
     * Draws a cross-shaped marker at the specified location.
     *
     * @param x The x coordinate where the marker is to be drawn.
     * @param y The y coordinate where the marker is to be drawn.
     */
    @Override
    protected void drawMarker(int x, int y) {
        // Same four rectangles as drawThumb, so the marker covers exactly the pixels the thumb
        // painted.
        fillMarkerRect(x-9, y-1, 5, 3);
        fillMarkerRect(x+5, y-1, 5, 3);
        fillMarkerRect(x-1, y-9, 3, 5);
        fillMarkerRect(x-1, y+5, 3, 5);
    }
    
    
    /**
     * Creates a gradient icon that displays the hue and saturation range of the panel.
     *
     * @param width The maximum x value that could potentially be drawn for the slider.
     * @param height The maximum y value that could potentially be drawn for the slider.
     *
     * @return The <code>ImageIcon</code> which displays the slider, or <code>null</code> if
     *         rendering was aborted.
     */
    @Override
    protected ImageIcon createGradientIcon(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        
        //fill entire image with gradient
        int hmax = width - 1;
        
        // Columns map to hue 0..1 from left to right: with width 201, column 100 is hue 0.5.
        // Luminance is fixed at HALF, where full saturation gives pure hues.
        for (int x=0; x <= hmax; x++) {
            int vmax = height - 1;

            // Rows map to saturation, 1 at the top down to 0 at the bottom.
            for (int y=0; y <= vmax; y++) {
                // Abort is checked for every pixel, so rendering can stop partway through a
                // column.
                if (isRenderingAborted())
                    return null;
                    
                //the image is set at half luminance
                image.setRGB(x, y, hslToRgb((float)x / hmax,
                                                   (float)(vmax-y)/vmax,
                                                   HALF));
            }
        }

        //create an image icon to encapsulate the buffered image
        return new ImageIcon(image);
    }    

    /**
     * Returns the current hue.
     *
     * @return The current hue.
     */
    public float getHue() {
        // Hue is the horizontal thumb position itself, a 0..1 fraction.
        return thumbX;
    }
    
    /**
     * Returns the current saturation.
     *
     * @return The current saturation.
     */
    public float getSaturation() {
        // Saturation is inverted because thumbY grows downward and the top row is full saturation.
        return 1 - thumbY;
    }

    /**
     * Sets the hue.
     *
     * @param hue The new hue.
     */
    public void setHue(float hue) {
        // Keeps the current vertical position, so saturation is unchanged.
        super.setThumbPosition(hue, thumbY);
    }

    /**
     * Sets the saturation.
     *
     * @param saturation The new saturation.
     */
    public void setSaturation(float saturation) {
        // Keeps the hue and stores the inverted saturation.
        super.setThumbPosition(thumbX, 1f-saturation);
    }

    /**
     * Sets the hue and saturation.
     *
     * @param hue The new hue.
     * @param saturation The new saturation.
     */
    public void setHueSaturation(float hue, float saturation) {
        // Both axes are set in one setThumbPosition call rather than two.
        super.setThumbPosition(hue, 1f-saturation);
    }
}
