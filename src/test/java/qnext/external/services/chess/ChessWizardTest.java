/*
 * Opens the new-zone wizard for the chess service in a started core, turns on timed moves, types a
 * game time of 25 into the chess page and moves on with Next. It then checks the settings string
 * the wizard holds.
 */
package qnext.external.services.chess;

import static org.junit.Assert.assertEquals;

import com.zalrelix.skin.Wizard;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * Creating a chess zone: the new-zone wizard opened for the chess service shows the service's
 * page, whose time settings become the zone's settings.
 */
public class ChessWizardTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    /**
     * The folder is the outer rule, so it exists before the core starts and is removed only after
     * the core has shut down.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theChessPageSetsTheTimesOfTheNewZone() throws Exception {
        final QNextServer alice = cores.start("alice", "chess.jar");
        final NewZoneWizard[] wizard = new NewZoneWizard[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The wizard is built on the event thread, as Swing components are, and the
                // one-slot array carries it out of the runnable.
                wizard[0] = new NewZoneWizard(alice, alice.skin, null, null, "PLCHESSSRV");
            }
        });
        // A lone clicked event at (2, 2) is sent to the timed-moves box, without the press and
        // release that ChessTables.click also sends.
        ChessTables.mouse(component(wizard[0], "PLCHESSCLNT_WIZARD.TimedMoves.enabled"), MouseEvent.MOUSE_CLICKED, 2, 2);
        SwingUtilities.invokeAndWait(new Runnable() {
            // The text is set and Next is pressed within one turn of the event thread.
            public void run() {
                ((JTextField) component(wizard[0], "PLCHESSCLNT_WIZARD.TextGameTime")).setText("25");
                ((AbstractButton) wizard[0].getSkinFrame().getSkinContentPane().findComponent("WIZARD.next").getBaseComponent()).doClick();
            }
        });
        // The data is read only after Next has taken in the page's fields.
        assertEquals("1001002505", wizard[0].getData());
        wizard[0].dispose();
    }

    private static java.awt.Component component(Wizard wizard, String id) {
        // Wizard ids are converted to the ids of the child page before the lookup in the wizard's
        // frame.
        return wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild(id)).getBaseComponent();
    }
}
