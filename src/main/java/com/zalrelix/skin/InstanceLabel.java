package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.JViewport;

public class InstanceLabel extends JPanel implements InstanceQuery {

    // template-derived attributes

    /**
     * The component template, which provides global component attributes.
     */
    private ComponentTemplate template = null;

    /**
     * The frame component, which provides attributes specific to this instance.
     */
    private FrameLabel component = null;

    /**
     * The insets that the inside of this component has.
     */
    private Insets insets = null;

    /**
     * The label text.
     */
    private String text = "";

    // construction attributes 

    private Skin skin = null;

    private Dimension preferredSize = null;

    private SkinFrame skinFrame = null;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    private StyleLabel style = new StyleLabel();

    /**
     * Copy of the last expression bounds. Its height decides whether setBounds replaces the height
     * with the measured one.
     */
    private Rectangle expressionBounds = null;

    /**
     * Constructs a new instance of InstanceLabel.
     */
    public InstanceLabel(SkinFrame skinFrame,
      ComponentTemplate template, FrameLabel component, Insets insets) {

        // Kept because measuring needs a frame. When it is null, the window's frame is looked up
        // on each use.
        this.skinFrame = skinFrame;
        this.template = template;
        this.component = component;
        this.insets = insets;

        if (skinFrame != null) {
            this.skin = skinFrame.getSkin();
        }

        InstanceToolBox.initInstance(component, template, this);

        text = component.getText();
        style.setText(text);

        setInstanceBounds(skinFrame);

        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
    }

    /**
     * Creates a component instance that uses the given skin instead of a
     * skin frame.
     */
    public InstanceLabel(Skin skin, ComponentTemplate template,
      FrameLabel c, Insets border) {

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
        // Inside a JViewport the grandparent must be an InstanceScrollPane, or the cast fails.
        // Width comes from the visible view width, and only the height is measured.
        if (skin == null)
            return super.getPreferredSize();

        // if we're inside a view port, measure the text against the
        // view port's visible width.
        if (getParent() instanceof JViewport) {
            InstanceScrollPane parent =
              (InstanceScrollPane) getParent().getParent();
            Dimension dim = new Dimension(
              parent.getViewport().getViewRect().width,
              0);

            SkinFrame frame = skinFrame;
            if (frame == null) {
                frame = SkinWindow.getSkinFrame(this);
            }
            // getGraphics() is null while the component is not displayable, so the frame's
            // graphics are borrowed. Either way this method disposes of it.
            Graphics g = getGraphics();
            if (g == null) {
                g = frame.getFrame().getGraphics();
            }

            dim = measureText(g, frame, dim.width);

            g.dispose();

            return dim;
        }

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
        // keep a copy for setBounds()
        expressionBounds = new Rectangle(b);
    }

    /**
     * Computes and returns the component's default preferred size.
     */
    public Dimension getPreferredSize(Graphics g) {

        // if a non-default preferred size has been set, return it immediately
        if (preferredSize != null)
            return (preferredSize);

        SkinFrame frame = skinFrame;
        if (frame == null) {
            frame = SkinWindow.getSkinFrame(this);
        }

        Dimension dim = measureText(g, frame, 0);

        return (InstanceToolBox.adjustPreferredSize(this, dim));
    }

    /**
     * Width 0 measures the text unwrapped, since paintText wraps only for a non-zero width.
     * Returns 0x0 without a skin frame. Outside a viewport the width adds insets, margins and one
     * pixel: 50 pixels of text with insets of 2 and margins of 3 per side gives 50+4+6+1 = 61.
     */
    private Dimension measureText(Graphics g, SkinFrame frame, int w) {
        if (frame == null)
            return new Dimension(0, 0);

        // measure the text within the given width and no height
        Dimension dim = paintText(g, new Rectangle(0, 0, w, 0), false);

        Insets margin = template.getAttributes().getMargins();

        dim.height += insets.top + insets.bottom +
          margin.top + margin.bottom;

        if (!(getParent() instanceof JViewport)) {
            dim.width += insets.left + insets.right +
              margin.left + margin.right + 1;
        }

        return dim;
    }

