/*
 * Drives the checkers plug-in end to end through real cores. Each test starts named peers with
 * CheckersTables, has the host make a zone with a settings string and joins players into it. It
 * then clicks, moves and reads the skin labels, waiting for each expected text because the peers
 * answer asynchronously. The first joiner is white, the second black and any later one a watcher,
 * and a lone player faces the computer. A few tests use reflection on the plug-in's private state
 * to stage a board position, or read the saved profile after the zone closes.
 */
package qnext.external.services.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.checkers.CheckersTables.*;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinWindow;

import java.io.File;
import java.nio.file.Files;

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

/** The jobs of the checkers zone, each through the program as its users play. */
public class CheckersZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);
    private CheckersTables tables = new CheckersTables(cores);

    /**
     * The folder is outermost so it outlives the cores, and the tables are innermost so their
     * zones and windows close before the cores do.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    private QNextServer host;
    private QNextServer alice;
    private QNextServer carol;

    /** Alice alone in the host's zone: she plays white against the computer. */
    private void aliceAlone(String settings) throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        Zone zone = tables.hostZone(host, settings, alice);
        tables.join(alice, host, zone);
    }

    /** Alice and then Carol join the host's zone: white and black. */
    private void aliceAndCarol() throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        carol = tables.start("carol");
        Zone zone = tables.hostZone(host, "1001101005", alice, carol);
        tables.join(alice, host, zone);
        tables.join(carol, host, zone);
        // join only checks that the labels start with the names; the tests compare whole labels
        // including the rating, so this waits for that form on alice's board.
        waitForText(alice, "playerBlack", "carol (1000)");
    }

    @Test
    public void theWizardPageSetsTheGameTimesOfANewZone() throws Exception {
        host = tables.start("host");
        mainWindow(host);
        // the zone tree of the main window, as the window makes it where its skin shows none
        java.lang.reflect.Field tree = Qnext.class.getDeclaredField("localZoneTree");
        tree.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                tree.set(host.qnextClient, new ZoneTree(host, null, null, null, null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        final NewZoneWizard[] wizard = new NewZoneWizard[1];
        // The wizard is built on the event thread like the other Swing work here, and the
        // one-element array carries it out of the lambda.
        SwingUtilities.invokeAndWait(() -> wizard[0] = new NewZoneWizard(host, host.skin, null, null, "PLCHECKSRV"));
        final SkinWindow pane = wizard[0].getSkinFrame().getSkinContentPane();
        SwingUtilities.invokeAndWait(() -> ((InstanceTextField) pane.findComponent("PLCHECKCLNT_WIZARD.TextGameTime.0").getBaseComponent()).setText("25"));
        // The timed-moves option is clicked with a dispatched mouse event, while the page buttons
        // below go through press and doClick.
        click(pane.findComponent("PLCHECKCLNT_WIZARD.TimedMoves.enabled.0").getBaseComponent(), 2, 2);
        press(pane, "WIZARD.next");
        press(pane, "WIZARD.next");
        // The name typed on this page is what the zone is looked up by once the wizard finishes.
        SwingUtilities.invokeAndWait(() -> ((InstanceTextField) pane.findComponent("ZONE_WIZARD.name.0").getBaseComponent()).setText("Club"));
        press(pane, "WIZARD.next");
        press(pane, "WIZARD.finish");

        Zone zone = host.getAccounts().getActiveAccount().getZoneList().getZoneByName("Club");
        // The stored service data is compared as one whole string, so the entered time and timed
        // option are checked together with the rest of the settings.
        assertEquals("1001002505", zone.findMainService(host).getData());
        assertEquals("PLCHECKCLNT", zone.findMainService(host).getClientName());
    }

    private static void press(SkinWindow pane, String id) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) pane.findComponent(id).getBaseComponent()).doClick());
    }

    @Test
    public void theBoardOpensInAJoinedZone() throws Exception {
        aliceAlone("1001101005");
        // Each waitForText returns the last text it saw, so on a timeout assertEquals fails
        // showing what the label held instead.
        assertEquals("Click Play to start a game", waitForText(alice, "gameStatus", "Click Play to start a game"));
        assertEquals("alice (1000)", waitForText(alice, "playerWhite", "alice (1000)"));
        assertEquals("00:10:00", waitForText(alice, "playerWhiteTime", "00:10:00"));
        assertTrue(waitFor(() -> component(alice, "NewGameIcon").isEnabled()));
    }

    @Test
    public void theHostRelaysTheRosterAsPlayersComeAndGo() throws Exception {
        aliceAndCarol();
        assertEquals("alice (1000)", waitForText(carol, "playerWhite", "alice (1000)"));
        assertEquals("carol (1000)", waitForText(carol, "playerBlack", "carol (1000)"));
        tables.leave(carol);
        // With carol gone alice plays alone again, so her black label goes back to the computer.
        assertEquals("Computer", waitForText(alice, "playerBlack", "Computer"));
    }

    @Test
    public void theObserverListShowsEveryWatcher() throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        carol = tables.start("carol");
        QNextServer[] watchers = {tables.start("dave"), tables.start("erin"), tables.start("fred")};
        Zone zone = tables.hostZone(host, "1001101005", alice, carol, watchers[0], watchers[1], watchers[2]);
        tables.join(alice, host, zone);
        tables.join(carol, host, zone);
        // Watchers join third and later, so each gets a read-only board, and join already waits
        // for that.
        for (QNextServer watcher : watchers) tables.join(watcher, host, zone);
        final javax.swing.JTable list = (javax.swing.JTable) component(alice, "Observers.List");
        // Column 1 holds each watcher's name; the lambda gives null until all three rows exist, so
        // the list is read whole, in join order.
        assertEquals("dave erin fred", waitFor("dave erin fred", () -> list.getRowCount() == 3
                ? list.getValueAt(0, 1) + " " + list.getValueAt(1, 1) + " " + list.getValueAt(2, 1) : null));
    }

    @Test
    public void theTwoPlayersAgreeOnAGame() throws Exception {
        aliceAndCarol();
        startGame(alice, carol);
        assertEquals("White to move", waitForText(carol, "gameStatus", "White to move"));
        assertTrue(component(carol, "ResignIcon").isEnabled());
        // It is white's turn, so this move by black must be refused.
        move(carol, 2, 2, 3, 3);
        // The pause gives a wrongly accepted move time to show up before the check that the
        // history has no first row.
        Thread.sleep(500);
        assertEquals(null, history(carol, 0));
    }

    @Test
    public void aMoveByClickReachesTheOtherBoard() throws Exception {
        aliceAndCarol();
        startGame(alice, carol);
        // Alice's move from (1, 5) to (0, 4) is written 24-20 and carol's from (2, 2) to (3, 3)
        // 11-15; row 0 holds both moves of the turn, two spaces apart.
        move(alice, 1, 5, 0, 4);
        assertEquals("Black to move", waitForText(carol, "gameStatus", "Black to move"));
        move(carol, 2, 2, 3, 3);
        assertEquals("White to move", waitForText(alice, "gameStatus", "White to move"));
        assertEquals("24-20  11-15", waitFor("24-20  11-15", () -> history(alice, 0)));
    }

    @Test
    public void aClickOnAnotherPieceSelectsItInstead() throws Exception {
        aliceAlone("1001101005");
        startGame(alice, null);
        // Selecting one piece and then another must switch the selection, so the move below starts
        // from (3, 5).
        clickSquare(alice, 1, 5);
        move(alice, 3, 5, 2, 4);
        // Only the first five characters are compared because the computer's answer may already
        // follow in the row; null passes through while the row is missing.
        assertEquals("23-19", waitFor("23-19", () -> history(alice, 0) == null ? null : history(alice, 0).substring(0, 5)));
    }

    @Test
    public void aTimedGameRunsTheClockOfTheSideToMove() throws Exception {
        aliceAlone("1001100105");
        assertEquals("00:01:00", waitForText(alice, "playerWhiteTime", "00:01:00"));
        startGame(alice, null);
        // The times are zero-padded fixed-width strings, so string order is time order: 00:00:57
        // passes and 00:00:59 does not.
        assertTrue(waitFor(() -> text(alice, "playerWhiteTime").compareTo("00:00:58") <= 0));
        // Black is not to move, so its clock must still show the full minute.
        assertEquals("00:01:00", text(alice, "playerBlackTime"));
    }

    @Test
    public void threeRepetitionsDrawTheGame() throws Exception {
        aliceAndCarol();
        startGame(alice, carol);
        waitForText(carol, "gameStatus", "White to move");
        // Each player has its own view, so both boards get the same staged position before any
        // move.
        for (QNextServer player : new QNextServer[] {alice, carol}) kingsOnly(tables.view(player));
        // The third move undoes the first and the fourth undoes the second, so every four moves
        // the board is back where it was.
        int[][] moves = {{2, 6, 3, 5}, {5, 1, 4, 2}, {3, 5, 2, 6}, {4, 2, 5, 1}};
        for (int i = 0; i < 10; i++) {
            int[] m = moves[i % 4];
            QNextServer player = i % 2 == 0 ? alice : carol;
            move(player, m[0], m[1], m[2], m[3]);
            // No wait follows the tenth move, because the game is expected to end there in a draw
            // rather than pass the turn.
            if (i < 9) waitForText(i % 2 == 0 ? carol : alice, "gameStatus", i % 2 == 0 ? "Black to move" : "White to move");
        }
        assertEquals("Draw by repetition", waitForText(alice, "gameStatus", "Draw by repetition"));
        assertEquals("Draw by repetition", waitForText(carol, "gameStatus", "Draw by repetition"));
    }

    /** A white and a black king with a man each, on the view's board. */
    private static void kingsOnly(Object view) throws Exception {
        // field reads private fields along this path, and the squares array of the game's move
        // history is then written in place.
        Object game = field(view, "game");
        byte[] squares = (byte[]) field(game, "moveHistory", "squares");
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The board is cleared first so that only the four pieces set below remain.
                java.util.Arrays.fill(squares, (byte) 0);
                squares[6 * 8 + 2] = 2;
                squares[7 * 8 + 7] = 1;
                squares[1 * 8 + 5] = -2;
                squares[0] = -1;
                Object rules = field(game, "historyView");
                // After the board is replaced, the selectable pieces are worked out again for
                // white with no continued capture, and then the view redraws.
                rules.getClass().getMethod("markSelectable", boolean.class, boolean.class, byte.class, byte.class).invoke(rules, true, false, (byte) 0, (byte) 0);
                view.getClass().getMethod("refreshBoard").invoke(view);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void theComputerAnswersAMove() throws Exception {
        aliceAlone("1001101005");
        assertEquals("Computer", waitForText(alice, "playerBlack", "Computer"));
        startGame(alice, null);
        move(alice, 1, 5, 0, 4);
        // the computer's answer, in the history; then it is white's turn again
        String row = waitFor(() -> history(alice, 0).matches("24-20  \\d+-\\d+") ? history(alice, 0) : null);
        assertTrue(row, row != null);
        assertEquals("White to move", waitForText(alice, "gameStatus", "White to move"));
    }

    @Test
    public void aProposedDrawThatIsAcceptedEndsTheGame() throws Exception {
        aliceAndCarol();
        startGame(alice, carol);
        // One OK, in whichever showing dialog has it, is enough here to end the game as a draw by
        // agreement on both boards.
        click(alice, "DrawIcon");
        clickDialogButton("OK");
        assertEquals("Draw by agreement", waitForText(alice, "gameStatus", "Draw by agreement"));
        assertEquals("Draw by agreement", waitForText(carol, "gameStatus", "Draw by agreement"));
    }

    @Test
    public void theHistoryTableNumbersTheMovesOfEachTurn() throws Exception {
        aliceAlone("1001101005");
        startGame(alice, null);
        move(alice, 1, 5, 0, 4);
        assertEquals("24-20", waitFor("24-20", () -> history(alice, 0) == null ? null : history(alice, 0).substring(0, 5)));
        // Column 0 numbers the turn, padded to " 1.".
        assertEquals(" 1.", history(alice, 0, 0));
    }

    @Test
    public void aResignedGameLowersTheRatingThatTheZoneSavesOnClose() throws Exception {
        aliceAlone("1001101005");
        startGame(alice, null);
        click(alice, "ResignIcon");
        assertEquals("White resigned, Black wins", waitForText(alice, "gameStatus", "White resigned, Black wins"));
        // Losing drops alice's shown rating from 1000 to 999.
        assertEquals("alice (999)", waitForText(alice, "playerWhite", "alice (999)"));
        // Leaving closes the zone, and only then is the profile file read; each saved value is a
        // line of name, value and a trailing comma.
        tables.leave(alice);
        String saved = new String(Files.readAllBytes(new File(alice.getAccountDirectory(), "profile_services.dat").toPath()));
        assertTrue(saved, saved.contains("CheckersRating,999,\n"));
        assertTrue(saved, saved.contains("CheckersZoneOpenCount,1,\n"));
    }
}
