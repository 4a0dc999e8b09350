/*
 * Edits album names in place in the tree, placing the text field to the right of the album's cover
 * and painting the row much as the renderer does. DefaultTreeCellEditor calls determineOffset
 * while it prepares the editor, and that call records the row, the tree background, the cover icon
 * and the field's x offset. EditorContainer then uses those values in paint, doLayout and
 * getPreferredSize. A focus listener on the text field stops editing when the field loses focus,
 * and destroy removes that listener.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Handle editing and positioning of the text cursor.
 */
public class AlbumTreeCellEditor extends DefaultTreeCellEditor implements
        Disposable
{
    /**
     * Holds the text field while editing; it has no layout manager, so doLayout positions the
     * field itself.
     */
    public class EditorContainer extends Container
    {
        public EditorContainer()
        {
            this.setLayout(null);
        }

        public void paint(Graphics g)
        {
            Color originalBorderColor = g.getColor();
            Dimension size = getSize();
            // Stripes follow the row parity that determineOffset recorded: odd rows use the
            // renderer's alternate color and even rows the tree background, so row 3, for example,
            // is alternate.
            if (true == paintRowStripes)
            {
                if (1 == rowIndex % 2)
                {
                    g.setColor(renderer.getAlternateColor());
                    g.fillRect(0, 0, size.width, size.height);
                }
                else
                {
                    g.setColor(treeBackground);
                    g.fillRect(0, 0, size.width, size.height);
                }
            }

            super.paint(g);

            if (null != editingIcon)
            {
                int iconSize = renderer.getIconSize();
                // Centres the cover vertically, clamped to 0 when the container is shorter than
                // the icon, and scales the whole image into an iconSize square that starts 5 px
                // from the left.
                int y = (getSize().height - iconSize) / 2;
                y = Math.max(0, y);
                Image image = icon.getImage();
                g.drawImage(image, 5, y, 5 + iconSize, y + iconSize, 0, 0,
                        image.getWidth(null), image.getHeight(null), null);
            }
            
            // The border is drawn after the children, so the text field cannot cover it.
            Color borderSelectionColor = getBorderSelectionColor();
            if (null != borderSelectionColor)
            {
                g.setColor(borderSelectionColor);
                g.drawRect(0, 0, size.width - 1, size.height - 1);
            }
                
            g.setColor(originalBorderColor);
        }

        public void doLayout()
        {
            if (null != editingComponent)
            {
                // The field is a fixed 100 px wide and starts at offset. With an icon size of 32,
                // offset is 42 and the cover ends at 37, leaving a 5 px gap.
                int y = renderer.getTopGap();
                Dimension pref = editingComponent.getPreferredSize();
                editingComponent.setLocation(offset, y);
                editingComponent.setBounds(offset, y, 100, pref.height);
            }
        }

        public Dimension getPreferredSize()
        {
            if (null != editingComponent)
            {
                // Height is the largest of the field, the renderer and the cover; the width added
                // here is then replaced by the tree's visible width, so the editor spans the
                // visible row.
                Dimension size = editingComponent.getPreferredSize();
                size.width += offset + 5;
                Dimension rendererSize = null != renderer ? renderer
                        .getPreferredSize() : null;
                if (null != rendererSize)
                    size.height = Math.max(size.height, rendererSize.height);

                if (null != editingIcon)
                    size.height = Math.max(size.height, editingIcon
                            .getIconHeight());

                // Use the visible width of the tree.
                size.width = tree.getVisibleRect().width;
                return size;
            }

            // Zero size when there is no editing component.
            return new Dimension(0, 0);
        }
    }

    /**
     * Added to the real editor's component in the constructor and removed in destroy.
     */
    private FocusListener focusListener;

    private CoverCellRenderer renderer;
    private ImageIcon icon;
    private Color treeBackground;
    private boolean paintRowStripes = true;
    private int rowIndex;
    /**
     * 0 until destroy first runs and 1 afterwards; it keeps the focus listener from being removed
     * twice.
     */
    private int destroyState = 0;

    public AlbumTreeCellEditor(JTree tree, CoverCellRenderer renderer,
            DefaultCellEditor realEditor)
    {
        super(tree, renderer, realEditor);
        this.renderer = renderer;

        focusListener = new FocusListener()
        {
            public void focusGained(FocusEvent arg0)
            {
                // Stops the inherited timer, so a delayed start of editing does not fire once the
                // field already has focus.
                if (null != timer)
                    timer.stop();
            }

            public void focusLost(FocusEvent arg0)
            {
                // Stop editing when the editor loses focus.
                if (true == tree.isEditing())
                    tree.stopEditing();
            }
        };

        realEditor.getComponent().addFocusListener(focusListener);
    }

    protected Container createContainer()
    {
        return new EditorContainer();
    }

    /**
     * Start editing the last path when the tree has focus and isn't already
     * editing.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Adds a focus check to the inherited timer action: editing starts only if the tree still
        // owns focus and is not already editing.
        if (null != tree && null != lastPath && false == tree.isEditing()
                && true == tree.isFocusOwner())
        {
            tree.startEditingAtPath(lastPath);
        }
    }

    // Place the editor after the album's cover icon.
    protected void determineOffset(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row)
    {
        // The row and background are recorded before the root check, so they are set even when the
        // root returns early.
        AlbumNode node = (AlbumNode) value;
        rowIndex = row;
        treeBackground = tree.getBackground();

        if (true == node.isRoot())
            return;

        this.icon = renderer.getCoverIcon(node);
        if (null != icon)
        {
            this.editingIcon = icon;
            // The offset leaves room for the cover, which is drawn at x 5 and iconSize wide, plus
            // a gap before the field.
            this.offset = renderer.getIconSize() + 10;
        }
    }
    
  
    /**
     * Only the first call removes the focus listener; the synchronized check keeps two
     * simultaneous first calls from both doing so.
     */
    public void destroy()
    {
        if (0 == destroyState)
        {
            synchronized(this)
            {
                if (0 == destroyState)
                    destroyState = 1;
                else
                    return;
            }
        }
        else
        if (1 == destroyState)
            return;

        ((DefaultCellEditor) realEditor).getComponent().removeFocusListener(focusListener);
    }
    
}
