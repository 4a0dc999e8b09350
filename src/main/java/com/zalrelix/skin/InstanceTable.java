package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;

/**
 * A skinned table, whose cells are rendered in the look of its template.
 */
public class InstanceTable extends JTable implements InstanceQuery {

    private ComponentTable template = null;

    private FrameTable component = null;

    private Skin skin = null;

    private Dimension preferredSize = null;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    /**
     * Constructs a new instance of InstanceTable.
     */
    public InstanceTable(SkinFrame skinFrame,
      ComponentTable template, FrameTable component, Insets insets) {

        this.template = template;
        this.component = component;

        if (skinFrame != null) {
            this.skin = skinFrame.getSkin();
        }

        InstanceToolBox.initInstance(component, template, this);

        setSelectionForeground(template.getSelectForeground());
        setSelectionBackground(template.getSelectBackground());
        if (template.getGridColor() != null)
            setGridColor(template.getGridColor());
        setDefaultRenderer(Object.class, new SkinTableCellRenderer(skin, template));

        setInstanceBounds(skinFrame);

        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
    }

    /**
     * Creates a component instance that uses the given skin instead of a
     * skin frame.
     */
    public InstanceTable(Skin skin, ComponentTable template,
      FrameTable c, Insets insets) {

        this((SkinFrame) null, template, c, insets);

        this.skin = skin;
        setDefaultRenderer(Object.class, new SkinTableCellRenderer(skin, template));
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

}
// end of class InstanceTable
