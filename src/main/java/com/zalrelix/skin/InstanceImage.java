package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * Shows one frame of a horizontal image strip. When the strip holds more than one frame, it
 * animates it on its own thread.
 */
public class InstanceImage extends JPanel implements InstanceQuery {

    // template-derived attributes 

    private ComponentTemplate template = null;

    private FrameImage component = null;

    /**
     * Index into the strip. It can be -1 or equal to the frame count for a while, so every reader
     * clamps or wraps it.
     */
    private int animationFrame = 0;

    private AnimationThread animator = null;

    private Insets insets = null;

    // construction attributes 

    private Skin skin = null;

    private Dimension preferredSize = null;

    private ImageIcon icon = null;

    private int delay = 0;

    private int loopDelay = 0;

    /**
     * A negative value loops forever, 0 halts the animation, and a positive value counts down by
     * one per completed pass.
     */
    private int loopCounter = -1;

    private boolean started = false;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    /**
     * Constructs a new instance of InstanceImage.
     */
    public InstanceImage(SkinFrame skinFrame,
      ComponentTemplate template, FrameImage component, Insets insets) {

        this.template = template;
        this.component = component;
        this.insets = insets;

        if (skinFrame != null) {
            this.skin = skinFrame.getSkin();
        }

        InstanceToolBox.initInstance(component, template, this);

        setIcon(component.getImage());
        setDelay(component.getDelay());
        setLoopCounter(component.getLoopCounter());
        setLoopDelay(component.getLoopDelay());

        setInstanceBounds(skinFrame);

        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }

