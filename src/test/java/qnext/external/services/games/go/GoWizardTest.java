/*
 * Builds the new-zone wizard for the Go server service on the event thread, picks the second entry
 * of the Go page's size combo, presses Next, and checks the settings string the wizard then
 * returns.
 */
package qnext.external.services.games.go;

import static org.junit.Assert.assertEquals;

import com.zalrelix.skin.Wizard;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * Creating a Go zone: the new-zone wizard shows the Go page, whose choices become the zone's settings.
 */
public class GoWizardTest {
    private TemporaryFolder folder = new TemporaryFolder();
    /**
     * The cores keep their data under the folder, which the chain below creates first and deletes
     * last.
     */
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theGoPageSetsTheBoardOfTheNewZone() throws Exception {
        final QNextServer alice = cores.start("alice", "go.jar");
        final NewZoneWizard[] wizard = new NewZoneWizard[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The Go page's combo is found through the name that
                // Wizard.convertComponentForChild gives it, while the wizard's own Next button is
                // looked up by its plain name.
                wizard[0] = new NewZoneWizard(alice, alice.skin, null, null, "PLGOSRV");
                ((JComboBox) wizard[0].getSkinFrame().getSkinContentPane()
                        .findComponent(Wizard.convertComponentForChild("PLGOCFG.ComboBox.Board.Size")).getBaseComponent()).setSelectedIndex(1);
                ((AbstractButton) wizard[0].getSkinFrame().getSkinContentPane().findComponent("WIZARD.next").getBaseComponent()).doClick();
            }
        });
        // Index 1 of the size combo puts 13 in the first field; the other five fields are as the
        // page starts them.
        assertEquals("13;6.5;0;1;0;1", wizard[0].getData());
        // Nothing in the rule chain disposes the wizard, so the test does.
        wizard[0].dispose();
    }
}
