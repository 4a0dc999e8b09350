package qnext.external.services.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.poker.PokerTables.*;

import com.zalrelix.skin.InstanceLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * One poker table, one job after the other: Bob hosts the zone with the service of the build's
 * poker.jar and its default seats (1, 3, 5 and 7 computers); Alice opens its table and becomes
 * its leader; Carol's peer only keeps what the zone says and says what she is told.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PokerZoneTest {
    private static TemporaryFolder folder = new TemporaryFolder();
    private static PeerCores cores = new PeerCores(folder);
    private static PokerTables tables = new PokerTables(cores);

    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    private static QNextServer bob, alice, carol;
    private static Zone zone;
    private static Watcher carols;
    private static Object table;

    @BeforeClass
    public static void hostTheZone() throws Exception {
        bob = tables.start("bob");
        alice = tables.start("alice");
        carol = cores.start("carol");
        zone = tables.hostZone(bob, "", alice, carol);
        carols = tables.watch(carol, bob, zone);
    }

    /** The child of the table's panel at this index, in the order TableView adds them. */
    private static Component child(int index) throws Exception {
        return ((Container) field(table, "innerPanel")).getComponent(index);
    }

    private static String text(int index) throws Exception {
        return ((InstanceLabel) child(index)).getText();
    }

    @Test
    public void a_theHostTellsEachPeerItsIdAndRelaysEveryLine() throws Exception {
        assertTrue(carols.await("MyNameUID_carol,", 30).matches("MyNameUID_carol,\\d+"));
        carols.await("SetLeader_", 30);
        carols.say("  Ping_ 1 ");
        carols.await("Ping_ 1", 30);
    }

    @Test
    public void b_aJoinedZoneOpensTheTableAndItsPeerLeadsIt() throws Exception {
        table = tables.join(alice, bob, zone);
        assertEquals(320, ((Container) field(table, "innerPanel")).getComponentCount());
        assertTrue(carols.await("MyPlayTime_", 60).endsWith(";alice;" + field(table, "gameState", "tableName")));
        carols.await("LeaderGameUpdate_", 60);
        // the status line is marked with a star where the game runs
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text(1).startsWith("*Texas Hold'em - $0.50/1");
            }
        }));
    }

    @Test
    public void c_aUserTakesAFreeSeat() throws Exception {
        Container inner = (Container) field(table, "innerPanel");
        double scale = inner.getWidth() / 673.0;
        // over seat 0, its two take buttons show; the first sits a man there
        mouse(inner, MouseEvent.MOUSE_MOVED, (int) (520 * scale), (int) (40 * scale));
        assertTrue(child(74).isVisible());
        mouse(child(74), MouseEvent.MOUSE_CLICKED, 2, 2);
        String id = (String) field(table, "gameState", "tableName");
        carols.await("LeaderSeatTakeOk_0," + id, 60);
        carols.await("TextHistory_alice joined the table", 30);
        assertEquals(0, waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                return Integer.valueOf(0).equals(field(table, "gameState", "localSeat")) ? 0 : null;
            }
        }));
        assertEquals("alice", waitFor(new Callable<String>() {
            public String call() throws Exception {
                return "alice".equals(text(77)) ? "alice" : null;
            }
        }));
    }

    /** The first line Carol heard that matches, waiting up to the given seconds. */
    private static String heard(final String regex, int seconds) throws Exception {
        String line = waitFor(new Callable<String>() {
            public String call() {
                synchronized (carols.heard) {
                    for (String line : carols.heard)
                        if (line.matches(regex)) return line;
                }
                return null;
            }
        }, seconds);
        assertTrue(regex + " not heard", line != null);
        return line;
    }

    @Test
    public void d_theLeaderStartsAHandAndTheComputersBet() throws Exception {
        carols.await("TextHistory_*** Hand #1 starts ***", 40);
        // the button is Alice's, the computers on seats 1 and 3 post the blinds
        heard("TextHistory_\\w+ posts the small blind \\[0.20\\]", 30);
        heard("DisplayMove_1,5", 1);
        heard("TextHistory_\\w+ posts the big blind \\[0.50\\]", 30);
        heard("DisplayMove_3,6", 1);
        carols.await("DealDone_", 40);
        // a computer seat's own decision
        heard("DisplayMove_[1357],[0-4]", 60);
    }

    /**
     * The seated user answers with the command buttons: the middle one calls or checks. The auto
     * blind button has the blinds posted without asking.
     */
    @Test
    public void e_theSeatedUserBetsWithTheCommandButtons() throws Exception {
        mouse(child(290), MouseEvent.MOUSE_CLICKED, 2, 2);
        assertEquals(true, field(table, "muted"));
        final Component[] commands = {child(298), child(299), child(300)};
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return commands[0].isVisible() && commands[1].isVisible() && ((int[]) field(field(table, "tableView"), "actionCodes"))[0] == 1;
            }
        }, 60));
        int code = ((int[]) field(field(table, "tableView"), "actionCodes"))[1];
        String label = ((InstanceLabel) ((Container) commands[1]).getComponent(0)).getText();
        assertTrue(label, label.startsWith(code == 0 ? "Check" : "Call("));
        mouse(commands[1], MouseEvent.MOUSE_CLICKED, 2, 2);
        carols.await("ButtonGame_0," + code + ",", 30);
        carols.await("DisplayMove_0," + code, 30);
        carols.await("TextHistory_alice " + (code == 0 ? "Check" : "Call"), 30);
    }

    @Test
    public void f_theLeaderDealsTheBoardAndPaysTheWinner() throws Exception {
        // Alice folds when she is asked again, and the computers play the hand out
        final Component fold = child(298);
        String winner = waitFor(new Callable<String>() {
            public String call() throws Exception {
                if (fold.isVisible() && ((int[]) field(field(table, "tableView"), "actionCodes"))[0] == 1)
                    mouse(fold, MouseEvent.MOUSE_CLICKED, 2, 2);
                synchronized (carols.heard) {
                    for (String line : carols.heard)
                        if (line.startsWith("TxtWiner0_")) return line;
                }
                return null;
            }
        }, 150);
        assertTrue(winner != null);
        // one winner is named; a pot shared by several is named by its total
        assertTrue(winner, winner.contains(" wins ") || winner.contains("(main pot)"));
        heard("TextHistory_Flop \\[\\w\\w, \\w\\w, \\w\\w\\]", 1);
        carols.await("TextHistory_*** Hand #2 starts ***", 60);
    }

    @Test
    public void g_theTableViewShowsTheHistoryOfTheHands() throws Exception {
        mouse(child(305), MouseEvent.MOUSE_CLICKED, 2, 2);
        final JTable log = (JTable) field(table, "playerTable");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String all = "";
                for (int i = 0; i < log.getRowCount(); i++) all += log.getValueAt(i, 0) + "|";
                return log.isVisible() && all.contains("alice joined the table|") && all.contains("*** Hand #1 starts ***|");
            }
        }));
    }

    @Test
    public void h_getChipsGivesASeatAFreshStackOnTheBank() throws Exception {
        String carolId = carols.await("MyNameUID_carol,", 1).split(",")[1];
        carols.say("PlayerSeatTake_2,4,carol," + carolId + ",false,0#0#0&0&0#0#0&0&0#");
        carols.await("LeaderSeatTakeOk_2," + carolId, 60);
        carols.say("GetChips_2");
        // a stack of 200 chips of 0.10 on a bank of 0 that had paid the first one already
        carols.await("RollUpdate_" + carolId + ",200,-4000", 60);
    }

    @Test
    public void i_theUsersChipsStayInItsProfile() throws Exception {
        String aliceId = (String) field(table, "gameState", "tableName");
        String last = null;
        synchronized (carols.heard) {
            for (String line : carols.heard)
                if (line.startsWith("RollUpdate_" + aliceId + ",")) last = line;
        }
        String[] roll = last.split(",");
        int bank = Integer.parseInt(roll[2]) + Integer.parseInt(roll[1]) * 10;
        tables.leave(alice);
        String saved = new String(Files.readAllBytes(new File(alice.getAccountDirectory(), "profile_services.dat").toPath()));
        assertTrue(saved, saved.contains("BankCents," + bank + ",\n"));
    }
}
