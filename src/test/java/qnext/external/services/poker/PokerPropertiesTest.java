/*
 * Starts a host peer through the PeerCores and PokerTables rules. The RuleChain orders them so the
 * temporary folder exists before the cores, and the cores before the tables. On the Swing thread
 * the test builds the poker configuration's preview in a panel and opens its properties dialog. It
 * then selects the second game type and clicks Ok. Last, it reads private state by field path to
 * check the saved data string and the preview's seats. Swing work runs through invokeAndWait, so
 * each step finishes before the test goes on.
 */
package qnext.external.services.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.poker.PokerTables.field;
import static qnext.external.services.poker.PokerTables.mouse;

import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.PeerConfiguration;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.services.api.ConfigurationAPI;

/** The zone editor's preview of a poker zone, and the properties dialog that changes its game. */
public class PokerPropertiesTest {
    /**
     * A plain field rather than a rule: the chain in rules applies it, from outer to inner.
     */
    private TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built from the folder before that folder exists; when the test runs, the chain creates the
     * folder first.
     */
    private PeerCores cores = new PeerCores(folder);
    private PokerTables tables = new PokerTables(cores);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    @Test
    public void thePropertiesDialogChangesTheGameOfTheZoneAndItsPreview() throws Exception {
        final QNextServer host = tables.start("host");
        tables.mainWindow(host);
        // The poker configuration is looked up by its key among the host's configurations.
        final PeerConfiguration configuration = (PeerConfiguration) host.getHostConfigurations().lookup("PLPOKERCFG");
        // An array, because the runnable can only capture final locals and still has to hand back
        // its result.
        final boolean[] previewed = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                configuration.setAPI(new ConfigurationAPI(host));
                JPanel panel = new JPanel();
                host.qnextClient.getContentPane().add(panel, 0);
                panel.setBounds(0, 0, 673, 492);
                // Returns whether the preview was built; the result is checked once the Swing
                // thread is done.
                previewed[0] = configuration.initializeConfiguration(panel, "", "");
                configuration.showProperties(host.qnextClient);
            }
        });
        assertTrue(previewed[0]);
        // The configuration's own dialog: windows that other tests of this JVM left open are no concern of it.
        final SkinDialog dialog = (SkinDialog) field(configuration, "propertiesDialog", "dialog");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) dialog.getSkinContentPane().findComponent("POKER_PROPERTY.ComboBox.GameType").getBaseComponent()).setSelectedIndex(1);
            }
        });
        // A click at 2,2 inside the Ok button applies the selection and closes the dialog, as the
        // last assertion checks.
        mouse(dialog.getSkinContentPane().findComponent("POKER_PROPERTY.Button.Ok").getBaseComponent(), MouseEvent.MOUSE_CLICKED, 2, 2);

        // Omaha, and seat 4's default type shown as reserved is kept as reserved
        assertEquals("true,3,2,0.5,1.0,2,5,2,1,2,5,2,5,1,1,1,1,1,1,1,1,", field(configuration, "data"));
        // field follows a path of field names from one object to the next.
        Object preview = field(configuration, "table", "pokerTable");
        assertEquals(4, field(preview, "gameState", "seatCount"));
        Object[] seats = (Object[]) field(preview, "gameState", "table", "seats");
        // The seat methods are called by reflection, because the seats are reached here only as
        // Objects taken from fields.
        assertEquals(true, seats[3].getClass().getMethod("isActive").invoke(seats[3]));
        assertEquals(true, seats[5].getClass().getMethod("isAllIn").invoke(seats[5]));
        assertTrue(!dialog.isVisible());
    }
}