        // Created last, so the setters above find no animator to wake. It is started lazily on the
        // first paint.
        if (component.getFrames() > 1)
            animator = new AnimationThread();
    }

    /**
     * Creates a component instance that uses the given skin instead of a
     * skin frame.
     */
    public InstanceImage(Skin skin, ComponentTemplate template,
      FrameImage c, Insets border) {

        // The skin is null while the delegated constructor runs and is set only afterwards. No
        // SkinAdapter is created on this path.
        this((SkinFrame) null, template, c, border);

        this.skin = skin;
    }

    /**
     * Returns the ComponentBounds.
     */
    public ComponentBounds getComponentBounds() {
        return componentBounds;
    }

    /**
     * Create and return a JToolTip with all configurable options set.
     */
    public JToolTip createToolTip() {
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    /**
     * Sets the region area to the given area.
     *
     * @param regionArea The new region area.
     */
    public void setRegionArea(Area regionArea) {
        this.regionArea = regionArea;
    }

    /**
     * Overrides the default contains() method to perform area-based hit
     * testing if a region area is set.
     */
    public boolean contains(int x, int y) {
        if (regionArea == null) {
            return super.contains(x, y);
        } else {
            return regionArea.contains(x, y);
        }
    }

    /**
     * Overrides the default contains() method to perform area-based hit
     * testing if a region area is set.
     */
    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    /**
     * Resets the state of the instance to its default.
     */
    public void resetState() {
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
        repaint();
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Negative delays are ignored. A delay of 0 makes wait(0) block until woken, so frames then
     * advance only when a setter wakes the thread.
     */
    public void setDelay(int delay) {
        if (delay < 0)
            return;

        this.delay = delay;

        if (animator != null)
            animator.wake();
    }

    public int getLoopDelay() {
        return loopDelay;
    }

    public void setLoopDelay(int delay) {
        this.loopDelay = delay;

        if (animator != null)
            animator.wake();
    }

    public int getLoopCounter() {
        return loopCounter;
    }

    public void setLoopCounter(int counter) {
        this.loopCounter = counter;

        if (animator != null)
            animator.wake();
    }

    /**
     * Ignored for a single-frame image. With a non-zero loop counter the frame is stored one
     * lower, because a woken animator increments animationFrame as soon as its delay wait returns.
     * Passing 0 stores -1, which both run() and paintFrame treat as frame 0.
     */
    public void setAnimationFrame(int frame) {
        if (animator != null) {
            if (loopCounter != 0) frame--;
            this.animationFrame = frame;
            animator.wake();
            repaint();
        }
    }

    public int getAnimationFrame() {
        return animationFrame;
    }

    /**
     * Sets the instance's bounds within the given root frame.
     *
     * @param frame The root frame.
     */
    public void setInstanceBounds(SkinFrame frame) {
        InstanceToolBox.setInstanceBounds(frame, this);
    }

    /**
     * Returns the instance's preferred size.
     */
    public Dimension getPreferredSize() {
        if (skin == null)
            return super.getPreferredSize();
        else
            return (InstanceToolBox.getPreferredSize(skin, this, preferredSize));
    }

    /**
     * Sets the preferred size to use.  If null is passed, then the component's
     * internal default is used.
     */
    public void setPreferredSize(Dimension d) {
        this.preferredSize = d;
    }

    /**
     * Sets the expression bounds of this component.
     */
    public void setExpressionBounds(Rectangle b) {
    }

    /**
     * Computes and returns the component's default preferred size.
     */
    public Dimension getPreferredSize(Graphics g) {

        // if a non-default preferred size has been set, return it immediately
        if (preferredSize != null)
            return (preferredSize);

        Dimension dim = new Dimension(0, 0);
        Insets margin = template.getAttributes().getMargins();

        if (getIcon() != null) {
            // Width is one frame plus insets and margins. A 120x30 strip of 4 frames with insets
            // of 2 and margins of 3 gives 30+4+6 = 40 by 30+4+6 = 40.
            dim.width += getIcon().getIconWidth() / component.getFrames() +
              insets.left + insets.right +
              margin.right + margin.left;

            dim.height += getIcon().getIconHeight() +
              insets.top + insets.bottom +
              margin.top + margin.bottom;
        }

        return (InstanceToolBox.adjustPreferredSize(this, dim));
    }

    /**
     * Closes the component instance when it needs to be freed from memory.
     */
    public void close() {

        // Clearing the reference keeps later setters from waking a stopped thread, and stops
        // paintFrame from starting one.
        if (animator != null) {
            animator.shutdown();
            animator = null;
        }
    }

    /**
     * Returns the base JComponent used by this instance.
     */
    public JComponent getBaseComponent() {
        return this;
    }

    /**
     * Returns the ComponentTemplate that this instance uses.
     */
    public ComponentTemplate getComponentTemplate() {
        return template;
    }

    /**
     * Returns the FrameComponent that this instance displays.
     */
    public FrameComponent getFrameComponent() {
        return component;
    }

    /**
     * Paints the component using the current base image.
     */
    protected void paintComponent(Graphics g) {
        // The skin background is painted first so transparent parts of the frame show it.
        SkinFrame skinFrame = SkinWindow.getSkinFrame(this);
        if (skinFrame != null) {
            skinFrame.getSkinContentPane().paintBackground(this, g);
        }
        paintFrame(g, skinFrame);
    }

    /**
     * Draws the current animation frame of the icon.
     *
     * @param g The graphics to draw on.
     * @param skinFrame The skin frame containing this instance, or null.
     */
    protected void paintFrame(Graphics g, SkinFrame skinFrame) {
        Skin.validateThread();
        if (getIcon() == null) {
            return;
        }

        Rectangle bounds = getBounds();

        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.top + insets.bottom;

        g.setColor(getBackground());

        // fill the clearing area
        if (isOpaque())
            g.fillRect(insets.left, insets.top,
              bounds.width,
              bounds.height);

        // Clamp to a valid frame. After a finite loop ends, animationFrame equals the frame count,
        // so the last frame stays visible.
        int frame = animationFrame;

        if (frame >= component.getFrames())
            frame = component.getFrames() - 1;
        if (frame < 0)
            frame = 0;

        // Source x range of the frame: in a 120-pixel strip of 4 frames, frame 2 spans 60 to 90.
        // Integer division leaves any remainder pixels at the strip's right end unused.
        int tlx = frame * (getIcon().getIconWidth() / component.getFrames()), tly = 0;
        int brx = tlx + getIcon().getIconWidth() / component.getFrames(),
          bry = tly + getIcon().getIconHeight();
        ImageIcon icon = getIcon();

        int ox = insets.left;
        int oy = insets.top;

        // if EdgeClip is set, then use it ...
        if (component.useEdgeClip()) {
            // Same layout as the container's clip (left, top, right, bottom), applied inside the
            // selected frame rather than the whole strip.
            int clip[] = component.getEdgeClip();

            // top-left corner
            g.drawImage(icon.getImage(),
              ox, oy,
              ox + clip[0], oy + clip[1],
              tlx, tly,
              tlx + clip[0], tly + clip[1],
              null);
            // top-right corner
            g.drawImage(icon.getImage(),
              ox + bounds.width - clip[2], oy,
              ox + bounds.width, oy + clip[1],
              brx - clip[2], tly,
              brx, tly + clip[1],
              null);
            // bottom-left corner
            g.drawImage(icon.getImage(),
              ox, oy + bounds.height - clip[3],
              ox + clip[0], oy + bounds.height,
              tlx, bry - clip[3],
              tlx + clip[0], bry,
              null);
            // bottom-right corner
            g.drawImage(icon.getImage(),
              ox + bounds.width - clip[2],
              oy + bounds.height - clip[3],
              ox + bounds.width,
              oy + bounds.height,
              brx - clip[2], bry - clip[3],
              brx, bry,
              null);
            // top edge
            g.drawImage(icon.getImage(),
              ox + clip[0], oy,
              ox + bounds.width - clip[2], oy + clip[1],
              tlx + clip[0], tly,
              tlx + clip[0] + 1, tly + clip[1],
              null);
            // bottom edge
            g.drawImage(icon.getImage(),
              ox + clip[0], oy + bounds.height - clip[3],
              ox + bounds.width - clip[2],
              oy + bounds.height,
              tlx + clip[0], bry - clip[3],
              tlx + clip[0] + 1, bry,
              null);
            // left edge
            g.drawImage(icon.getImage(),
              ox, oy + clip[1],
              ox + clip[0], oy + bounds.height - clip[3],
              tlx, tly + clip[1],
              tlx + clip[0], tly + clip[1] + 1,
              null);
            // right edge
            g.drawImage(icon.getImage(),
              ox + bounds.width - clip[2], oy + clip[1],
              ox + bounds.width, oy + bounds.height - clip[3],
              brx - clip[2], tly + clip[1],
              brx, tly + clip[1] + 1,
              null);
            // center
            g.drawImage(icon.getImage(),
              ox + clip[0], oy + clip[1],
              ox + bounds.width - clip[2],
              oy + bounds.height - clip[3],
              tlx + clip[0], tly + clip[1],
              brx - clip[2], bry - clip[3],
              null);
        } else {
            // stretch the entire image to fit
            g.drawImage(icon.getImage(),
              ox, oy,
              ox + bounds.width,
              oy + bounds.height,
              tlx, tly,
              brx, bry,
              null);
        }

        // start the animator thread if we didn't start it already
        if (!started && animator != null) {
            // The flag is set before start() because a Thread may be started only once; a second
            // start() throws IllegalThreadStateException.
            started = true;
            animator.start();
        }
    }

    /**
     * run() holds this monitor throughout. wait() releases it, which lets wake() and shutdown()
     * enter and cut a pending wait short.
     */
    private class AnimationThread extends Thread {

        boolean stopped = false;

        // force the thread to stop, and have run() return 
        public synchronized void shutdown() {
            // The loop sees the flag at its next check. A pending wait ends early, but the rest of
            // that pass still runs.
            stopped = true;
            notifyAll();
        }

        // wake up the thread
        public synchronized void wake() {
            notifyAll();
        }

        public synchronized void run() {

            while (!stopped) {

                // Halted state: block until a setter or shutdown wakes the thread, then re-check
                // everything. An interrupt is swallowed and likewise leads to a re-check.
                if (loopCounter == 0) {
                    // wait until woken up
                    try {
                        wait(0);
                    } catch (InterruptedException e) {
                    }

                    continue;
                }

                // Wraps the index after a completed pass and repairs values set from outside, such
                // as -1.
                if (animationFrame < 0 || animationFrame >= component.getFrames())
                    animationFrame = 0;

                repaint();

                try {
                    // sleep for the frame delay, or until woken up
                    wait(getDelay());
                } catch (InterruptedException ie) {
                }

                // Also runs when the wait was cut short by wake(), so each wake while animating
                // advances one frame.
                animationFrame++;

                // End of a pass: count it down if finite, then pause for the loop delay. The index
                // stays past the end until the next iteration wraps it, or, once the counter
                // reaches 0, until the thread is woken.
                if (animationFrame >= component.getFrames()) {
                    if (loopCounter > 0)
                        loopCounter--;

                    if (getLoopDelay() > 0) {
                        try {
                            wait(getLoopDelay());
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }

}
// end of class InstanceImage
