/*
 * Fills the Feedback page of a real control panel on the event thread with the first type,
 * Problem, and a short text, then submits it. It waits for the thanks in the status label. It then
 * reads the feedback log the central server writes under the test folder and checks that the entry
 * carries type 1 and ends with the text.
 */
package qnext.client.controlpane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinWindow;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;

/** Help, Feedback: a Problem sent from the pane is logged by the central stand-in as type 1. */
public class FeedbackPaneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void aProblemReachesTheCentralServer() throws Exception {
        QNextServer alice = cores.start("alice");
        // A one-element array, so the panel built inside the lambda can be reached afterwards.
        SkinControlPanel[] panel = new SkinControlPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel[0] = new SkinControlPanel(alice.skin, null, "CONTROL.PANEL", false, null);
                panel[0].initialize();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            panel[0].setAccessibleState(8);
            assertTrue(panel[0].activateRequest("FEEDBACK"));
            SkinWindow pane = panel[0].getSkinContentPane();
            JComboBox type = (JComboBox) pane.findComponent("FEEDBACK.type").getBaseComponent();
            // Index 0 is asserted to be Problem; the log records it as type 1.
            type.setSelectedIndex(0);
            assertEquals("Problem", type.getSelectedItem().toString());
            ((JTextComponent) pane.findComponent("FEEDBACK.text").getBaseComponent()).setText("It stops");
            ((AbstractButton) pane.findComponent("FEEDBACK.submit").getBaseComponent()).doClick();
        });
        InstanceLabel status = (InstanceLabel) panel[0].getSkinContentPane().findComponent("ControlPanel.Status");
        // Polls up to about 30 seconds for a status that starts with Thank.
        for (int i = 0; i < 300 && !status.getText().startsWith("Thank"); i++) Thread.sleep(100);
        assertEquals("Thank you for your feedback.", status.getText());
        String log = new String(Files.readAllBytes(new File(folder.getRoot(), "central/feedback.log").toPath()));
        // The whole log is the failure message, so a mismatch shows what was written.
        assertTrue(log, log.contains(", type 1, ") && log.endsWith(": It stops\n"));
        SwingUtilities.invokeAndWait(() -> panel[0].dispose());
    }
}