    /**
     * Changes r in place, so the caller's rectangle carries the measured size afterwards. Outside
     * a viewport and with a skin frame, setExpressionBounds must have been called first, since its
     * height is read here. Text is measured against r.width, so wrapping follows the width being
     * set.
     */
    public void setBounds(Rectangle r) {
        SkinFrame frame = skinFrame;
        if (frame == null) {
            frame = SkinWindow.getSkinFrame(this);
        }
        // use the measured text size for a zero width, and for the height
        // when the expression bounds give no height
        if (frame != null && !(getParent() instanceof JViewport)) {
            Graphics g = getGraphics();
            if (g == null) {
                g = frame.getFrame().getGraphics();
            }
            Dimension dim = measureText(g, frame, r.width);
            g.dispose();

            if (r.width == 0) {
                r.width = dim.width;
            }

            if (expressionBounds.height == 0) {
                r.height = dim.height;
            }
        }

        super.setBounds(r);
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
        return template;
    }

    /**
     * Returns the FrameComponent that this instance displays.
     */
    public FrameComponent getFrameComponent() {
        return component;
    }

    /**
     * Returns the current text.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the new text.
     */
    public void setText(String text) {
        // The style gets the new text before the scroll pane is resized, so the new layout
        // measures it.
        style.setText(text);
        this.text = text;

        // check to see if we are in a view port.  if we are, then adjust
        // our height according to the new label height.
        if (getParent() instanceof JViewport &&
          getParent() != null) {
            // Re-runs the skin layout of the enclosing scroll pane so its height follows the new
            // text. This happens only inside a skin frame.
            InstanceScrollPane parent =
              (InstanceScrollPane) getParent().getParent();
            if (parent != null) {
                SkinFrame frame = SkinWindow.getSkinFrame(this);
                if (frame != null) {
                    parent.invalidate();
                    frame.getSkinContentPane().resizeComponents(parent, true);
                    parent.validate();
                }
            }
        }

        repaint();
    }

    /**
     * Paints the component's styled text.
     */
    protected void paintComponent(Graphics g) {
        // The bounds are parent-relative, but only their size matters, as text is laid out from
        // origin (0,0).
        Rectangle bounds = getBounds();
        paintText(g, bounds, true);
    }

    private Dimension paintText(Graphics g, Rectangle bounds,
      boolean isPaint) {
        Skin.validateThread();

        // Runs on measuring calls too, not only when painting.
        SkinFrame skinFrame = SkinWindow.getSkinFrame(this);
        if (skinFrame != null) {
            skinFrame.getSkinContentPane().paintBackground(this, g);
        }

        // fill the clearing area
        if (isPaint) {
            g.setColor(getBackground());
            if (isOpaque())
                g.fillRect(insets.left, insets.top,
                  bounds.width - (insets.left + insets.right),
                  bounds.height - (insets.top + insets.bottom));
        }

        // The frame component's font overrides the template's.
        Font font;
        if (component.getFont() != null)
            font = component.getFont();
        else
            font = template.getAttributes().getFont();

        // The hint is only ever switched on and stays set on the passed graphics afterwards.
        boolean antialiasThisRun = component.getAntialias(template);

        // set the text antialiasing hint
        if (antialiasThisRun) {
            ((Graphics2D) g).setRenderingHint(
              RenderingHints.KEY_TEXT_ANTIALIASING,
              RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        // Wrapping needs both the wrap flag and a non-zero width, so a zero width yields the
        // unwrapped size.
        return style.paintStyledLabel(g, bounds, new Point(0, 0), insets,
          font, getForeground(),
          component.getJustification(),
          bounds.width != 0 && (component.getWrap()),
          isPaint);
    }

}
// end of class InstanceLabel
