/*
 * Drives the new zone wizard for the poker service on a host core that has a main window, and
 * checks the settings it stores. Every Swing step runs through invokeAndWait, so the wizard and
 * its pane exist and each change has been applied before the next statement reads them. The test
 * picks entries in the poker page's combo boxes, fills a seat's user field, pages forward with
 * next, names the zone and presses finish. It then finds the zone by that name in the active
 * account and reads its main service's data string and client name.
 */
package qnext.external.services.poker;

import static org.junit.Assert.assertEquals;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinWindow;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.gui.ZoneTree;
import qnext.wizard.newzone.NewZoneWizard;

/** A poker zone made with the new zone wizard, through the page of the build's poker.jar. */
public class PokerWizardTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);
    private PokerTables tables = new PokerTables(cores);

    /**
     * The folder is outermost and the tables innermost, so the tables' after step closes zones and
     * disposes windows before the cores stop and the folder is deleted.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    @Test
    public void theWizardPageSetsTheGameAndTheSeatsOfANewZone() throws Exception {
        final QNextServer host = tables.start("host");
        // The window has to exist here, because the zone tree below is set on host.qnextClient,
        // which mainWindow assigns.
        tables.mainWindow(host);
        // the zone tree of the main window, as the window makes it where its skin shows none
        final java.lang.reflect.Field tree = Qnext.class.getDeclaredField("localZoneTree");
        tree.setAccessible(true);
        // The one-element array lets the anonymous Runnable hand the wizard it builds back to the
        // test thread.
        final NewZoneWizard[] wizard = new NewZoneWizard[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    tree.set(host.qnextClient, new ZoneTree(host, null, null, null, null));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // The same service identification that PokerTables.hostZone passes to
                // createPeerService.
                wizard[0] = new NewZoneWizard(host, host.skin, null, null, "PLPOKERSRV");
            }
        });
        // All later lookups go through this content pane, by component id.
        final SkinWindow pane = wizard[0].getSkinFrame().getSkinContentPane();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((InstanceComboBox) pane.findComponent("POKER_PROPERTY.ComboBox.GameType.0").getBaseComponent()).setSelectedIndex(1);
                ((InstanceComboBox) pane.findComponent("POKER_PROPERTY.ComboBox.Stakes.0").getBaseComponent()).setSelectedIndex(5);
                ((InstanceComboBox) pane.findComponent("POKER_PROPERTY.ComboBox.SeatType3.0").getBaseComponent()).setSelectedIndex(1);
                ((InstanceComboBox) pane.findComponent("POKER_PROPERTY.ComboBox.SeatType8.0").getBaseComponent()).setSelectedIndex(2);
                ((InstanceTextField) pane.findComponent("POKER_PROPERTY.TextPlayerUID8.0").getBaseComponent()).setText("42");
            }
        });
        // The zone name field is filled only after two next presses, and finish follows one more
        // next.
        press(pane, "WIZARD.next");
        press(pane, "WIZARD.next");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((InstanceTextField) pane.findComponent("ZONE_WIZARD.name.0").getBaseComponent()).setText("Card Room");
            }
        });
        press(pane, "WIZARD.next");
        press(pane, "WIZARD.finish");

        // The zone is looked up by the name typed into the wizard.
        Zone zone = host.getAccounts().getActiveAccount().getZoneList().getZoneByName("Card Room");
        // Omaha at $2-$4; seat 3 a computer, seat 8 kept for user 42; the default seat type 6
        // shows as reserved, and is kept so
        assertEquals("true,3,2,2.0,4.0,2,5,5,1,2,5,2,1,1,1,1,1,1,1,1,42,", zone.findMainService(host).getData());
        assertEquals("PLPOKERCLNT", zone.findMainService(host).getClientName());
    }

    /**
     * doClick runs the button's own action on the event thread, as a user's click would.
     */
    private static void press(final SkinWindow pane, final String id) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) pane.findComponent(id).getBaseComponent()).doClick();
            }
        });
    }
}
