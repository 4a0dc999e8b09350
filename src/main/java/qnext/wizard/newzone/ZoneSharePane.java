/*
 * Lets the user pick who a new zone is shared with, and finishes the wizard by creating the zone.
 * initialize builds a single-selection list of label rows (ShareOption) and checkable rows
 * (ShareEntry), then loads the row icons. A click inside a row, or a space key on the anchor row,
 * calls toggleEntry. toggleEntry changes the wizard's node set and then recomputes every row's
 * check state from containsNode. The wizard's node set is the shared state, and the rows only
 * mirror it. Back returns to ZoneDescriptionPane, and Finish calls createZone.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.services.api.SkinAPI;

public class ZoneSharePane extends WizardPane implements Comparator
{
    private NewZoneWizard newZoneWizard;

    private InstanceList shareList = null;
    /**
     * Used by the cell renderer to create its template check box.
     */
    private SkinAPI skinApi = null;

    /**
     * Row icons read by ShareCellRenderer each time it draws a row; userIcon is the default for
     * nodes that are not Everyone, All Friends or a group.
     */
    private ImageIcon userIcon = null;
    private ImageIcon allIcon = null;
    private ImageIcon friendsIcon = null;
    private ImageIcon groupIcon = null;
    
    public ZoneSharePane(Wizard pane)
    {
        super(pane);
        this.newZoneWizard = (NewZoneWizard)pane;
        skinApi = new SkinAPI(newZoneWizard.getApp());
    }

    // Initialize the current wizard pane.
    public void initialize()
    {
        parentWizard.setWizardPane("ZONE_WIZARD_5", this);
        parentWizard.setControlStates(true, true, false, true);

        shareList = (InstanceList)newZoneWizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("ZONE_WIZARD.friends"), InstanceList.class);
        if(shareList != null)
        {
            populateList();
            shareList.setCellRenderer(new ShareCellRenderer());
            shareList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Starts on row 0, which is the global label row.
            shareList.setSelectedIndex(0);
            shareList.addMouseListener(new ShareClickListener());
            shareList.addKeyListener(new ShareKeyListener());
            shareList.requestFocusInWindow();
        }
        // The icons are assigned after the renderer is installed; the renderer reads these fields
        // when it draws, not when it is created.
        newZoneWizard.getSkinFrame().getSkin();
        userIcon = Skin.findImage("Image.Share.User");
        newZoneWizard.getSkinFrame().getSkin();
        allIcon = Skin.findImage("Image.Share.All");
        newZoneWizard.getSkinFrame().getSkin();
        friendsIcon = Skin.findImage("Image.Share.Friends");
        newZoneWizard.getSkinFrame().getSkin();
        groupIcon = Skin.findImage("Image.Share.Group");
    }

    // Deactivate the current wizard pane.
    public void deactivate()
    {
        // Drops all rows; the next visit rebuilds them through initialize and populateList.
        shareList.setListData(new Object[0]);
    }

    // Process the behavior for the Back button.
    public void processBack()
    {
        // A new description pane reloads its fields from the values stored on the wizard.
        new ZoneDescriptionPane(parentWizard).initialize();
    }

    // Process the behavior for the Finish button.
    public void processFinish()
    {
        // The zone is built from the wizard's stored state, including the node set edited in this
        // pane.
        newZoneWizard.createZone();
    }

    // Compare the two entries.
    public int compare(Object first, Object second)
    {
        // Only ShareEntry values compare, by node name ignoring case; the sorted ranges in
        // populateList never include label rows.
        if(first instanceof ShareEntry && second instanceof ShareEntry)
        {
            ShareEntry firstEntry = (ShareEntry)first;
            ShareEntry secondEntry = (ShareEntry)second;
            return firstEntry.node.getName().compareToIgnoreCase(secondEntry.node.getName());
        }
        else
        {
            return 0;
        }
    }

    // 
    // Populate the list of share targets.
    //
    // The rows are: the global label, the "Everyone" node, the "All Friends" node,
    // the group label, the sorted grouped friends, the friend label and
    // the sorted remaining nodes.
    //
    private void populateList()
    {
        // The three constants combine so that grouped friends start at index 4 (groupOffset +
        // allFriends) and regular nodes at 5 plus the grouped count.
        final int everyone = 1;
        final int allFriends = 1;
        final int groupOffset = 3;

        QNextServer server = newZoneWizard.getApp();
        PeerTreeModel tree = newZoneWizard.getApp().getAccounts().getActiveAccount().getPeerTree();
        // Every node collected here becomes a ShareEntry after the friend label.
        ArrayList nodes = tree.collectNodesUnfiltered(false, true);
        ArrayList friends = tree.getNodesOfType(-103);
        ArrayList groupedFriends = new ArrayList();
        for(int i = 0; i < friends.size(); i++)
        {
            ClientTreeNode node = (ClientTreeNode)friends.get(i);
            // Only direct children of the friends node are listed in the group section.
            if(node.getParent() == tree.getFriendsNode())
            {
                groupedFriends.add(node);
            }
        }
        // Length is 5 plus both counts; e.g. 2 grouped friends and 3 nodes give 10 rows: labels at
        // 0, 3 and 6, grouped friends at 4-5, nodes at 7-9.
        Object entries[] = new Object[groupOffset + everyone + allFriends + groupedFriends.size() + nodes.size()];

        // Global label and "Everyone" account.
        entries[0] = new ShareOption(server.skin.findStringTableEntry("zone.share.global"), null);
        entries[1] = new ShareEntry(tree.getAnonymousNode());
        
        // "Friends" account.
        entries[2] = new ShareEntry(tree.getFriendsNode());
        
        // Friend group label.
        entries[3] = new ShareOption(server.skin.findStringTableEntry("zone.share.group"), null);

        // Add the group of friends.
        for(int i = 0; i < groupedFriends.size(); i++)
        {
            // Grouped friends fill from index 4 upward.
            entries[groupOffset + allFriends + i] = new ShareEntry((ClientTreeNode)groupedFriends.get(i));
        }

        // Friend label.
        entries[groupOffset + allFriends + groupedFriends.size()] = new ShareOption(server.skin.findStringTableEntry("zone.share.friend"), null);
        
        // Add the nodes.
        for(int i = 0; i < nodes.size(); i++)
        {            
            ShareEntry newShareEntry = new ShareEntry((ClientTreeNode)nodes.get(i));
            // While the wizard is not modified, a node whose type equals the active uid is added
            // to the node set and shown checked; once isModified is true, rows only mirror the
            // existing set.
            if(newShareEntry.node.getType() == newZoneWizard.getApp().getActiveUid())
            {
                if(!newZoneWizard.isModified())
                {
                    newZoneWizard.addNode(newShareEntry.node);
                    newShareEntry.selected = true;
                }
            }
            // Nodes start one past the friend label.
            entries[groupOffset + everyone + allFriends + groupedFriends.size() + i] = newShareEntry;
        }

        // Sort the list.
        Arrays.sort(entries, groupOffset + allFriends, groupOffset + allFriends + groupedFriends.size(), this);
        // This sort and the one before cover only the grouped-friend and node ranges (end index
        // exclusive), so the labels and the Everyone and All Friends rows keep fixed places.
        Arrays.sort(entries, groupOffset + everyone + allFriends + groupedFriends.size(), entries.length, this);
        // The array becomes the list model; toggleEntry later changes the ShareEntry objects in it
        // in place.
        shareList.setListData(entries);        
    }

    // Toggles the entry and resyncs the other entries.
    private void toggleEntry(int index)
    {        
        // Negative indexes, such as a click outside any row, are ignored.
        if(index >= 0)
        {
            // Make sure the entry in question is not an option entry.
            if(!(shareList.getModel().getElementAt(index) instanceof ShareEntry))
            {
                return;
            }
            ShareEntry entry = (ShareEntry)shareList.getModel().getElementAt(index);
            if(entry != null)
            {
                // The "Everyone" node replaces every other selection.
                if(entry.node.getType() == -105)
                {
                    newZoneWizard.clearNodes();
                    if(!entry.selected)
                    {
                        newZoneWizard.addNode(entry.node);
                    }
                }
                // The "All Friends" node does the same.
                else if(entry.node.getType() == -106)
                {
                    newZoneWizard.clearNodes();
                    if(!entry.selected)
                    {
                        newZoneWizard.addNode(entry.node);
                    }
                }
                // Otherwise the regular node or group.
                else
                {
                    PeerTreeModel tree = newZoneWizard.getApp().getAccounts().getActiveAccount().getPeerTree();
                    // Picking a regular node or group first removes Everyone and All Friends, so
                    // those two never coexist with individual choices.
                    newZoneWizard.removeNode(tree.getAnonymousNode());
                    newZoneWizard.removeNode(tree.getFriendsNode());
                    if(!entry.selected)
                    {
                        newZoneWizard.addNode(entry.node);
                    }
                    else
                    {
                        newZoneWizard.removeNode(entry.node);
                    }
                }
                // Every row is resynced because one toggle can uncheck others; e.g. checking
                // Everyone while two friends are checked clears both friend rows.
                for(int i = 0; i < shareList.getModel().getSize(); i++)
                {
                    if(shareList.getModel().getElementAt(i) instanceof ShareEntry)
                    {
                        ShareEntry otherEntry = (ShareEntry)shareList.getModel().getElementAt(i);
                        otherEntry.selected = newZoneWizard.containsNode(otherEntry.node);
                    }
                }
                // The model itself is unchanged, so a repaint is needed to show the new check
                // states.
                shareList.repaint();
            }
        }
    }

    //
    // A label row in the share list.
    //
    private class ShareOption
    {
        public String text = "";
        public ImageIcon icon = null;
        
        public ShareOption(String text, ImageIcon icon)
        {
            this.text = text;
            this.icon = icon;
        }

        /**
         * The default renderer shows label rows through this text.
         */
        public String toString()
        {
            return text;
        }
    }

    //
    // This class wraps the users or groups that a zone can be shared with.
    //
    private class ShareEntry
    {
        /**
         * Mirrors whether the wizard's node set contains node; set at construction and again after
         * every toggle.
         */
        private boolean selected;
        private ClientTreeNode node;

        public ShareEntry(ClientTreeNode node)
        {
            this.node = node;
            this.selected = newZoneWizard.containsNode(node);
        }
    }

    //
    // Cell renderer for the sharing entries.
    //
    private class ShareCellRenderer extends DefaultListCellRenderer
    {
        /**
         * One outer panel, content panel and check box are shared by every row and built only on
         * the first call; each row restyles them with its own state.
         */
        private JPanel outerPanel = null;
        private JPanel contentPanel = null;
        private InstanceCheckBox checkBox = null;

        public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean selected, final boolean expanded)
        {
            // Clears any tooltip left on the shared renderer by an earlier row.
            setToolTipText(null);
            String jspTooltip = null;

            // Check for instance of attribute ShareOption
            if(value instanceof ShareOption)
            {
                // Label rows are drawn as plain text, with no check box or indent.
                return super.getListCellRendererComponent(list, value, index, selected, expanded);
            }

            // Create an entry option with label from the node, and icon.
            ShareEntry entry = (ShareEntry)value;
            // Passing the node gives the label the node's own text, which the Everyone and All
            // Friends branches then override.
            JLabel label = (JLabel)super.getListCellRendererComponent(list, entry.node, index, selected, expanded);
            ImageIcon icon = userIcon;
            if(entry.node.getType() == -105)
            {
                icon = allIcon;
                label.setText(parentWizard.skin.findStringTableEntry("wizard.newzone.everyone"));
            }
            else if(entry.node.getType() == -106)
            {
                icon = friendsIcon;
                label.setText(parentWizard.skin.findStringTableEntry("wizard.newzone.all"));
            }
            else if(entry.node.isGroupNode())
            {
                icon = groupIcon;
            }
            if(entry.node instanceof PeerNodeClient)
            {
                // Only PeerNodeClient rows get a tooltip from the user tree; the rest get null.
                jspTooltip = newZoneWizard.getApp().qnextClient.getUserTree().getToolTip(entry.node);
            }            
            label.setIcon(icon);
            if(outerPanel == null)
            {                
                outerPanel = new JPanel(new BorderLayout());
                contentPanel = new JPanel(new BorderLayout());
                // A 12-pixel placeholder indents checkable rows past the label rows.
                outerPanel.add(Toolbox.createPlaceHolder(12, 1), BorderLayout.WEST);
                outerPanel.add(contentPanel, BorderLayout.CENTER);
                checkBox = skinApi.getUtility().createTemplateCheckBox();
                contentPanel.setOpaque(false);
                checkBox.setOpaque(false);
                outerPanel.setOpaque(true);
                contentPanel.add(checkBox, BorderLayout.WEST);
            }
            // Re-added on every call because label rows return the same label on its own, which
            // can take it out of this panel.
            contentPanel.add(label, BorderLayout.CENTER);
            checkBox.setSelected(entry.selected);
            // Background and border move from the label to the whole row so the selection look
            // covers the check box too; the label's border is cleared so it is not drawn twice.
            outerPanel.setBackground(label.getBackground());
            outerPanel.setBorder(label.getBorder());
            label.setBorder(null);
            outerPanel.setToolTipText(jspTooltip);
            return outerPanel;
        }
    }

    //
    // This mouse listener finds out which entry is selected.
    //
    private class ShareClickListener extends MouseAdapter
    {
        public void mouseClicked(final MouseEvent event)
        {
            int index = shareList.locationToIndex(event.getPoint());
            // locationToIndex returns the nearest row even for points below the last one, so
            // clicks outside that row's bounds become -1.
            if(index >= 0 && !shareList.getCellBounds(index, index).contains(event.getPoint()))
            {
                index = -1;
            }
            toggleEntry(index);
        }
    }

    //
    // This key listener finds out which entry has changed.
    //
    private class ShareKeyListener extends KeyAdapter
    {
        public void keyTyped(final KeyEvent event)
        {
            if(event.getKeyChar() == ' ')
            {
                // Space toggles the anchor row, the one last reached by keyboard or mouse; label
                // rows are skipped.
                int index = shareList.getAnchorSelectionIndex();
                Object value = shareList.getModel().getElementAt(index);
                if(value instanceof ShareEntry)
                {
                    // Selects the row and scrolls it into view before toggling.
                    shareList.setSelectedValue(value, true);
                    toggleEntry(index);
                }
            }
        }
    }
}
