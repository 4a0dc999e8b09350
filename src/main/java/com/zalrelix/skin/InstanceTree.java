package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Represents a skinned tree within a frame.
 */
public class InstanceTree extends JTree implements InstanceQuery, TreeSelectionListener {


    private ComponentTree componentTemplate = null;
    private FrameTree component = null;

    private Insets borderInsets = null;
    private Skin skin = null;

    private Dimension preferredSize = null;

    private Color selectionForeground = Color.BLUE;
    private Color selectionBackground = Color.WHITE;

    private ImageIcon folderOpenIcon = null;
    private ImageIcon folderClosedIcon = null;

    private Area regionArea = null;

    private ComponentBounds componentBounds = new ComponentBounds();

    /**
     * Do-nothing constructor.
     */
    public InstanceTree() {
    }

    /**
     * Constructor.
     *
     * @param frame the parent frame
     * @param componentTemplate a component template
     * @param component a frame tree
     * @param borderInsets the border insets
     */
    public InstanceTree(SkinFrame frame, ComponentTree componentTemplate,
                        FrameTree component, Insets borderInsets) {
        // The UI gets its tree reference before it is installed, because isToggleEvent looks up
        // node paths through it and does nothing extra while it is null.
        final InstanceTreeUI ui = new InstanceTreeUI();
        ui.setTree(this);
        setUI(ui);
        this.componentTemplate = componentTemplate;
        this.component = component;
        this.borderInsets = borderInsets;

        // With no template or no frame tree the tree keeps JTree's default renderer and gets no
        // skin, no bounds and no selection listener.
        if (componentTemplate == null || component == null) {
            return;
        }

        if (frame != null) {
            skin = frame.getSkin();
        }

        if (componentTemplate.getExpand() != null) {
            ui.setExpandedIcon(componentTemplate.getExpand());
        }
        if (componentTemplate.getCollapse() != null) {
            ui.setCollapsedIcon(componentTemplate.getCollapse());
        }
        // Either folder icon may be null, and a non-leaf row then shows no icon.
        folderOpenIcon = componentTemplate.getFolderOpen();
        folderClosedIcon = componentTemplate.getFolderClosed();

        InstanceToolBox.applyComponentSettings(component, componentTemplate, this);

        // The template's selection colors replace the field defaults of blue text on a white
        // background.
        setSelectionForeground(componentTemplate.getSelectForeground());
        setSelectionBackground(componentTemplate.getSelectBackground());

        // Created only after component and componentTemplate are assigned, since the renderer's
        // constructor reads both to decide on antialiasing.
        final InstanceCellRenderer renderer = new InstanceCellRenderer();
        setCellRenderer(renderer);

        setInstanceBounds(frame);

        // Is this a real instance?
        if (frame != null) {
            // Only a tree living in a frame takes its focus color here; the stand-alone
            // constructor sets it from its own skin.
            renderer.setFocusColor(frame.getSkin().getFocusColor());

            // Adapt the component as best we can to the frame style
            new SkinAdapter(frame, this, component);
        }

        // Registered last, so nothing done during setup triggers the scroll-and-repaint handler.
        addTreeSelectionListener(this);
    }

    /**
     * Constructor.  A stand-alone constructor.  Any tree constructed with
     * this constructor will be a stand-alone instance; it will not be a
     * live instance within a skinned-up frame.
     *
     * @param skin a skin
     * @param componentTemplate a component template
     * @param component a frame tree representing the tree component
     * @param borderInsets the border insets
     */
    public InstanceTree(Skin skin, ComponentTree componentTemplate,
                        FrameTree component, Insets borderInsets) {
        // Delegating with no frame skips bounds, frame adaptation and the focus color there, so
        // the skin and focus color are supplied here instead.
        this((SkinFrame) null, componentTemplate, component, borderInsets);
        this.skin = skin;
        if (getCellRenderer() instanceof InstanceCellRenderer) {
            final InstanceCellRenderer renderer =
                    (InstanceCellRenderer) getCellRenderer();
            renderer.setFocusColor(skin.getFocusColor());
        }
    }

