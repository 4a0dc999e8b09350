/*
 * Runs one contact-list action, chosen by an integer code, against a ContactTree. The constructor
 * stores the tree, up to two tree nodes, a banned peer and a zone entry. run() switches on the
 * code and reads only the fields that action needs, so callers may leave the rest null. The
 * editing and zone-wizard actions are wrapped in Runnables and passed to Toolbox.invokeAndWait.
 * The flat-view and group-view model classes are looked up by name once and then kept in static
 * fields shared by every instance.
 */
package qnext.gui.contacts;

import com.zalrelix.utility.Toolbox;

import javax.swing.tree.TreePath;

import qnext.client.events.BanEvent;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserEntry;
import qnext.client.user.Zone;
import qnext.gui.ZoneTree;
import qnext.wizard.newzone.NewZoneWizard;

public final class ContactActionThread extends Thread {

    private ClientTreeNode node = null;
    private ClientTreeNode secondNode = null;
    private PeerDirectory.Peer banTarget = null;
    private UserEntry item = null;

    private int action = -1;
    private ContactTree tree = null;

    /**
     * secondNode comes before node in this parameter list. For move, copy and move-to-menu
     * actions, secondNode is the destination group.
     */
    public ContactActionThread(ContactTree tree, ClientTreeNode secondNode, ClientTreeNode node,
                               PeerDirectory.Peer banTarget, UserEntry item, int action) {
        this.tree = tree;
        this.node = node;
        this.secondNode = secondNode;
        this.banTarget = banTarget;
        this.item = item;
        this.action = action;
    }

