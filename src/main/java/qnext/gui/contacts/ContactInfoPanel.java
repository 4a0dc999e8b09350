/*
 * Transparent panel that shows a contact's details in two columns of three labels each. It is
 * indented by the width of the empty protocol-state icon plus 2 pixels. Fonts and colours come
 * from the left and right skin templates, and a null template leaves that column's labels at their
 * defaults. The labels are protected, so code in the package or a subclass sets their text. When
 * painted, the panel draws the tree UI's branch lines behind itself and clears a small strip at
 * the top right.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContactInfoPanel extends JPanel
{
    /**
     * Used only in paintComponent, for branch painting and the tree background colour.
     */
    private ContactTreeUI parent = null;
    protected JLabel nickLabel = new JLabel();
    protected JLabel statusLabel = new JLabel();
    protected JLabel extraLabel = new JLabel();
    protected JLabel rightTopLabel = new JLabel();
    protected JLabel rightMiddleLabel = new JLabel();
    protected JLabel rightBottomLabel = new JLabel();

    public ContactInfoPanel(ContactTreeUI parent, InstanceLabel leftTemplate,
                            InstanceLabel rightTemplate)
    {
        super();
        this.parent = parent;
        setOpaque(false);
        setLayout(new BorderLayout());
        // Expected to be non-null, since its width sets the indent below.
        ImageIcon emptyIcon = Skin.findImage("Protocol.State.Empty");

        JPanel neighborArea = new JPanel();
        neighborArea.setOpaque(false);
        neighborArea.setPreferredSize
                (new Dimension(emptyIcon.getIconWidth() + 2, 1));

        JPanel centralArea = new JPanel();
        centralArea.setOpaque(false);
        centralArea.setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel();
        leftPanel.setOpaque(false);
        leftPanel.setLayout(new BorderLayout());

        JPanel rightPanel = new JPanel();
        rightPanel.setOpaque(false);
        rightPanel.setLayout(new BorderLayout());

        nickLabel.setOpaque(false);
        statusLabel.setOpaque(false);
        extraLabel.setOpaque(false);
        rightTopLabel.setOpaque(false);
        rightMiddleLabel.setOpaque(false);
        rightBottomLabel.setOpaque(false);

        if (leftTemplate != null)
        {
            nickLabel.setForeground(leftTemplate.getForeground());
            nickLabel.setFont(leftTemplate.getFont());
            statusLabel.setForeground(leftTemplate.getForeground());
            statusLabel.setFont(leftTemplate.getFont());
            extraLabel.setForeground(leftTemplate.getForeground());
            extraLabel.setFont(leftTemplate.getFont());
        }
        if (rightTemplate != null)
        {
            rightTopLabel.setForeground(rightTemplate.getForeground());
            rightTopLabel.setFont(rightTemplate.getFont());
            rightMiddleLabel.setForeground(rightTemplate.getForeground());
            rightMiddleLabel.setFont(rightTemplate.getFont());
            rightBottomLabel.setForeground(rightTemplate.getForeground());
            rightBottomLabel.setFont(rightTemplate.getFont());
        }
        leftPanel.add(nickLabel, BorderLayout.NORTH);
        leftPanel.add(statusLabel, BorderLayout.CENTER);
        leftPanel.add(extraLabel, BorderLayout.SOUTH);

        rightPanel.add(rightTopLabel, BorderLayout.NORTH);
        rightPanel.add(rightMiddleLabel, BorderLayout.CENTER);
        rightPanel.add(rightBottomLabel, BorderLayout.SOUTH);

        // Leaves 3 pixels between the left and right columns.
        leftPanel.setBorder(BorderFactory.createEmptyBorder(
                0, 0, 0,
                3));

        centralArea.add(leftPanel, BorderLayout.WEST);
        centralArea.add(rightPanel, BorderLayout.CENTER);
        // Adds 4 pixels above the two columns and 2 below.
        centralArea.setBorder(BorderFactory.createEmptyBorder
                (4, 0, 2, 0));

        add(neighborArea, BorderLayout.WEST);
        add(centralArea, BorderLayout.CENTER);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // getBounds gives the position in the parent, so x and y are reset to 0 to put the
        // rectangle in this panel's own coordinates.
        Rectangle rc = getBounds();
        // The branch area stops 9 pixels short of the right edge; for a width of 200 it covers x 0
        // to 190.
        rc.width -= 9;
        rc.x = 0;
        rc.y = 0;
        parent.paintBranch(g, rc, true, false);

        // Fills the 9 by 1 strip to the right of the branch area on the top row with the tree
        // background; for a width of 200 that is x 191 to 199 at y 0.
        g.setColor(parent.getTree().getBackground());
        g.fillRect(rc.x + rc.width, 0, 9, 1);
    }
}
