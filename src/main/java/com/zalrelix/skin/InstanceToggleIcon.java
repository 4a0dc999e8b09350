package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;

/**
 * A skinned tool toggle button: its icon states are frames of the frame component's
 * icon image, stacked vertically, over the template's base image; selected shows the pressed
 * frame.
 */
public class InstanceToggleIcon extends JToggleButton implements InstanceQuery {

    private ComponentToolIcon template = null;

    private FrameToolIcon component = null;

    private Skin skin = null;

    private Dimension preferredSize = null;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    /**
     * Constructs a new instance of InstanceToggleIcon.
     */
    public InstanceToggleIcon(SkinFrame skinFrame,
      ComponentToolIcon template, FrameToolIcon component, Insets insets) {

        this.template = template;
        this.component = component;

        if (skinFrame != null) {
            this.skin = skinFrame.getSkin();
        }

        InstanceToolBox.initInstance(component, template, this);

        setText(component.getText());
        setMnemonic(component.getMnemonic());
        if (component.getIconImage() != null) {
            int count = component.getIconImageCount();
            setIcon(InstanceToolBox.cropFrame(component.getIconImage(), count, component.getIconImageIndex(0)));
            setRolloverIcon(InstanceToolBox.cropFrame(component.getIconImage(), count, component.getIconImageIndex(1)));
            setPressedIcon(InstanceToolBox.cropFrame(component.getIconImage(), count, component.getIconImageIndex(2)));
            setDisabledIcon(InstanceToolBox.cropFrame(component.getIconImage(), count, component.getIconImageIndex(3)));
        }
        setMargin(template.getAttributes().getMargins());
        // Without an image, the look and feel paints the button's area, so its selected state shows.
        setContentAreaFilled(component.getIconImage() == null);
        setBorderPainted(false);
        setFocusPainted(false);
        setRolloverEnabled(true);
        if (component.getIconImage() != null)
            setSelectedIcon(getPressedIcon());

        setInstanceBounds(skinFrame);

        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
    }

    /**
     * Creates a component instance that uses the given skin instead of a
     * skin frame.
     */
    public InstanceToggleIcon(Skin skin, ComponentToolIcon template,
      FrameToolIcon c, Insets insets) {

        this((SkinFrame) null, template, c, insets);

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
     * Paints the template's base image for the button's state under the text and icon.
     */
    protected void paintComponent(Graphics g) {
        if (template.getBaseImage() != null)
            BackgroundImage.paintButton(this, template, g);
        super.paintComponent(g);
    }

}
// end of class InstanceToggleIcon
