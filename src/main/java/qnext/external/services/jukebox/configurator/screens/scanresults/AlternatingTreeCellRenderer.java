/*
 * Renders each scan result row. Selected rows get the skin selection colour, and unselected rows
 * can be striped with an alternate colour on odd rows. Every row gets a focus or no-focus border
 * and the node's own icon. Colours and borders are fetched once, in the constructor. As with
 * DefaultTreeCellRenderer, the same label component is reconfigured and returned for every row.
 * Every value must be a ScanResultNode, or the cast fails.
 */
package qnext.external.services.jukebox.configurator.screens.scanresults;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.common.gui.border.SkinBorders;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class AlternatingTreeCellRenderer extends DefaultTreeCellRenderer {
    private boolean showFolderIcons = false;

    private final boolean alternating;

    private final Color alternateColor;

    private final Border focusBorder;

    private final Border noFocusBorder;

    public AlternatingTreeCellRenderer(boolean alternating) {
        this.alternating = alternating;
        // UIManager returns null when this key is not defined.
        this.alternateColor = UIManager.getColor("Service.Color.List.Alternate");
        this.focusBorder = SkinBorders.focusedBorder();
        this.noFocusBorder = SkinBorders.unfocusedBorder();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        ScanResultNode scanNode = (ScanResultNode) value;
        // The root is returned without any setup. ScanResultsView hides it with
        // setRootVisible(false).
        if (true == scanNode.isRoot()) {
            return this;
        }
        if (sel) {
            setBackground(SkinComponentBase.getSelectionColor());
            // Forced opaque so the selection colour actually paints, even when the tree itself is
            // transparent.
            setOpaque(true);
        } else {
            // odd rows get the alternate colour when striping is enabled
            if (this.alternating) {
                // With striping on, row 3 gets alternateColor and row 0 or 2 gets the tree's
                // background.
                if (1 == row % 2) {
                    setBackground(this.alternateColor);
                } else {
                    setBackground(tree.getBackground());
                }
            } else {
                setBackground(tree.getBackground());
            }
            // Unselected rows follow the tree's opacity. On a transparent tree the background
            // chosen above is not painted.
            setOpaque(tree.isOpaque());
        }
        setBorder(hasFocus ? this.focusBorder : this.noFocusBorder);
        setFont(tree.getFont());
        // For a DefaultMutableTreeNode this is the string of its user object, which is the label
        // ScanResultNode.setLabel built.
        setText(String.valueOf(value));
        // The icon is cleared explicitly in the last branch. Because the component is reused, a
        // row without an icon would otherwise show the previous row's icon.
        Icon icon = scanNode.getIcon();
        if (null != icon) {
            setIcon(icon);
        } else if (this.showFolderIcons) {
            setIcon(getFolderIcon(tree, expanded, leaf));
        } else {
            setIcon(null);
        }
        return this;
    }

    private static Icon getFolderIcon(JTree tree, boolean expanded, boolean leaf) {
        // The tree must be an InstanceTree whose template is a ComponentTree. The open or closed
        // folder image is chosen by expanded alone.
        ComponentTree component = (ComponentTree) (Object) ((InstanceTree) tree).getComponentTemplate();
        ImageIcon icon = null;
        if (true == expanded) {
            icon = component.getFolderOpen();
        } else {
            icon = component.getFolderClosed();
        }
        return icon;
    }
}