    /**
     * Scrolls the path of the newly-selected node to be visible.  Also
     * do a repaint().
     *
     * @param e the selection event
     */
    public void valueChanged(TreeSelectionEvent e) {
        // The path is null when the selection is cleared, and nothing is scrolled or repainted
        // then.
        final TreePath path = getSelectionPath();
        if (path != null) {
            scrollPathToVisible(path);
            repaint();
        }
    }

    /**
     * Add a class to the ignored classes list.  Clicking a node whose user
     * object is of exactly this class will not toggle it open or shut.
     *
     * @param classID the class to add
     */
    protected void addIgnoredClass(Class classID) {
        // Matching is by exact class, so instances of a subclass of classID still toggle.
        final InstanceTreeUI ui = (InstanceTreeUI) getUI();
        ui.addIgnoredClass(classID);
    }

    /**
     * Sets the row painter.  A row painter is an object which will be called
     * when a row is to be painted.  It allows the caller to paint
     * a node using a custom algorithm.
     *
     * @param painter the painter
     */
    public void setPainter(RowPainter painter) {
        final InstanceTreeUI ui = (InstanceTreeUI) getUI();
        ui.setRowPainter(painter);
    }

    /**
     * Returns the ComponentBounds object for this instance.
     */
    public ComponentBounds getComponentBounds() {
        return componentBounds;
    }

    /**
     * Creates a new tooltip.
     *
     * @return the tooltip
     */
    public JToolTip createToolTip() {
        JToolTip tip = InstanceToolBox.createToolTip(this);
        return InstanceToolBox.setToolTip(skin, tip);
    }

    /**
     * Assigns an area to draw in.
     *
     * @param areaBounds the area
     */
    public void setRegionArea(Area areaBounds) {
        regionArea = areaBounds;
    }

    /**
     * Tests against the region area when one is set, otherwise against the
     * component bounds.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true if the coordinates are contained by this component
     */
    public boolean contains(int x, int y) {
        // A region area replaces the rectangular bounds in hit testing, so points inside the
        // bounds but outside the area do not count as inside this tree.
        if (regionArea == null) {
            return super.contains(x, y);
        }
        return regionArea.contains(x, y);
    }

    /**
     * Accepts a Point object and then calls contains(int, int) to evaluate
     * the point.
     *
     * @param point a point
     * @return true if the point is contained by this component
     */
    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    /**
     * Does nothing for this component.
     */
    public void resetState() {
    }

    /**
     * Returns the selection background color.
     *
     * @return the selection background color
     */
    public Color getSelectionBackground() {
        return selectionBackground;
    }

    /**
     * Sets the selection background color.
     *
     * @param selectionBackground the selection background color
     */
    public void setSelectionBackground(Color selectionBackground) {
        this.selectionBackground = selectionBackground;
    }

    /**
     * Returns the selection foreground color.
     *
     * @return the selection foreground color
     */
    public Color getSelectionForeground() {
        return selectionForeground;
    }

    /**
     * Sets the selection foreground color.
     *
     * @param selectionForeground the selection foreground color
     */
    public void setSelectionForeground(Color selectionForeground) {
        this.selectionForeground = selectionForeground;
    }

    /**
     * Sets the bounds of this instance for the given frame.
     *
     * @param frame the parent frame
     */
    public void setInstanceBounds(SkinFrame frame) {
        InstanceToolBox.setInstanceBounds(frame, this);
    }

    /**
     * Return preferred size.  Without a skin the default preferred size is
     * used; otherwise the size is computed from the skin and the assigned
     * preferred size.
     *
     * @return the preferred size of a component
     */
    public Dimension getPreferredSize() {
        // A size stored by setPreferredSize is only used through the skin; without a skin JTree
        // computes its own size and the stored value is ignored.
        if (skin == null) {
            return super.getPreferredSize();
        }
        return InstanceToolBox.getPreferredSize(skin, this,
                preferredSize);
    }

