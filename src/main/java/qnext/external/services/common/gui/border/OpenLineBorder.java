package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * Provides a line border that can have the left and/or right be open.
 */

@SuppressWarnings("serial")
public class OpenLineBorder extends LineBorder {

    /**
     * Fixed at construction and independent of the line thickness. The single-argument
     * getBorderInsets returns this same instance.
     */
    private Insets insets;
    private boolean leftOpen;
    private boolean rightOpen;

    public OpenLineBorder(Color color, int top, int left, int bottom, int right) {
        super(color);
        insets = new Insets(top, left, bottom, right);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = this.insets.top;
        insets.left = this.insets.left;
        insets.bottom = this.insets.bottom;
        insets.right = this.insets.right;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        Color oldColor = g.getColor();
        g.setColor(lineColor);
        for (int i = 0; i < thickness; i++) {
            // Draws one ring per pixel of thickness, each inset by i. The -1 is there because
            // drawLine includes both endpoints: with width 10 and i 0, the box spans x to x+9.
            drawBox(g, x + i, y + i, width - i - i - 1, height - i - i - 1);
        }
        g.setColor(oldColor);
    }

    private void drawBox(Graphics g, int x, int y, int width, int height) {
        g.drawLine(x, y, x + width, y);
        if (false == rightOpen) {
            // Vertical lines skip the corner pixels the horizontal lines already drew. An open
            // side leaves only the top and bottom lines, so borders of neighbouring cells join
            // into one box.
            g.drawLine(x + width, y + 1, x + width, y + height - 1);
        }
        g.drawLine(x + width, y + height, x, y + height);
        if (false == leftOpen) {
            g.drawLine(x, y + height - 1, x, y + 1);
        }
    }

    /**
     * @return the leftOpen
     */
    public boolean isLeftOpen() {
        return leftOpen;
    }

    /**
     * @param left determines whether or not the left boundary of this box is open - ie no line of 
     * this color.
     */
    public void setLeftOpen(boolean left) {
        leftOpen = left;
    }

    /**
     * @return the rightOpen
     */
    public boolean isRightOpen() {
        return rightOpen;
    }

    /**
     * @param right determines whether or not the right boundary of this box is open - ie no line of 
     * this color.
     */
    public void setRightOpen(boolean right) {
        rightOpen = right;
    }
}
