/*
 * Renders a tree row whose user object is a PeerDirectory.Peer as one skinned label with a ban
 * icon, and builds the editing row for such a node. configureRenderer fills in the label's text,
 * icon and tooltip for each row. configureEditor first runs it, then replaces the label with a
 * panel that holds the label's icon beside the supplied editor component. The tooltip template
 * comes from the skin's string table, and updateTooltip fills it in for each peer.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.QNextServer;
import qnext.client.user.PeerDirectory;

public class BannedNodeRenderer extends BaseNodeRenderer
{
    /**
     * The tree UI this renderer belongs to; it supplies the account, the tree, width fitting and
     * node icons.
     */
    private ContactTreeUI parent;
    private JLabel label = new JLabel();

    /**
     * Stays null until loadBannedTooltip runs, which the constructor does only when the tree UI
     * reports it is initialized.
     */
    private String bannedTooltip = null;

    private InstanceLabel templateLabel;

    public BannedNodeRenderer(ContactTreeUI parent)
    {
        super();
        this.parent = parent;
        applySkin(parent.getAccount().skin);

        this.templateLabel =
                parent.getAccount().skin.utility.createTemplateLabel
                        ("MAIN.friends.template.ban");

        label.setForeground(templateLabel.getForeground());
        label.setFont(templateLabel.getFont());
        label.setOpaque(false);

        setLayout(new BorderLayout());
        setOpaque(false);

        // Invisible spacers around the label: 9 pixels of indent on the left and 2 pixels above
        // and below.
        JPanel divider1 = new JPanel();
        divider1.setPreferredSize
                (new Dimension(9, 1));
        divider1.setOpaque(false);

        JPanel divider2 = new JPanel();
        divider2.setPreferredSize
                (new Dimension(1, 2));
        divider2.setOpaque(false);

        JPanel divider3 = new JPanel();
        divider3.setPreferredSize
                (new Dimension(1, 2));
        divider3.setOpaque(false);
        label.setIconTextGap(2);

        add(divider1, BorderLayout.WEST);
        add(divider2, BorderLayout.NORTH);
        add(divider3, BorderLayout.SOUTH);

        add(label, BorderLayout.CENTER);

        if (parent.isInitialized())
        {
            loadBannedTooltip();
        }

    }

    private QNextServer getContext()
    {
        return parent.getAccount();
    }

    public Dimension getPreferredSize()
    {
        // Height comes from the layout, while the tree UI's fitWidth adjusts the width.
        return parent.fitWidth(super.getPreferredSize());
    }


    protected void loadBannedTooltip()
    {
        bannedTooltip = getContext().skin.findStringTableEntry("banned.node.tooltip");
    }


    private void updateTooltip(PeerDirectory.Peer peer)
    {
        // "%1" takes the peer name and "%2" its uid; for a template "%1 #%2", a peer named guest
        // with uid 7 gets the tooltip "guest #7".
        String t = Toolbox.replaceAll(bannedTooltip, "%1", peer.getName());
        String n = Toolbox.replaceAll(t, "%2", Integer.toString(peer.getUid()));
        setToolTipText(n);
    }

    protected java.awt.Component configureEditor(Object value, boolean isSelected,
                                                 Component comp)
    {
        setEditMode(this.parent.getTree(), true);

        // Renders the row unselected and unhighlighted so the label holds this node's text and
        // icon before it is taken apart below.
        configureRenderer((DefaultMutableTreeNode) value, false, false);

        // The label's parent is this panel, where the constructor placed it at CENTER; the wrapper
        // takes that slot, so from here on this instance shows the editor instead of the label.
        Container labelPanel = label.getParent();
        labelPanel.remove(label);
        JPanel containerPanel = new JPanel();
        containerPanel.setOpaque(false);
        containerPanel.setLayout(new BorderLayout());
        JLabel icon = new JLabel(label.getIcon());
        containerPanel.add(icon, BorderLayout.WEST);
        containerPanel.add(comp, BorderLayout.CENTER);
        labelPanel.add(containerPanel, BorderLayout.CENTER);
        // The editor text takes the label's skinned font and colour.
        comp.setFont(label.getFont());
        comp.setForeground(label.getForeground());
        return this;
    }

    protected Component configureRenderer(Object value, boolean selected,
                                           boolean hilite)
    {
        // The row is opaque only when selected, so the selection background set next is painted
        // only for a selected row.
        setOpaque(selected);
        setBackground(parent.getTree().getSelectionBackground());

        PeerDirectory.Peer peer = (PeerDirectory.Peer)
                ((DefaultMutableTreeNode) value).getUserObject();

        updateTooltip(peer);

        label.setText(value.toString());

        // parent.setNodeIcon runs after this, so any icon it gives the label replaces the ban
        // icon.
        label.setIcon(parent.getTree()
                .nodeSelectionTracker.getBanIcon());

        parent.setNodeIcon((DefaultMutableTreeNode) value, label);

        return this;
    }

    protected void paintNode(Graphics g, DefaultMutableTreeNode node, Rectangle size,
                             Rectangle textRect)
    {
    }

}