    /** Runs the contact list action given by its action code. */
    public void run() {
        switch (action) {
        case ContactTree.ACTION_NEW:
            // A selected group becomes the preselected group in the add-peer dialog; any other
            // node, or no node, passes null.
            if (node != null && node.isGroupNode())
                tree.showAddPeerDialog(node);
            else
                tree.showAddPeerDialog(null);
            break;
        case ContactTree.ACTION_REMOVE:
            if (node == null)
                return;
            // Group nodes are removed directly, and enabled nodes are removed recursively. For
            // enabled nodes the last flag is true only when the model is unfiltered. Disabled
            // nodes go through moveOrCopyNode with a null destination and both flags false.
            if (node.isGroupNode()) {
                tree.removeNode(node, true);
            }
            else if (node.isEnabled()) {                
                tree.removeNodeRecursive(node, true, !((ContactTreeModel)tree.getModel()).isFiltered());
            }
            else
                tree.moveOrCopyNode(node, null, false, false);
            break;
        case ContactTree.ACTION_RENAME:
        case ContactTree.ACTION_BAN_RENAME:
        case ContactTree.ACTION_SET_STATUS:
        case ContactTree.ACTION_RENAME_ZONE:
            // All four editing actions turn editing on and start editing whatever path is selected
            // at that moment. With no selection, only the editable flag changes.
            Toolbox.invokeAndWait(new Runnable() {
                public void run() {
                    tree.setEditable(true);
                    TreePath path = tree.getSelectionPath();
                    if (path != null)
                        tree.editPath(path, true);
                }
            });
            break;
        case ContactTree.ACTION_PROPERTIES :
            if (item != null)
                tree.openZoneNode(item.getTreeNode());
            else {
                // Without a zone entry, the properties are looked up by the node's type and name,
                // so node must be set in that case.
                tree.getClientContext().showNodeProperties(node.getType(), node.getName());
            }
            break;
        case ContactTree.ACTION_RECONNECT :
            if (node == null)
                return;
            // Presence is updated before the refresh starts, and a refresh starts only for enabled
            // nodes.
            node.presence.update(true, true);
            if ( node.isEnabled())
                tree.getClientContext().startNodeRefresh(node);
            break;
        case ContactTree.ACTION_BAN :
            if (node == null)
                return;
            // Precondition: node must be a PeerNodeClient, or this cast throws ClassCastException.
            tree.banClient((PeerNodeClient) node);
            break;
        case ContactTree.ACTION_UNBAN :
            if (banTarget != null) {
                // The peer is removed from the active account's ban list by uid. The BAN_REMOVED
                // event is then posted so that listeners learn of the change.
                tree.getClientContext().getAccounts().getActiveAccount().getBanList().removePeerById(banTarget.getUid());
                tree.getClientContext().eventHandler.postEvent(new BanEvent(banTarget, BanEvent.BAN_REMOVED));
            }
            break;
        case ContactTree.ACTION_MOVE_TO_FRIENDS :
            if (banTarget != null) {
                // Unlike ACTION_MOVE_TO_MENU, this adds the friend with a null group.
                tree.getClientContext().getAccounts().getActiveAccount().getBanList().removePeerById(banTarget.getUid());
                tree.addFriend(null, banTarget.getName(), banTarget.getUid(), true);
                tree.getClientContext().eventHandler.postEvent(new BanEvent(banTarget, BanEvent.BAN_MOVED_TO_FRIENDS));
            }
            break;
        case ContactTree.ACTION_BAN_PROPERTIES :
            // Unlike the unban cases, this case does not check banTarget, so it must be set.
            tree.getClientContext().showNodeProperties(banTarget.getUid(), banTarget.getName());
            break;
        case ContactTree.ACTION_RECEIVE :
            if (node != null)
                tree.handleNodeEvents(node, 2, false);
            break;
        case ContactTree.ACTION_OPEN_ZONE :
            // item must be set for this action.
            tree.processZoneNode(item.getTreeNode());
            break;
        case ContactTree.ACTION_FLAT_VIEW :
            // The first use loads the class through classForName and stores it, and later uses
            // reuse the stored Class.
            Class c = flatModelClass == null ? (flatModelClass = classForName("qnext.gui.contacts.FlatModel")) :
                flatModelClass;
            tree.switchModel(c);
            break;
        case ContactTree.ACTION_GROUP_VIEW :
            Class c2 = groupModelClass == null ? (groupModelClass = classForName("qnext.gui.contacts.GroupModel")) :
                groupModelClass;
            tree.switchModel(c2);
            break;
        case ContactTree.ACTION_ADD_GROUP :
            tree.addGroup();
            break;
            
        case ContactTree.ACTION_MOVE_TO_GROUP :
        case ContactTree.ACTION_COPY_TO_GROUP :
            if (node != null && secondNode != null)
                tree.moveOrCopyNode(node, secondNode, (action == ContactTree.ACTION_COPY_TO_GROUP), true);
            break;
            
        case ContactTree.ACTION_MOVE_TO_MENU :
            if (banTarget == null)
                return;
            // This follows the same steps as ACTION_MOVE_TO_FRIENDS, but puts the new friend into
            // secondNode.
            tree.getClientContext().getAccounts().getActiveAccount().getBanList().removePeerById(banTarget.getUid());
            tree.addFriend(secondNode, banTarget.getName(), banTarget.getUid(), true);
            tree.getClientContext().eventHandler.postEvent(new BanEvent(banTarget, BanEvent.BAN_MOVED_TO_FRIENDS));
            break;   
            
        case ContactTree.ACTION_CLEAR_AVATAR :
            if (node != null)
                tree.refreshAvatar(node);
            break;
            
        case ContactTree.ACTION_EDIT_ZONE : 
        {
            if (item != null) {
                // The zone is found by the entry's id in the active account. If no zone matches,
                // the action ends before any wizard is built.
                final Zone zone = tree.getClientContext().getAccounts().getActiveAccount().getZones().findZone(item.getId());
                if (zone == null)
                    return;
                Toolbox.invokeAndWait(new Runnable() {
                    public void run() {
                        // The wizard is built, shown and disposed inside the same Runnable, and
                        // dispose runs after show returns.
                        NewZoneWizard dlg = new NewZoneWizard(tree.getClientContext(), 
                                                                tree.getClientContext().skin,
                                                                tree.getClientContext().getMainFrame(),
                                                              zone);
                        dlg.show();
                        dlg.dispose();
                    }
                });
            }
        }
            break;

        case ContactTree.ACTION_REMOVE_ZONE :
            if (item != null) {
                // The remove, advertise and share cases all do the same zone lookup. Each passes
                // only its matching ZoneTree action code to the local zone tree, and does nothing
                // when the entry or zone is missing.
                Zone zone = tree.getClientContext().getAccounts().getActiveAccount().getZones().findZone(item.getId());
                if (zone != null) {
                    tree.getClientContext().qnextClient.getLocalZoneTree().startAction(zone, ZoneTree.ACTION_REMOVE);
                }
            }
            break;

        case ContactTree.ACTION_ZONE_ADVERTISEMENT :
            if (item != null) {
                Zone zone = tree.getClientContext().getAccounts().getActiveAccount().getZones().findZone(item.getId());
                if (zone != null) {
                    tree.getClientContext().qnextClient.getLocalZoneTree().startAction(zone, ZoneTree.ACTION_ADVERTISE);
                }
            }
            break;

        case ContactTree.ACTION_MANAGE_SHARES :
            if (item != null) {
                Zone zone = tree.getClientContext().getAccounts().getActiveAccount().getZones().findZone(item.getId());
                if (zone != null) {
                    tree.getClientContext().qnextClient.getLocalZoneTree().startAction(zone, ZoneTree.ACTION_SHARE);
                }
            }
            break;
        }
    }
    /**
     * These caches are static, so every ContactActionThread shares them.
     */
    private static Class flatModelClass = null;
    private static Class groupModelClass = null;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
     * its cause, so run() needs no throws clause.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
