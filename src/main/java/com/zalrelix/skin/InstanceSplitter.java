package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JToolTip;

/**
 * A skinned split pane; its first child goes left (or on top when the frame component
 * is vertical), its second right (or below).
 */
public class InstanceSplitter extends JSplitPane implements InstanceQuery {

    private ComponentSplitter template = null;

    private FrameSplitter component = null;

    private Skin skin = null;

    private Dimension preferredSize = null;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    private double share = -1;

    /**
     * Constructs a new instance of InstanceSplitter.
     */
    public InstanceSplitter(Skin skin, SkinFrame skinFrame,
      ComponentSplitter template, FrameSplitter component, Insets insets) {

        this.template = template;
        this.component = component;
        this.skin = (skin != null || skinFrame == null) ? skin : skinFrame.getSkin();

        InstanceToolBox.initInstance(component, template, this);
        // JSplitPane starts with two buttons of its own; the frame's children take their places.
        setLeftComponent(null);
        setRightComponent(null);

        setOrientation(component.getVertical() ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
        setContinuousLayout(component.getDynamicSizing());
        if (template.getDividerSize() > 0)
            setDividerSize(template.getDividerSize());

        setInstanceBounds(skinFrame);

        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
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
     */
    public void setRegionArea(Area regionArea) {
        this.regionArea = regionArea;
    }

    /**
     * Performs area-based hit testing if a region area is set.
     */
    public boolean contains(int x, int y) {
        if (regionArea == null)
            return super.contains(x, y);
        else
            return regionArea.contains(x, y);
    }

    /**
     * Sets the instance's bounds within the given root frame.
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
        return InstanceToolBox.getPreferredSize(skin, this, preferredSize);
    }

    /**
     * Sets the preferred size to use.  If null is passed, then the component's
     * internal default is used.
     */
    public void setPreferredSize(Dimension d) {
        this.preferredSize = d;
    }

    /**
     * Computes and returns the component's default preferred size.
     */
    public Dimension getPreferredSize(Graphics g) {
        if (preferredSize != null)
            return preferredSize;
        return InstanceToolBox.adjustPreferredSize(this, super.getPreferredSize());
    }

    /**
     * Sets the expression bounds of this component.
     */
    public void setExpressionBounds(Rectangle b) {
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
     * Resets the state of the instance to its default.
     */
    public void resetState() {
    }

    /**
     * Closes the component instance when it needs to be freed from memory.
     */
    public void close() {
    }

    /**
     * A share given before the split pane has a size places the divider once it has one.
     */
    public void setDividerLocation(double proportionalLocation) {
        share = proportionalLocation;
        super.setDividerLocation(proportionalLocation);
    }

    /**
     * Until the divider has a place, it goes at the share it was given once the split pane has a
     * size, else where the skin's bounds of the first child end. The skin then lays out what each
     * child holds at the size the split pane gives it.
     */
    public void doLayout() {
        Component first = getLeftComponent();
        int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
        if (getDividerLocation() < 0 && share >= 0 && size > getDividerSize())
            setDividerLocation(share);
        else if (getDividerLocation() < 0 && share < 0 && first != null && first.getWidth() > 1 && first.getHeight() > 1)
            setDividerLocation(getOrientation() == HORIZONTAL_SPLIT ? first.getWidth() : first.getHeight());
        super.doLayout();
        SkinFrame frame = SkinWindow.getSkinFrame(this);
        for (int i = 0; frame != null && i < getComponentCount(); i++)
            frame.getSkinContentPane().resizeComponents(getComponent(i));
    }

}
// end of class InstanceSplitter