    /**
     * Sets the preferred size for this tree.
     *
     * @param size the preferred size
     */
    public void setPreferredSize(Dimension size) {
        // Only stored; the JComponent preferred-size property is never set here.
        preferredSize = size;
    }

    /**
     * Returns the default size of a tree.
     *
     * @return the default size of a tree.
     */
    public Dimension getPreferredSize(Graphics g) {
        // Inside a scroll pane the tree reports JTree's own size, so the viewport can scroll over
        // all rows.
        if (getParent() instanceof JViewport) {
            return super.getPreferredSize();
        }

        // The stored object itself is returned, so a caller that changes it changes the stored
        // size.
        if (preferredSize != null) {
            return preferredSize;
        }

        // The default is 90 pixels wide and one text line high, e.g. font height 15, border insets
        // 2 and 2, margins 3 and 3 give 90 x 25 before adjustment.
        Dimension defaultSize = new Dimension(90, 0);
        Insets margins = componentTemplate.getAttributes().getMargins();

        FontMetrics metrics = getFontMetrics(
                (component.getFont() != null) ? component.getFont() :
                        componentTemplate.getAttributes().getFont());
        defaultSize.height = metrics.getHeight() +
                borderInsets.top + borderInsets.bottom +
                margins.top + margins.bottom;

        return InstanceToolBox.adjustPreferredSize(this, defaultSize);
    }

    /**
     * Not used by this class.
     */
    public void setExpressionBounds(Rectangle rect) {
    }

    /**
     * Does nothing for this component.
     */
    public void close() {
    }

    /**
     * Returns the base component.
     *
     * @return the base component
     */
    public JComponent getBaseComponent() {
        return this;
    }

    /**
     * The component template for this component.
     */
    public ComponentTemplate getComponentTemplate() {
        return componentTemplate;
    }

    /**
     * The frame component for this component instance.
     */
    public FrameComponent getFrameComponent() {
        return component;
    }

    /**
     * Paint the component.
     *
     * @param g the graphics context
     */
    protected void paintComponent(Graphics g) {
        Skin.validateThread();
        // The skin background is painted first and the rows on top of it; in the reverse order the
        // background would cover the rows.
        BackgroundImage.paintBackground(component, this, g);
        super.paintComponent(g);
    }


    /** Provides custom tree UI for our JTree. */
    private class InstanceTreeUI extends MetalTreeUI {


        /**
         * Holds each class at most once; a node whose user object has exactly one of these classes
         * does not toggle on click.
         */
        private ArrayList ignoredClasses = new ArrayList();

        /** The instance tree. */
        protected InstanceTree tree;

        RowPainter rowPainter = null;

        /** Constructor. */
        public InstanceTreeUI() {
        }

        /**
         * Sets the tree to use with this UI.
         */
        protected void setTree(InstanceTree argTree) {
            tree = argTree;
        }

        /**
         * The row painter is an object that the caller can provide, in order
         * to paint the row with custom code.
         */
        private void setRowPainter(RowPainter p) {
            rowPainter = p;
        }

        protected void paintRow(Graphics g, Rectangle clipBounds, Insets insets,
                                Rectangle bounds, TreePath treePath, int row, boolean isExpanded,
                                boolean hasBeenExpanded, boolean isLeaf) {
            // The editing row is skipped only when a row painter is installed; without one JTree
            // paints every row.
            if (rowPainter != null) {
                // The row being edited is not painted at all
                if (editingComponent != null && editingRow == row) {
                    return;
                }
                // A painter returning false leaves the row to the default Metal painting.
                if (rowPainter.paintCustomRow(g, clipBounds, insets, bounds, treePath,
                        row, isExpanded, hasBeenExpanded, isLeaf)) {
                    return;
                }
            }
            super.paintRow(g, clipBounds, insets, bounds, treePath, row,
                    isExpanded, hasBeenExpanded, isLeaf);
        }

