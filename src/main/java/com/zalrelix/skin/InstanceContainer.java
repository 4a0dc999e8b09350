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
 * A component instance of FrameContainer.
 */
public class InstanceContainer extends JPanel implements InstanceQuery {

    // template-derived attributes 

    private ComponentContainer container = null;

    private FrameContainer component = null;

    private Insets insets = null;

    // construction attributes 

    private Skin skin = null;

    private Dimension preferredSize = null;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    // -----------------------------------------------------------------------

    /**
     * Constructs a new instance of InstanceContainer.
     */
    public InstanceContainer(SkinFrame skinFrame,
      ComponentContainer container, FrameContainer component, Insets insets) {

        this.container = container;
        this.component = component;
        this.insets = insets;

        if (skinFrame != null) {
            this.skin = skinFrame.getSkin();
        }

        InstanceToolBox.initInstance(component, container, this);

        setInstanceBounds(skinFrame);

        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
    }

    /**
     * Creates a component instance that uses the given skin instead of a
     * skin frame.
     */
    public InstanceContainer(Skin skin, ComponentContainer container,
      FrameContainer c, Insets border) {

        // Passing a null skin frame means no SkinAdapter is created. The skin stays null while the
        // instance is initialised and bounded, and is assigned only afterwards.
        this((SkinFrame) null, container, c, border);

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
        // Swing passes coordinates relative to this component, so the region area has to be
        // expressed in the component's own coordinate space for hit testing to line up.
        if (regionArea == null)
            return super.contains(x, y);
        else
            return regionArea.contains(x, y);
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
        // Without a skin, including while the skin-based constructor is still running, the
        // standard Swing size is used. Otherwise the stored size, which may be null, goes to the
        // toolbox.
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
        // Only stores the value. Unlike JComponent.setPreferredSize, it neither calls the
        // superclass nor triggers revalidation.
        this.preferredSize = d;
    }

    /**
     * Computes and returns the component's default preferred size.
     */
    public Dimension getPreferredSize(Graphics g) {

        // if a non-default preferred size has been set, return it immediately
        if (preferredSize != null)
            return (preferredSize);

        // The size is the base image plus insets and margins on each side. A 40x20 image with
        // insets of 2 and margins of 3 all round gives 40+4+6 = 50 by 20+4+6 = 30. Without a base
        // image it stays 0x0 before adjustment.
        Dimension dim = new Dimension(0, 0);
        Insets margin = container.getAttributes().getMargins();

        if (container.getBaseImage() != null) {
            dim.width += container.getBaseImage().getIconWidth() +
              insets.left + insets.right +
              margin.right + margin.left;

            dim.height += container.getBaseImage().getIconHeight() +
              insets.top + insets.bottom +
              margin.top + margin.bottom;
        }

        return (InstanceToolBox.adjustPreferredSize(this, dim));
    }

    /**
     * Sets the expression bounds of this component.
     */
    public void setExpressionBounds(Rectangle b) {
    }

    /**
     * Closes the component instance when it needs to be freed from memory.
     */
    public void close() {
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
        return container;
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
        Skin.validateThread();

        // Only the width and height of these parent-relative bounds are used. Drawing starts at
        // the inset origin in local coordinates.
        Rectangle bounds = getBounds();

        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.top + insets.bottom;

        // The edge clip holds the left, top, right and bottom border widths in that order. It is
        // read even when hasEdgeClip() is false, so getEdgeClip() must never return null. The size
        // below is raised so at least one pixel stays between opposite borders: a clip of
        // {4,4,4,4} turns a 6-pixel width into 9.
        int clip[] = container.getEdgeClip();

        // set the minimum acceptable painting size
        bounds.width = Math.max(bounds.width, clip[0] + clip[2] + 1);
        bounds.height = Math.max(bounds.height, clip[1] + clip[3] + 1);

        g.setColor(getBackground());

        // fill the clearing area
        if (isOpaque())
            g.fillRect(insets.left, insets.top,
              bounds.width, bounds.height);

        int ox = insets.left, oy = insets.top;

        ImageIcon icon = container.getBaseImage();

        // nothing to draw without a base image
        if (icon == null)
            return;

        // The source rectangle spans the whole image. With an edge clip the image is drawn as nine
        // pieces. Corners are copied unscaled. Each edge is stretched from the one-pixel row or
        // column just past the top-left corner. The centre is stretched from the image's middle
        // region. Without a clip, the whole image is stretched over the inner area.
        int tlx = 0, tly = 0, brx = 0, bry = 0;
        brx = tlx + icon.getIconWidth();
        bry = tly + icon.getIconHeight();

        // if EdgeClip is set, then use it ...
        if (container.hasEdgeClip()) {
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
    }

}
// end of class InstanceContainer
