/*
 * Opens the new-zone wizard by handing Bob's core a command URL, and finds its dialog by the
 * skin's title string. The test fills the backgammon page, goes on to the next page to read the
 * settings string the wizard built, then comes back to check the page shows what was kept. Every
 * lookup is retried on the event thread for about a minute before failing.
 */
package qnext.external.services.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.live.HTTPCommandParser;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * The welcome page's link opens the new-zone wizard on its backgammon page, from the build's
 * backgammon.jar, which sets the match the zone offers and shows it again on the way back.
 */
public class ZoneWizardTest {
    /**
     * Set up anew for this test, the folder before the cores.
     */
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theWizardsBackgammonPageSetsTheZonesMatch() throws Exception {
        QNextServer bob = cores.start("bob", "backgammon.jar");
        // The same kind of link the welcome page opens, given straight to the core's command
        // parser.
        new HTTPCommandParser(bob).processURL("http://qncmd/startcreatezone?type=backgammon.jar");
        SkinDialog wizard = null;
        // Checks all windows every 100 ms, up to 600 times, for a showing SkinDialog whose title
        // is the skin's "wizard.newzone.title" entry.
        for (int i = 0; i < 600 && wizard == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof SkinDialog && w.isShowing() && bob.skin.findStringTableEntry("wizard.newzone.title").equals(((SkinDialog) w).getTitle()))
                    wizard = (SkinDialog) w;
            Thread.sleep(100);
        }
        assertNotNull(wizard);
        SkinWindow steps = wizard.getSkinContentPane();
        InstanceQuery points = find(steps, Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.MatchPoints"));
        final JTextComponent pointsField = (JTextComponent) points.getBaseComponent();
        // The page opens with a 3-point match.
        assertEquals("3", pointsField.getText());
        final JComboBox type = (JComboBox) find(steps, Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.ComboBox.GameType")).getBaseComponent();
        final JComboBox skill = (JComboBox) find(steps, Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.ComboBox.ComputerSkill")).getBaseComponent();
        SwingUtilities.invokeAndWait(() -> {
            // Swing fields are set on the event thread, all three in one call.
            pointsField.setText("200");
            type.setSelectedItem("Hypergammon");
            skill.setSelectedItem("Easy");
        });
        click(find(steps, "WIZARD.next"));
        // Waiting for the next page's support control ensures the backgammon page has been left
        // and its settings taken before getData is read.
        find(steps, Wizard.convertComponentForChild("ZONE_WIZARD.support"));
        // 128 points at most, Hypergammon is type 3, Easy is skill 3
        assertEquals("12833", ((NewZoneWizard) steps.parent).getData());
        click(find(steps, "WIZARD.back"));
        final InstanceQuery again = find(steps, Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.MatchPoints"));
        // Going back shows the value as kept, 128, not the 200 typed.
        assertEquals("128", ((JTextComponent) again.getBaseComponent()).getText());
        assertEquals("Hypergammon", ((JComboBox) find(steps, Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.ComboBox.GameType")).getBaseComponent()).getSelectedItem());
        assertEquals("Easy", ((JComboBox) find(steps, Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.ComboBox.ComputerSkill")).getBaseComponent()).getSelectedItem());
        // Cancel closes the wizard so no dialog stays open after the test.
        click(find(steps, "WIZARD.cancel"));
    }

    /** The enabled component with that id, once it shows. */
    private static InstanceQuery find(final SkinWindow window, final String id) throws Exception {
        // Single-slot array, since the lambda run on the event thread cannot assign a local.
        final InstanceQuery[] found = new InstanceQuery[1];
        for (int i = 0; i < 600 && found[0] == null; i++) {
            SwingUtilities.invokeAndWait(() -> {
                InstanceQuery query = window.findComponent(id);
                // A control that is found but hidden or disabled is asked for again, so a button
                // is only returned once it can be clicked.
                if (query != null && query.getBaseComponent().isShowing() && query.getBaseComponent().isEnabled()) found[0] = query;
            });
            if (found[0] == null) Thread.sleep(100);
        }
        assertNotNull(id, found[0]);
        return found[0];
    }

    private static void click(InstanceQuery button) throws Exception {
        // doClick runs on the event thread and fires the button's actions as a real press would.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) button.getBaseComponent()).doClick());
    }

}
