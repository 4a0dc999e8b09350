/*
 * An AWT button that paints up to two image layers and a text label for one of six states, and
 * turns its own mouse events into action events. Images are stored per state in a foreground array
 * and a background array. Each image is also registered with a MediaTracker under its state
 * number, so paint and getPreferredSize can wait for exactly the images of the current state.
 * Mouse handlers, setEnabled and setToggled move the state between up, down, hover and disabled
 * variants, and a repaint happens only when the state changes. A separate toggled flag records
 * whether a toggle-style button is latched.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import qnext.external.services.qnextmypc.wwwroot.applet.Log;

public class ImageButton extends Canvas 
        implements MouseListener {
    /**
     * State numbers double as MediaTracker IDs and as indexes into both image arrays; the three
     * odd values are the pressed variants of up, hover and disabled.
     */
    public static final int STATE_UP = 0x0;
    public static final int STATE_DOWN = 0x1;
    public static final int STATE_HOVER = 0x2;
    public static final int STATE_HOVER_DOWN = 0x3;
    public static final int STATE_DISABLED_UP = 0x4;
    public static final int STATE_DISABLED_DOWN = 0x5;
    /** Number of button states. */
    public static final int STATE_COUNT = 0x6;

    /**
     * Indicates which edge of button should be used for alignment in relation to label.
     */
    public static final int FLAG_LEFT = 0x1;
    /**
     * This class tests only BELOW, RIGHT, CENTER and TOGGLE; BELOW is checked before RIGHT, and
     * CENTER affects only label placement when neither is set.
     */
    public static final int FLAG_BELOW = 0x2;
    public static final int FLAG_RIGHT = 0x4;
    public static final int FLAG_CENTER = 0x8;
    /**
     * Makes a click inside the button flip the toggled flag, and lets the pressed label count
     * toward the preferred width.
     */
    public static final int FLAG_TOGGLE = 0x40;

    public static final int ALIGN_TOP = 0x1;
    public static final int ALIGN_BOTTOM = 0x2;

    /**
     * When specifying alternate images, they're expected to be in the exact
     * order below, starting at index [0].
     */
    private final static int ALT_NORMAL = 0x0;
    private final static int ALT_PRESSED = 0x1;
    private final static int ALT_HOVER = 0x2;
    private final static int ALT_HOVER_PRESSED = 0x3;
    private final static int ALT_DISABLED = 0x4;
    private final static int ALT_DISABLED_PRESSED = 0x5;

    private final static int SLOT_NORMAL = 0x0;
    private final static int SLOT_PRESSED = 0x1;
    private final static int SLOT_HOVER = 0x2;
    private final static int SLOT_HOVER_PRESSED = 0x3;
    private final static int SLOT_DISABLED = 0x4;
    private final static int SLOT_DISABLED_PRESSED = 0x5;

    /**
     * IDs are state numbers: setImage adds each image under the state it was stored for, whichever
     * layer it belongs to.
     */
    private final MediaTracker tracker;

    /**
     * Foreground layer, filled by setImage with any hoverMode other than 2 and drawn over the
     * background; indexed by state.
     */
    private Image [] upImages = new Image[6];
    /**
     * Background layer, filled by setImage with hoverMode 2 and drawn first, stretched to the
     * button size.
     */
    private Image [] downImages = new Image[6];
    
    /**
     * True from a mouse press until its release; it keeps mouseEntered from switching to a hover
     * state while the button is held.
     */
    private boolean pressed = false;
    private int state = STATE_UP;

    private final int style;
    /**
     * Latch for toggle-style buttons, kept apart from state so that the hover and mouse-exit
     * handlers know whether to show the down variant.
     */
    private boolean toggled = false;

    private String label;
    private String pressedLabel;

    private ActionListener actionListener;
    private String actionCommand = null;

    private Insets padding = null;

    public ImageButton(int style) {
        this("", "", style);
    }
    
    public ImageButton(String label, int style) {
        this(label, label, style);
    }
    
    /** Creates new ImageButton */
    public ImageButton(String label, String labelPressed, int style) {
        tracker = new MediaTracker(this);

        // Null and empty labels are both stored as null, so paint and the measuring methods treat
        // them as having no text.
        if (null == label || 0 >= label.length()) {
            this.label = null;
        } else {
            this.label = label;
        }

        if (null == labelPressed || 0 >= labelPressed.length()) {
            this.pressedLabel = null;
        } else {
            this.pressedLabel = labelPressed;
        }

        this.style = style;
        // The button listens to itself; setEnabled removes and re-adds this listener, so a
        // disabled button ignores mouse events.
        addMouseListener(this);
    }
    
    /**
     * Indicate the appropriate slot for an image by translating the specified state
     * to an index of upImages/downImages accessor index.
     */
    private final int stateIndex(int state, int hoverMode) {
        int index;

        // Each state maps to the ALT slot with the same number, for example STATE_HOVER_DOWN (3)
        // to ALT_HOVER_PRESSED (3), whichever hoverMode is passed; any unknown state falls back to
        // the normal slot.
        switch(state) {
        case STATE_DISABLED_UP:
            index = ALT_DISABLED;
            break;
        case STATE_DISABLED_DOWN:
            index = ALT_DISABLED_PRESSED;
            break;
        case STATE_HOVER_DOWN:
            index = ALT_HOVER_PRESSED;
            break;
        case STATE_HOVER:
            index = hoverMode == 2 ? ALT_HOVER : ALT_HOVER;
            break;
        case STATE_DOWN:
            index = ALT_PRESSED;
            break;
        case STATE_UP:
        default:
            index = ALT_NORMAL;
        }
        
        return index;
    }

    /**
     * index is the state and hoverMode the layer: 2 selects the background array, and anything
     * else selects the foreground array. Storing the same image again does nothing. A non-null
     * image is added to the tracker under the state's ID and starts loading at once through
     * checkID(index, true). A repaint follows only when the changed slot belongs to the state on
     * screen.
     */
    public synchronized void setImage(int index, int hoverMode, Image image) {
        Image[] targetImages = hoverMode == 2?
            this.downImages : this.upImages;
        if (targetImages[index] != image) {
            targetImages[index] = image;
            if (image != null) {
                tracker.addImage(image, index);
                tracker.checkID(index, true);
            }
            if (state == index) {
                repaint();
            }
        }
    }

    public void setActionCommand(String command) {
        actionCommand = command;
    }
    
    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * Repaints only on a real change, so repeated mouse events for the same state cost nothing.
     */
    protected void setState(int i) {
        if (i != state) {
            state = i;
            repaint();
        }
    }

    /**
     * The isEnabled check stops the listener from being added twice, because the constructor
     * already registered it.
     */
    public void setEnabled(boolean e) {
        if (isEnabled() != e) {
            super.setEnabled(e);
            if (e) {
                addMouseListener(this);
            } else {
                removeMouseListener(this);
            }
            // Disabling drops hover, since a disabled button gets no mouse events to clear it;
            // enabling returns to plain up or down and keeps whether the button was pressed.
            switch(state) {
            case STATE_UP:
            case STATE_HOVER:
                setState(STATE_DISABLED_UP);
                break;
            case STATE_DOWN:
            case STATE_HOVER_DOWN:
                setState(STATE_DISABLED_DOWN);
                break;
            case STATE_DISABLED_UP:
                setState(STATE_UP);
                break;
            case STATE_DISABLED_DOWN:
                setState(STATE_DOWN);
                break;
            }
        }
    }
    
    /**
     * Fills the button with the background color, then draws the images
     * of the current state and the label.
     * @see Component
     */
    public void paint(Graphics g) {
        Dimension size = getSize();
        Color savedColor = g.getColor();
        if (null != getBackground()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
        }
        int x = 0;
        int y = 0;
        // Fixed 2-pixel left inset for icon and label; the other sides are 0.
        Insets insets = new Insets(0, 2, 0, 0);
        int width = size.width;
        int height = size.height;

        int imgWidth = 0, imgHeight = 0;
        try {
            // Blocks until every image registered under the current state's ID has loaded or
            // failed; if any of them failed, both layers are skipped but the label is still
            // painted.
            if (!tracker.checkID(state)) {
                tracker.waitForID(state);
            }
            if (!tracker.isErrorID(state)) {
                int upIndex = stateIndex(state, 1);
                int downIndex = stateIndex(state, 2);
                Image up = upImages[upIndex];
                Image down = downImages[downIndex];
                
                // If background images exist, draw them
                if (down != null) {
                    if (null != padding) {
                        // With padding the background is nine-sliced; without it the whole image
                        // is scaled to the button size.
                        drawStretchedImage(g, down, padding, size);
                    } else {
                        g.drawImage(down, x, y, width, height, null);
                    }
                }
                
                // Determine the selected image's dimensions (out of the
                // 'up' images).
                imgWidth = up != null ? up.getWidth(this) : 0;
                imgHeight = up != null ? up.getHeight(this) : 0;

                // Draw the button image
                if (hasStyle(FLAG_BELOW)) {
                    // FLAG_BELOW centres the icon horizontally at the top, and FLAG_RIGHT places
                    // it at the left inset, centred vertically; for example, height 20 and a
                    // 16-pixel icon give x 2, y 2. With neither flag it stays at 0,0.
                    x = insets.left + ((width - imgWidth) / 2);
                    y = insets.top;
                } else if (hasStyle(FLAG_RIGHT)) {
                    x = insets.left;
                    y = insets.top + ((height - imgHeight) / 2);
                }
                if (up != null) {
                    g.drawImage(up, x, y, this);
                }
            }
        } catch (Throwable e) {
            // Any failure, including an interrupted wait, is logged and painting goes on with the
            // label.
            Log.printStackTrace(e);
        }

        // Paint label, if any
        Color lblColor;
        switch(state) {
        case STATE_DISABLED_UP:
        case STATE_DISABLED_DOWN:
            // Disabled states always draw the label gray, whatever the foreground colour.
            lblColor = Color.gray;
            break;
        default:
            lblColor = getForeground();
        }
        g.setColor(lblColor);

        // measureLabel sizes the text by the toggled flag, while the text drawn below is chosen by
        // whether state is a pressed variant.
        Dimension labelSize = measureLabel();
        if (hasStyle(FLAG_BELOW)) {
            int availWidth = size.width - (insets.left + insets.right);
            x = insets.left + ((availWidth - labelSize.width) / 2);
            y = insets.top + imgHeight + labelSize.height;
        } else if (hasStyle(FLAG_RIGHT)) {
            int availHeight = size.height - (insets.top + insets.bottom);
            x = insets.left + imgWidth;
            // y is a text baseline: for example, height 20 and a 14-pixel font give (14 + 20) / 2
            // - 3 = 14, then 15 after the one-pixel shift below.
            y = insets.top + (labelSize.height + availHeight) / 2 - 3;
        } else if (hasStyle(FLAG_CENTER)) {
            // A label wider than the button keeps x at 0 rather than a negative offset.
            if (size.width > labelSize.width) {
                x = (size.width-labelSize.width)/2;
            }
            y = (labelSize.height + height)/2 - 3;
        }
        String painted = !isPressedState()? label : pressedLabel; 
        if (null != painted) {
            // Every label is shifted one pixel right and down before drawing.
            x++;
            y++;
            g.drawString(painted, x, y);
        }
        g.setColor(savedColor);
    }

    private boolean isPressedState() {
        return STATE_DISABLED_DOWN == state ||
               STATE_DOWN == state ||
               STATE_HOVER_DOWN == state;
    }

    private boolean hasStyle(int flag) { return hasFlag(style, flag); }

    private static boolean hasFlag(int style, int flag) {
        return 0 != ((style) & (flag));
    }

    /**
     * @return The size needed for the current state's images and the
     * labels, but at least the minimum size.
     */
    public Dimension getPreferredSize() { 
        Dimension size = new Dimension();
        
        try {
            // Waits for the current state's images so that loaded sizes are measured; on a load
            // error, images add nothing.
            if (!tracker.checkID(state)) {
                tracker.waitForID(state);
            } 
            if (!tracker.isErrorID(state)) { 
                int downIndex = stateIndex(state, 2);
                int upIndex = stateIndex(state, 1);
                
                int upW = upImages[upIndex] != null ?
                    upImages[upIndex].getWidth(this) : 0;
                int upH = upImages[upIndex] != null ?
                    upImages[upIndex].getHeight(this) : 0;
                int downW = downImages[downIndex] != null ?
                    downImages[downIndex].getWidth(this) : 0;
                int downH = downImages[downIndex] != null ?
                    downImages[downIndex].getHeight(this) : 0;
                // The larger of the two layers for the current state sets the base size.
                size.width = Math.max(upW, downW);
                size.height = Math.max(upH, downH);
            }

            // Example with FLAG_RIGHT: 16x16 images and a label 40 wide and 14 high give 16 + 40 +
            // 8 = 64 wide and max(16, 14) = 16 high, before the minimum size is applied.
            Dimension labelSize = measureBothLabels();
            if (labelSize.width > 0) {
                if (hasStyle(FLAG_BELOW)) {
                    size.width = Math.max(size.width, labelSize.width + 10);
                    if (labelSize.height > 0) {
                        size.height += (labelSize.height + 2);
                    }
                } else if (hasStyle(FLAG_RIGHT)) {
                    size.width += labelSize.width + 8;
                    size.height = Math.max(size.height, labelSize.height);
                }
            }
            Dimension min = getMinimumSize();
            size.width = Math.max(size.width, min.width);
            size.height = Math.max(size.height, min.height);
        } catch (InterruptedException ie) {}
        return size;
    }

    /**
     * Indicate if the button is in a pressed (toggled) state.
     * @return True if button is in a pressed state.
     */
    public boolean isToggled() { return toggled; }
    
    /**
     * Set the button in a pressed (toggled) state or release it.
     */
    public void setToggled(boolean t) {
        // Flips the up/down part of the current state and keeps its hover or disabled part, so the
        // picture follows the toggled flag; no action event is fired. Any value outside the six
        // states is rejected.
        if (isToggled() != t) {
            toggled = t;
            int newState;
            switch (state) {
            case STATE_DISABLED_UP:
                newState = STATE_DISABLED_DOWN;
                break;
            case STATE_DISABLED_DOWN:
                newState = STATE_DISABLED_UP;
                break;
            case STATE_UP:
                newState = STATE_DOWN;
                break;
            case STATE_DOWN:
                newState = STATE_UP;
                break;
            case STATE_HOVER:
                newState = STATE_HOVER_DOWN;
                break;
            case STATE_HOVER_DOWN:
                newState = STATE_HOVER;
                break;
            default:
                throw new IllegalStateException(
                    "Invalid state: " + state
                );
            }
            setState(newState);
        }
    }
    
    /** Accessor for label. */
    public String getLabel() { return label; }
    
    /** Accessor for label. */
    public void setLabel(String text) { label = text; }

    /** Adds the specified action listener to receive action events from this button. */
    public void addActionListener(ActionListener l) {
	// The multicaster chains listeners so that fireAction reaches each one.
	actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    /** Removes the specified action listener so that it no longer receives action events from this button. */
    public void removeActionListener(ActionListener l) {
	actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    protected void fireAction() {
        if(actionListener != null) {
            // The command is whatever setActionCommand stored, possibly null.
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
            actionListener.actionPerformed(e);
        }
    }

    public String getPressedLabel() { return pressedLabel; }
    public void setPressedLabel(String label) { pressedLabel = label; }

    private Dimension measureBothLabels() {
        // Height comes from the component font's metrics, and width from the metrics of a new
        // graphics context, which is disposed right after.
        FontMetrics fm = getFontMetrics(getFont());
        Graphics graphics = getGraphics();
        FontMetrics labelMetrics = graphics.getFontMetrics();
        graphics.dispose();
        
        // Get length of button's label
        int fontLength = 0;
        // Widths are measured over the whole label strings, so any
        // characters are counted.
        if (null != label) {
            fontLength = labelMetrics.stringWidth(label);
        }
        // Toggle buttons reserve room for the wider of the two labels, so the preferred size fits
        // whichever one is drawn.
        if (hasStyle(FLAG_TOGGLE) && null != pressedLabel) {
            int plen = labelMetrics.stringWidth(pressedLabel);
            if (plen > fontLength) {
                fontLength = plen;
            }
        }

        // No text means height 0, so getPreferredSize adds no label space.
        int fontHeight = fontLength > 0 ? fm.getHeight() : 0;
        return new Dimension(fontLength, fontHeight);
    }

    private Dimension measureLabel() {
        FontMetrics fm = getFontMetrics(getFont());
        
        // Get length of button's label
        int flen = 0;
        // Chooses the text by the toggled flag, not by state.
        if (isToggled()) {
            flen = null != pressedLabel ? fm.stringWidth(pressedLabel) : 0;
        } else {
            flen = null != label ? fm.stringWidth(label) : 0;
        }
        int fontHeight = flen > 0 ? fm.getHeight() : 0;
        return new Dimension(flen, fontHeight);
    }

    public void mouseClicked(MouseEvent e) {
        // do nothing.
    }

    public void mousePressed(MouseEvent e) {
        pressed = true;
        // pressed is set for any mouse button, but only the left button shows the down state.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            setState(ImageButton.STATE_DOWN);
        }
    }

    public void mouseReleased(MouseEvent e) {
        pressed = false;
        // Signal listeners that action has been performed.
        if (contains(e.getX(), e.getY())) {
            if (hasStyle(ImageButton.FLAG_TOGGLE)) {
                // The new state is taken from the old toggled value before it flips: a latched
                // button goes back to plain hover, and an unlatched one goes to hover-down.
                setState(isToggled() ?
                        ImageButton.STATE_HOVER :
                        ImageButton.STATE_HOVER_DOWN);
                toggled = !isToggled();
            } else {
                setState(ImageButton.STATE_HOVER);
            }
            fireAction();
        }
    }

    public void mouseEntered(MouseEvent e) {
        // While a press is in progress, entering does not switch to a hover state.
        if (!pressed) {
            setState(isToggled() ? 
                ImageButton.STATE_HOVER_DOWN : 
                ImageButton.STATE_HOVER
            );
        }
    }

    public void mouseExited(MouseEvent e) {
        // Leaving always drops hover, even during a press, and shows down only for a latched
        // button.
        setState(isToggled() ? 
            ImageButton.STATE_DOWN : 
            ImageButton.STATE_UP
        );
    }

    /**
     * Draw a scaled image with specified padding (number of pixels for
     * superimposition) on its edges.  Blending is not supported.
     */
    private void drawStretchedImage(
            Graphics g,
            Image img,
            Insets padding,
            Dimension size) {
        // Splits both source and target into a 3x3 grid at the padding lines: corners are copied
        // unscaled, edges stretch along one axis and the centre along both. For example, a 20x20
        // image with padding 2 on a 100x20 button maps source columns 0, 2, 18, 20 to 0, 2, 98,
        // 100.
        int imgWidth = img.getWidth(null);
        int imgHeight = img.getHeight(null);
            
        int[] srcX = { 0, padding.left, imgWidth - padding.right, imgWidth };
        int[] srcY = { 0, padding.top, imgHeight - padding.bottom, imgHeight };
        int[] dstX = { 0, padding.left, size.width - padding.right, size.width };
        int[] dstY = {
            0,
            padding.top,
            size.height - padding.bottom,
            size.height };
        for (int x = 0; x < srcX.length - 1; ++x) {
            for (int y = 0; y < srcY.length - 1; ++y) {
                int dstWidth = dstX[x + 1] - dstX[x];
                int dstHeight = dstY[y + 1] - dstY[y];
                // Cells with no target area, such as when the padding meets or exceeds the button
                // size, are skipped.
                if (dstWidth > 0 && dstHeight > 0) {
                    g.drawImage(
                        img,
                        dstX[x], dstY[y],
                        dstX[x + 1], dstY[y + 1],
                        srcX[x], srcY[y],
                        srcX[x + 1], srcY[y + 1],
                        null);
                }
            }
        }
    }

    /**
     * Positive values represent an inset or "stretch" on the source image.
     */
    public void setPadding(
            int left,
            int right,
            int top,
            int bottom) {
        // All-zero padding is stored as null, which makes paint scale the whole background instead
        // of slicing it.
        if (0 == left && 0 == right && 0 == top && 0 == bottom) {
            System.err.println("Invalid insets: ");
            padding = null;
        } else {
            // Arguments arrive as left, right, top, bottom, while Insets takes top, left, bottom,
            // right.
            padding = new Insets(top, left, bottom, right);
        }
    }
}
