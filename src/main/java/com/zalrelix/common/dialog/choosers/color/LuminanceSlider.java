package com.zalrelix.common.dialog.choosers.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * A color selection panel for the luminance component value of a color.  Given that hue and
 * saturation can be selected with the hue/saturation chooser, the full range of hue/saturation
 * values from black to white is displayed as a gradient across the luminance scale.
 *
 */
class LuminanceSlider extends GradientPicker {
    /**
     * The current hue.
     */
    private float hue;
    
    /**
     * The current saturation.
     */
    private float saturation;
    
    /**
     * The background color of the slider panel.
     */
    private final Color background;
    
    
    /**
     * Constructor for <code>LuminanceSlider</code>.
     *
     * @param api An instance of the <code>SkinAPI</code> service.
     * @param parent The parent container for this <code>LuminanceSlider</code>.
     */
    public LuminanceSlider(SkinAPI api, JPanel parent) {
        super(api, parent);

        // Captured once and used to repaint the thumb strip in createGradientIcon, so later
        // changes to the parent's background are not picked up.
        background = parent.getBackground();
    }


    /**
     * Draws a thumb at the specified location.
     *
     * @param g Contains information about the rendering context to use when drawing the 
     *        thumb.
     * @param x The x coordinate where the thumb is to be drawn.
     * @param y The y coordinate where the thumb is to be drawn.
     */
    @Override
    protected void drawThumb(Graphics g, int x, int y) {
        g.setColor(Color.BLACK);
        
        // The right third of the width is the thumb strip. The thumb is a left-pointing triangle
        // with its tip at the strip's edge: width 30 gives xgap 10, the tip at (20, y) and the
        // base from y-10 to y+10 at x = 30.
        int xgap = getWidth()/3;

        int[] tx = new int[] { getWidth()-xgap, getWidth(), getWidth() };
        int[] ty = new int[] { y, y-xgap, y+xgap };

        g.fillPolygon(new Polygon(tx, ty, 3));
    }


    /**
     * Draws a marker at the specified location.
     *
     * @param x The x coordinate where the marker is to be drawn.
     * @param y The y coordinate where the marker is to be drawn.
     */
    @Override
    protected void drawMarker(int x, int y) {
        int xgap = getWidth()/3;
        // Covers the thumb's bounding box, xgap wide and 2*xgap+1 tall, centered on y.
        fillMarkerRect(getWidth()-xgap, y-xgap, xgap, xgap*2+1);
    }

    /**
     * Creates a gradient icon that displays the luminance range of the slider.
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
        
        Graphics g = image.getGraphics();
        
        int xgap = width / 3;
        
        //erase old marker color
        g.setColor(background);
        // Clears the thumb strip to the panel background; the gradient never reaches it.
        g.fillRect(width - xgap, 0, width - xgap, height);
        
        //fill entire panel with gradient
        int hmax = height - 1;

        // The top row is luminance 1 and the bottom row 0: with height 101, row 25 gets 0.75.
        // Abort is checked once per row and returns null.
        for (int y=0; y <= hmax; y++) {
            if (isRenderingAborted()) {
                g.dispose();
                return null;
            }
                
            g.setColor(new Color(hslToRgb(hue, saturation, (float)(hmax-y)/(float)hmax)));
            // Stops one pixel before the thumb strip.
            g.drawLine(0, y, width-xgap-1, y);
        }
        
        g.dispose();
        //create an image icon to encapsulate the buffered image
        return new ImageIcon(image);
    }    

    /**
     * Sets the hue and saturation settings of the luminance slider.
     *
     * @param aHue The new hue value for the luminance slider.
     * @param aSaturation The new saturation value for the luminance slider.
     */
    public void setHueSaturation(float aHue, float aSaturation) {
        hue = aHue;
        saturation = aSaturation;
        
        // The gradient depends on hue and saturation, so it is redrawn on every change.
        refreshGradient();
    }
    
    /**
     * Returns the current luminance.
     *
     * @return The current luminance.
     */
    public float getLuminance() {
        // thumbY grows downward, so luminance is inverted to match the gradient, where the top is
        // 1.
        return 1 - thumbY;
    }
    
    @Override
    protected boolean isAtLimit(float x, float y) {
        return y == thumbY;
    }

    /**
     * Sets the luminance.
     *
     * @param luminance The new luminance.
     */
    public void setLuminance(float luminance) {
        // Only the vertical position changes; thumbX is kept as is.
        super.setThumbPosition(thumbX, 1 - luminance);
    }

    /**
     * Returns the color represented by the hue, saturation, and luminance of the slider.
     * 
     * @return The color represented by the hue, saturation, and luminance of the slider.
     */
    public Color getColor() {
        // Uses the hue and saturation last passed to setHueSaturation, not the hue picker
        // directly.
        return new Color(hslToRgb(hue, saturation, getLuminance()));
    }
}
