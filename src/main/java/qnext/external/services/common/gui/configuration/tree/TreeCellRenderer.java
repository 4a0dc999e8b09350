/*
 * Renders the configuration tree rows in skin colours. It starts from the default renderer's
 * label, then recolours it with the tree's own colours or the InstanceTree selection colours. The
 * focused row gets the focus border, and other rows get a line border in the background colour.
 * Each node supplies its icon, and a panel that reports itself invalid is drawn grey and
 * unselected.
 */
package qnext.external.services.common.gui.configuration.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.zalrelix.skin.InstanceTree;

class TreeCellRenderer extends DefaultTreeCellRenderer {
    private Color background;    
    private Border backgroundBorder;
    private Border focusBorder;
    
    public TreeCellRenderer(Border focus) {
        focusBorder = focus; 
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        JLabel dtcrc = (JLabel) super.getTreeCellRendererComponent
        (tree, value, sel, expanded, leaf, row, hasFocus);       
        
        if (!sel) {
            dtcrc.setForeground(tree.getForeground());
            dtcrc.setBackground(tree.getBackground());            
            dtcrc.setOpaque(tree.isOpaque());
        } else {            
            // Selected rows assume the tree is an InstanceTree.
            dtcrc.setForeground(((InstanceTree)tree).getSelectionForeground());
            dtcrc.setBackground(((InstanceTree)tree).getSelectionBackground());
            dtcrc.setOpaque(true);            
        }        
        
        // The background border is rebuilt only when the tree's background object changes
        // (compared by reference). It has the same one-pixel width as the focus border from
        // TreeController, so focus does not shift the text.
        if (tree.getBackground() != background) {
            background = tree.getBackground();            
            backgroundBorder = BorderFactory.createLineBorder(background);
        }
                
        if (hasFocus) {
            dtcrc.setBorder(focusBorder);
        } else {
            dtcrc.setBorder(backgroundBorder);
        }
        
        // Clears the default folder and leaf icon, so values that are not ConfigTreeNode get no
        // icon.
        dtcrc.setIcon(null);
        if (value instanceof ConfigTreeNode) {
            ConfigTreeNode node = (ConfigTreeNode)value;
            dtcrc.setIcon(node.getIcon());
            // An invalid panel overrides the selection and focus styling, using grey RGB
            // 128,128,128 on the tree background.
            if (null != node.getPanel() && false == node.getPanel().isValid()) {
                dtcrc.setForeground(new Color(128,128,128));
                dtcrc.setBackground(tree.getBackground());
                dtcrc.setBorder(backgroundBorder);
                dtcrc.setOpaque(tree.isOpaque());
            }
        }        
               
        return (dtcrc);
    }

}