        /** Adds a class to the ignored classes list. */
        private void addIgnoredClass(Class ignoredClass) {
            if (!ignoredClasses.contains(ignoredClass)) {
                ignoredClasses.add(ignoredClass);
            }
        }

        /**
         * Checks to see if this mouse event was a valid one to toggle a node
         * open/shut in this tree.  We add a test to verify that the
         * user hasn't clicked on a node of an ignored class.
         */
        protected boolean isToggleEvent(MouseEvent event) {
            // Only a click the Metal UI already treats as a toggle is checked against the ignored
            // classes.
            final boolean result = super.isToggleEvent(event);

            if (result && tree != null) {
                // A click on no node, on a node that is not a DefaultMutableTreeNode or on one
                // with a null user object throws here; the exception is swallowed and the default
                // result stands.
                try {
                    final TreePath path = tree.getPathForLocation(event.getX(),
                            event.getY());
                    final DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) path.getLastPathComponent();
                    final Object currUserObj = node.getUserObject();
                    final Class currClassID = currUserObj.getClass();
                    if (ignoredClasses.contains(currClassID)) {
                        return false;
                    }
                } catch (Throwable t) {
                }
            }
            return result;
        }

    }

    public interface RowPainter {
        /**
         * A method for painting a row in a tree custom.
         *
         * @param g                the graphics context
         * @param clipBounds       the clip bounds
         * @param insets           the tree node insets
         * @param bounds           the bounds of the row
         * @param path             the tree path of the row
         * @param row              the row number
         * @param isExpanded       true if the row is expanded
         * @param hasBeenExpanded  true if the row has been expanded
         * @param isLeaf           true if this node represents a leaf node
         * @return true if the row was painted with this custom code, false if
         *         this row needs to be painted by the default algorithm
         */
        public boolean paintCustomRow(Graphics g,
                                      Rectangle clipBounds,
                                      Insets insets,
                                      Rectangle bounds,
                                      TreePath path,
                                      int row,
                                      boolean isExpanded,
                                      boolean hasBeenExpanded,
                                      boolean isLeaf);

    }

    /** Draws individual nodes. */
    private class InstanceCellRenderer extends JLabel implements TreeCellRenderer {

        /** The focus color. */
        private Color focusColor = Color.BLUE;

        /** The focus border. */
        private Border focusBorder = BorderFactory.createLineBorder(focusColor);

        /** The plain border. */
        private Border plainBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        /** Constructor. */
        protected InstanceCellRenderer() {
            super();

            // The antialias choice is made once, when the renderer is created.
            if (component.getAntialias(componentTemplate)) {
                putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
        }

        /** Sets the focus color. */
        protected void setFocusColor(Color argColor) {
            // The line border holds the color it was created with, so a new color needs a new
            // border.
            focusColor = argColor;
            focusBorder = BorderFactory.createLineBorder(focusColor);
        }

        /** Sets up the renderer for a particular value. */
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean isSelected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus) {
            final InstanceTree instance = (InstanceTree) tree;

            // The node's toString text is the row label, and a null value throws here.
            String stringValue = value.toString();
            setText(stringValue);
            setFont(tree.getFont());

            if (!leaf) {
                if (expanded) {
                    setIcon(folderOpenIcon);
                } else {
                    setIcon(folderClosedIcon);
                }
            } else {
                setIcon(null);
            }

            // Unselected rows are transparent when the tree is, letting the tree background show;
            // selected rows are always opaque so the selection background is drawn.
            if (!isSelected) {
                setForeground(instance.getForeground());
                setBackground(instance.getBackground());
                setOpaque(tree.isOpaque());
            } else {
                setForeground(instance.getSelectionForeground());
                setBackground(instance.getSelectionBackground());
                setOpaque(true);
            }

            // Both borders are 1 pixel thick, so text does not shift when focus moves between
            // rows.
            if (hasFocus) {
                setBorder(focusBorder);
            } else {
                setBorder(plainBorder);
            }
            // One label is reused for every row, and each call overwrites its text, colors,
            // opacity and border.
            return this;
        }

    }

}
