/*
 * Checks when closing the client would ask first, by calling the client's private
 * hasActiveConnections through warnsOnClose. It also checks that the Settings warning box's
 * cleared state survives a config write and reload. The first test compares a connection to the
 * user's own entry with a friend's. The second clears the box through a real panel, then reads
 * config.xml into a fresh core.
 */
package qnext.client.controlpane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.SkinControlPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PublicKey;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.ConfigLoader;
import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.zone.PeerCores;

/**
 * The Settings pane's warning box: ticked, closing asks first while a friend is connected; cleared
 * with a click, closing asks nothing, and the choice is read back from the saved configuration.
 */
public class CloseWarningSettingTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    /** Whether closing the user's window would ask first. */
    private static boolean warnsOnClose(QNextServer user) throws Exception {
        Field core = Qnext.class.getDeclaredField("core");
        core.setAccessible(true);
        core.set(user.client, user);
        Method warns = Qnext.class.getDeclaredMethod("hasActiveConnections");
        warns.setAccessible(true);
        return (Boolean) warns.invoke(user.client);
    }

    /** With the box ticked, the own entry's connection to the own client asks nothing; a friend's asks. */
    @Test
    public void onlyAConnectedFriendWarnsOnClose() throws Exception {
        QNextServer alice = cores.start("alice");
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        // An entry for alice's own uid, added under the tree's root before the connections start.
        PeerNodeClient self = new PeerNodeClient(tree, "alice", alice.getActiveUid(), 22);
        tree.addChild(tree.getRootNode(), self);
        alice.startAllConnections(false);
        // Waits up to 600 times 100 ms, about a minute, for that entry's main pipe to appear.
        for (int i = 0; i < 600 && self.presence.getMainPipe() == null; i++) Thread.sleep(100);
        assertTrue(self.connection.isActive());
        // The connection to her own entry is active, yet nothing asks on close.
        assertFalse("no friend connected", warnsOnClose(alice));

        // Once bob is a connected friend, the same check asks.
        cores.befriend(alice, cores.start("bob"));
        assertTrue("a friend connected", warnsOnClose(alice));
    }

    @Test
    public void aClearedWarningBoxStopsTheCloseWarningAndIsKept() throws Exception {
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        cores.befriend(alice, bob);
        assertTrue("a connected friend warns on close", warnsOnClose(alice));

        SkinControlPanel[] panel = new SkinControlPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel[0] = new SkinControlPanel(alice.skin, null, "CONTROL.PANEL", false, null);
                panel[0].initialize();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            panel[0].setAccessibleState(8);
            assertTrue(panel[0].activateRequest("SETTINGS"));
            panel[0].setVisible(true);
            AbstractButton box = (AbstractButton) panel[0].getSkinContentPane().findComponent("SETTINGS.warning").getBaseComponent();
            // The box starts ticked; one click clears it.
            assertTrue(box.isSelected());
            box.doClick();
            // Disposed in the same event-thread task, so the check below runs only after the
            // click.
            panel[0].dispose();
        });
        assertFalse("the cleared box asks nothing on close", warnsOnClose(alice));

        // The client reference is set before the config is written.
        alice.qnextClient = alice.client;
        alice.writeConfig();
        // A fresh core on the same install path reads back what was written.
        QNextServer reader = new QNextServer(null, new PublicKey[0], alice.getInstallPath(), alice.getInstallPath() + "qnext.jar");
        assertTrue(new ConfigLoader().load(alice.getInstallPath() + "config.xml", reader));
        // The account checked is the last one loaded, which must be alice.
        Account loaded = reader.getAccounts().getAccount(reader.getAccounts().getCount() - 1);
        assertEquals("alice", loaded.getName());
        assertFalse(loaded.controls.isWarnOnClose());
    }
}
