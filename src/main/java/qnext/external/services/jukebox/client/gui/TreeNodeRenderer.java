package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/** This is the renderer for nodes in the tree.  It displays the expand/collapse icon,
 * the node icon and text, and applies the alternate row coloring scheme. */
public class TreeNodeRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer  {
    /**
     * Never changed in this class, so unselected rows always get alternate striping.
     */
    private boolean selectedFlag = true;

    /**
     * Read from UIManager once, at construction. It is null if the key is not set.
     */
    public Color alternateColor;

    /**
     * Holds the size of the last row rendered; it stays 0x0 until the first non-root row.
     */
    private Dimension prefSize = new Dimension(0, 0);
    private JPanel rowPanel = new JPanel();
    private JLabel textLabel;   //renders text of the node
    private JLabel iconLabel = new JLabel();    //renders the expand icon
    public static final int INDENT_WIDTH = 11;

    public TreeNodeRenderer() {

        iconLabel.setText("");
        ComponentAttributes attrs = SkinComponentBase.getStandardAttributes();
        textLabel = new JLabel();
        textLabel.setFont(attrs.getFont());
        textLabel.setForeground(attrs.getForeground());

        // With no layout manager, each label's location and size must be set by hand on every
        // render.
        rowPanel.setLayout(null);
        rowPanel.add(iconLabel);
        rowPanel.add(textLabel);

        alternateColor = UIManager.getColor("Service.Color.List.Alternate");
    }


    /** Renders the node's icon and text, the row background and the expand icon
     * into the row panel */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus)
    {
        // Precondition: every value is a JukeboxNode. The root gets this renderer itself,
        // unconfigured, instead of rowPanel.
        JukeboxNode node = (JukeboxNode)value;

        //the root is rendered by this renderer itself

        if (true == node.isRoot())
            return this;


        //use the icon of the node, if a custom icon is set

        ImageIcon custom = node.getIcon();
        if (null != custom) {
            textLabel.setIcon(custom);
        }
        else {
            textLabel.setIcon(null);
        }

        if (true == sel) {
            rowPanel.setBackground(SkinComponentBase.getSelectionColor());
        }
        else if (true == selectedFlag) {
            // Odd rows are striped: row 3 gets alternateColor, and row 4 gets the tree background.
            if (1 == row % 2) {
                rowPanel.setBackground(alternateColor);
            }
            else {  //not highlighted
                rowPanel.setBackground(tree.getBackground());
            }
        }
        else {
            rowPanel.setBackground(tree.getBackground());
        }

        textLabel.setFont(tree.getFont());
        textLabel.setText(String.valueOf(value));

        //update the position and size of the text of the row

        int indent = getIndent(node);
        // Centers the text vertically; a row height of 20 and a text height of 14 give y = 3.
        int y = (tree.getRowHeight() - textLabel.getPreferredSize().height) / 2;

        textLabel.setLocation(indent, y);
        prefSize = new Dimension(tree.getVisibleRect().width, tree.getRowHeight());
        rowPanel.setPreferredSize(prefSize);
        // Text spans from the indent to the visible right edge; a width of 300 at indent 22 gives
        // 278.
        Dimension textPref = new Dimension(tree.getVisibleRect().width - indent, textLabel.getPreferredSize().height);
        textLabel.setSize(textPref);
        textLabel.setIconTextGap(6);

        //next examine the expand icon, if any
        Icon expand = getExpandIcon(tree, expanded, leaf);
        iconLabel.setIcon(expand);
        if (null != expand) {
            // Calls getExpandIcon again and sets the same icon on iconLabel once more.
            Rectangle bounds = getIconBounds(tree, node, expanded, leaf);

            //find the correct location of the icon
            iconLabel.setLocation(bounds.x, bounds.y);

            //set the size of the icon
            Dimension size = new Dimension(bounds.width, bounds.height);
            iconLabel.setSize(size);
        }

        return rowPanel;
    }

    /** Returns the bounds of the expand icon for the node's expanded and leaf
     * state, or null if there is no icon. */
    public Rectangle getIconBounds(JTree tree, JukeboxNode value, boolean expanded, boolean leaf) {
        Icon icon = getExpandIcon(tree, expanded, leaf);
        iconLabel.setIcon(icon);
        if (null != icon) {
            //get the bounds of the icon
            int indent = getIndent(value);
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            // Places the icon just left of the text; indent 22 with a 9 px icon gives x = 13.
            return new Rectangle(indent - w, (tree.getRowHeight() - h) / 2, w, h);
        }

        return null;
    }

    protected int getIndent(JukeboxNode node) {
        int level = node.getLevel();
        // Level 0 is the root, so its children start at 11 px and grandchildren at 22 px.
        return level * INDENT_WIDTH;
    }

    /** Get any icons that will render on the left side of the row.  Icons will be
     * different based on whether the row corresponds to a leaf or branch and if it
     * is expanded or collapsed */
    protected Icon getExpandIcon(JTree tree, boolean expanded, boolean leaf) {
        // Precondition: the tree is an InstanceTree whose template is a ComponentTree.
        InstanceTree instTree = (InstanceTree)tree;
        Object generic = instTree.getComponentTemplate();
        ComponentTree impl = (ComponentTree)generic;

        ImageIcon icon = null;
        // An expanded node gets the expand icon even if it is a leaf. Only a collapsed leaf gets
        // no icon.
        if (true == expanded)
            icon = impl.getExpand();
        else if (false == expanded) {
            if (false == leaf)
                icon = impl.getCollapse();
        }

        return icon;
    }

    @Override
    public Dimension getPreferredSize() {
        // Returns the size recorded by the last render, not one computed from the labels.
        return prefSize;
    }

    public Color getAlternateColor() {
        return alternateColor;
    }
}
