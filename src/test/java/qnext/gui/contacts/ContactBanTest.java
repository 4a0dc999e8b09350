/*
 * Runs real client cores through the PeerCores rule and drives the contact tree on the event
 * dispatch thread. One test moves a contact to the group it already sits in, and checks that node
 * and parent are unchanged once no NodeRefreshThread is alive. The other test bans a connected
 * friend and checks the ban list, the tree rows and the open connections. It then has the friend
 * dial and be refused, and finally unbans him and sees him connect again. Waits poll every 100 ms
 * for about a minute.
 */
package qnext.gui.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.zone.PeerCores;

/**
 * Banning a friend from the contact list: the friend moves to Banned and can no longer connect;
 * unbanned, it connects again.
 */
public class ContactBanTest {
    private TemporaryFolder folder = new TemporaryFolder();
    /**
     * The folder is handed to PeerCores when it is built. The chain below makes the folder the
     * outer rule, so it exists before the cores start and is removed after they stop.
     */
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    /** The row of the list that shows the object, or null. */
    private static DefaultMutableTreeNode row(ContactTree list, Object shown) {
        // Searches the whole tree breadth first and compares by identity, so an equal but distinct
        // object does not match.
        Enumeration rows = ((DefaultMutableTreeNode) list.getModel().getRoot()).breadthFirstEnumeration();
        while (rows.hasMoreElements()) {
            DefaultMutableTreeNode row = (DefaultMutableTreeNode) rows.nextElement();
            if (row.getUserObject() == shown) return row;
        }
        return null;
    }

    /** Selects the row of the object and presses the toolbar button of the action. */
    private static void press(final ContactTree list, final Object shown, final String action) throws Exception {
        PeerCores.edt(new Callable<Object>() {
            public Object call() {
                // The toolbar action acts on the row selected just before it, and both steps run
                // on the event thread.
                list.setSelectionPath(new TreePath(row(list, shown).getPath()));
                list.performToolAction(action);
                return null;
            }
        });
    }

    private static void waitFor(Callable<Boolean> state) throws Exception {
        // Polls up to 600 times at 100 ms, about a minute, then asserts once more so that a
        // timeout fails on the last state.
        for (int i = 0; i < 600 && !state.call(); i++) Thread.sleep(100);
        assertTrue(state.call());
    }

    /** True while the core has a peer connection open. */
    private static boolean connected(QNextServer core) {
        // The array has eight more slots than the estimated count, since threads may start between
        // activeCount and enumerate, and enumerate drops any that do not fit.
        Thread[] threads = new Thread[core.socketThreads.activeCount() + 8];
        int count = core.socketThreads.enumerate(threads);
        // Only a live PeerThread counts as an open connection.
        for (int i = 0; i < count; i++)
            if (threads[i] instanceof PeerThread && threads[i].isAlive()) return true;
        return false;
    }

    /** The item of the menu, or of its submenus, that does the action with the group. */
    private static JMenuItem groupItem(QNextServer core, Container menu, int action, ClientTreeNode group) {
        // A JMenu's items are reached through getMenuComponents, since its popup holds them; other
        // containers are read through getComponents.
        Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
        for (Component item : items) {
            // Submenus are searched depth first, before the item itself is checked.
            JMenuItem found = item instanceof JMenu ? groupItem(core, (JMenu) item, action, group) : null;
            if (found != null) return found;
            // An item matches when its group client property is the given node, compared by
            // identity, and its skin menu id is the action.
            if (item instanceof JMenuItem && ((JMenuItem) item).getClientProperty("group") == group
                    && core.skin.skinMenu.getMenuItemID((JMenuItem) item) == action) return (JMenuItem) item;
        }
        return null;
    }

