/*
 * Checks the file transfer plug-in's settings pane as loaded from transfer.jar: alice's core is
 * started and linked to its client window, the control panel is built on the event thread and
 * opened at FT_CONTROLPANE, its visitors toggle is clicked, a transfer limit is typed and Apply is
 * pressed. The plug-in's configuration XML for alice's uid is read before and after to see what
 * Apply stored.
 */
package qnext.peernode.transfer;

import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.SkinControlPanel;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;

/** The file transfer plug-in's pane of the control panel, as the build's transfer.jar ships it. */
public class TransferSettingsTest {
    /**
     * The same folder backs the cores' accounts, so the rule chain below has to create it before
     * any core starts.
     */
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    /**
     * The folder is the outer rule: it exists before the cores start and is deleted only after
     * they are stopped.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theSettingsPaneKeepsVisitorsOffAndClampsTheLimit() throws Exception {
        final QNextServer alice = cores.start("alice", "transfer.jar");
        // the main window, which writing the configuration reads, is the core's client as in the program
        alice.qnextClient = alice.client;
        // The client's private core field is set by reflection, so the client and alice's core
        // refer to each other.
        java.lang.reflect.Field core = qnext.client.Qnext.class.getDeclaredField("core");
        core.setAccessible(true);
        core.set(alice.client, alice);
        PeerNodeMenu plugin = alice.findNodeMenuByName("File Transfer");
        // Before any change the stored configuration allows visitors.
        assertTrue(plugin.getConfigurationData(alice.getActiveUid()).contains("<visitors>true</visitors>"));
        final SkinControlPanel[] panel = new SkinControlPanel[1];
        // The panel is built, opened and clicked in one event-thread task, so Apply runs after the
        // toggle and the typed text are in place.
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel[0] = new SkinControlPanel(alice.skin, null, "CONTROL.PANEL", false, null);
                panel[0].initialize();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            panel[0].setAccessibleState(8);
            assertTrue(panel[0].activateRequest("FT_CONTROLPANE"));
            panel[0].setVisible(true);
            ((AbstractButton) panel[0].getSkinContentPane().findComponent("FT_CONTROLPANE.allowvisitors").getBaseComponent()).doClick();
            ((JTextComponent) panel[0].getSkinContentPane().findComponent("FT_CONTROLPANE.limit").getBaseComponent()).setText("150");
            ((AbstractButton) panel[0].getSkinContentPane().findComponent("FT_CONTROLPANE.apply").getBaseComponent()).doClick();
        });
        String data = plugin.getConfigurationData(alice.getActiveUid());
        // The typed 150 comes back stored as 99 in the files element, and the one click turned
        // visitors from true to false.
        assertTrue(data, data.contains("<visitors>false</visitors>") && data.contains("<files>99</files>"));
        SwingUtilities.invokeAndWait(() -> panel[0].dispose());
    }
}
