/*
 * A small right-aligned panel that shows a child count and an open or closed node icon beside a
 * peer row, with a preferred size of 30 by 15. updateCount shows it only for peers that have
 * children, and picks the closed icon while editing. hitsIcon tests whether a point falls on the
 * icon area at the panel's bottom-right corner. The font and colour overrides pass the values on
 * to the count label.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;

public class NodeCountPanel extends JPanel {

    public static final int WIDTH = 30;

    private JLabel countLabel = new JLabel("3");
    private JLabel iconLabel = new JLabel();
    
    private ImageIcon openIcon = null;
    private ImageIcon closedIcon = null;

    public NodeCountPanel() {
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

        openIcon = Skin.findImage("Image.Friends.Node.Open");
        closedIcon = Skin.findImage("Image.Friends.Node.Close");

        add(countLabel);
        add(iconLabel);
        iconLabel.setIcon(openIcon);
        setPreferredSize(new Dimension(WIDTH, 15));
    }

    public void setFont(Font font) {
        super.setFont(font);
        // The JPanel superclass constructor can call these overrides before countLabel is
        // initialised, hence the null check.
        if (countLabel != null)
            countLabel.setFont(font);
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (countLabel != null)
            countLabel.setForeground(fg);
    }

    protected boolean hitsIcon(Rectangle bounds, int x, int y) {
        // The icon area uses the open icon's size plus padding, anchored at the bottom-right. With
        // bounds of 30x15 and a 10x10 icon, the area is (18,2,12,13), which grows to (16,0,16,17).
        int iconWidth = 2 + openIcon.getIconWidth();
        int iconHeight = 3 + openIcon.getIconHeight();
    	Rectangle iconRect = new Rectangle(bounds.width-iconWidth,bounds.height-iconHeight,
                                           iconWidth, iconHeight);
        iconRect.grow(2, 2); // increase the area for mouse intersection   
    	return iconRect.contains(x, y);
    }    
    

    protected void updateCount(ContactTreeUI ui, DefaultMutableTreeNode item, boolean editing) {
        ClientTreeNode node = (ClientTreeNode)item.getUserObject();                
        if (item.getUserObject() instanceof PeerNodeClient) {            
            int count = item.getChildCount();
            // The panel is hidden for peers with no children. The count gets a leading space, so 3
            // shows as " 3".
            setVisible(count>0);
            countLabel.setText(" "+count);
            iconLabel.setIcon(editing ? closedIcon : openIcon);
        } else {
            setVisible(false);
        }
    }

}