    @Test
    public void aFriendMovedToTheGroupItIsInStaysThere() throws Exception {
        // Builds real Swing menus, so it is skipped without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final QNextServer alice = cores.start("alice");
        // Registers the second account at the central server only; no client runs for it.
        final int bobUid = ((Integer) alice.serverLayer.accountRegister("bob", "bob-secret").getData()).intValue();
        final ContactTree list = PeerCores.contactList(alice);
        list.addFriend(null, "bob", bobUid, false);
        final ClientTreeNode bob = alice.getAccounts().getActiveAccount().getPeerTree().findFirstNode(bobUid);
        final ClientTreeNode general = bob.getParent();

        // Bob's menu, Move To, the group he is in: the action runs on its own thread.
        PeerCores.edt(() -> {
            // Builds the contact's menu through the tree's own mouse handler and clicks the Move
            // To entry for the contact's current group.
            for (MouseListener handler : list.getMouseListeners())
                if (handler instanceof ContactTreeMouseHandler)
                    groupItem(alice, list.buildPeerMenu(handler, bob, true), ContactTree.ACTION_MOVE_TO_GROUP, general).doClick();
            return null;
        });
        // The move runs on a NodeRefreshThread, so the wait ends once no such thread is alive.
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread instanceof NodeRefreshThread && thread.isAlive()) return false;
            return true;
        });
        // The same node object is still found under the same parent.
        assertSame(bob, general.findPeerNode(bobUid));
        assertSame(general, bob.getParent());
    }

    @Test
    public void aBannedFriendCannotConnectUntilUnbanned() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final QNextServer alice = cores.start("alice");
        final QNextServer bob = cores.start("bob");
        final int bobUid = bob.getActiveUid();
        final ContactTree list = PeerCores.contactList(alice);
        final PeerDirectory bans = alice.getAccounts().getActiveAccount().getBanList();

        // Friends: Bob added to Alice's list by his id, Alice to Bob's.
        PeerTreeModel bobsContacts = bob.getAccounts().getActiveAccount().getPeerTree();
        final PeerNodeClient aliceAtBob = new PeerNodeClient(bobsContacts, "alice", alice.getActiveUid(), 22);
        bobsContacts.addChild(bobsContacts.getRootNode(), aliceAtBob);
        list.addFriend(null, "bob", bobUid, true);
        final PeerNodeClient bobAtAlice = (PeerNodeClient) PeerCores.nodeOf(alice, bob);
        // Friends means that the main pipe from the second client to the first is open and that
        // the first client's list shows the friend's node.
        waitFor(() -> aliceAtBob.presence.getMainPipe() != null && row(list, bobAtAlice) != null);

        // Ban: Bob leaves the friends for Banned, and his connection closes.
        press(list, bobAtAlice, "ban");
        // After the ban, the list shows the ban entry in place of the friend node.
        waitFor(() -> bans.getBan(bobUid) != null && row(list, bans.getBan(bobUid)) != null);
        // The closing is seen from the banned client's side: no main pipe and no live PeerThread.
        waitFor(() -> aliceAtBob.presence.getMainPipe() == null && !connected(bob));
        assertNull(row(list, bobAtAlice));
        assertNull(PeerCores.nodeOf(alice, bob));

        // Bob dials Alice: refused.
        bob.startNodeRefresh(aliceAtBob);
        // Refused means the dialling client's connection tasks drain without a connection being
        // made.
        waitFor(() -> bob.getConnectionTasks().isEmpty() && !connected(bob));
        assertNull(aliceAtBob.presence.getMainPipe());
        assertNull(PeerCores.nodeOf(alice, bob));

        // Unban: Bob leaves Banned, and when he dials again he connects.
        final PeerDirectory.Peer ban = bans.getBan(bobUid);
        press(list, ban, "unban");
        waitFor(() -> bans.getBan(bobUid) == null && row(list, ban) == null);
        // The friend dials again after the unban.
        bob.startNodeRefresh(aliceAtBob);
        waitFor(() -> aliceAtBob.presence.getMainPipe() != null && PeerCores.nodeOf(alice, bob) != null);
    }
}
