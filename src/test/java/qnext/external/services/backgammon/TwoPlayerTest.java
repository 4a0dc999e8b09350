/*
 * Drives three boards of one zone through Seat. The cores start once for the class and are shared
 * by every test, while seat() hosts a fresh zone per test, named by the zones counter, and joins
 * Alice, Carol and Dave in that order, waiting each time until the boards agree on who plays and
 * who watches. open() then starts a game and rolls the opening, after which each test acts on one
 * board and waits for the result on all three. The seats are closed after every test, watcher
 * first.
 */
package qnext.external.services.backgammon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * A backgammon zone of Bob's with two friends at its board and a third who watches: the first to
 * come plays white, the second black, and each board shows what the other does.
 */
public class TwoPlayerTest {
    private static TemporaryFolder folder = new TemporaryFolder();
    private static PeerCores cores = new PeerCores(folder);

    /**
     * Static class rules, so the folder outlives every test and the cores are set up once before
     * the first.
     */
    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private static final String GAME = "controller.gameController.";
    private static QNextServer bob, alice, carol, dave;
    /**
     * Counts zones across tests so each test's zone gets a new name, "Backgammon 1", "Backgammon
     * 2", and so on.
     */
    private static int zones = 0;
    private Seat white, black, watcher;

    @BeforeClass
    public static void startCores() throws Exception {
        bob = cores.start("bob", "backgammon.jar");
        alice = cores.start("alice", "backgammon.jar");
        carol = cores.start("carol", "backgammon.jar");
        dave = cores.start("dave", "backgammon.jar");
        for (QNextServer friend : new QNextServer[] {alice, carol, dave}) cores.befriend(friend, bob);
    }

    /** A new zone of Bob's, joined by Alice, then Carol, then Dave, with a match of 3 points. */
    private void seat() throws Exception {
        Zone zone = BoardZone.host(bob, "Backgammon " + ++zones, "00311");
        for (QNextServer friend : new QNextServer[] {alice, carol, dave})
            PeerCores.nodeOf(bob, friend).details.addId(zone.getUid(), false);
        // each comes once the boards before have heard the roster of its coming, answered by white's
        // board naming black: a board that hears the next roster first can take itself for a watcher.
        // The names are read from the labels, since the players' names are kept from an earlier zone.
        white = Seat.join(alice, bob, zone);
        // With Alice alone her board still names the computer as black and lets her play.
        Seat.await("alice not white", () -> named(white, "Computer") && !white.is("controller.readOnly"));
        black = Seat.join(carol, bob, zone);
        Seat.await("carol not black", () -> named(white, "carol") && named(black, "carol") && !black.is("controller.readOnly"));
        watcher = Seat.join(dave, bob, zone);
        for (final Seat s : new Seat[] {white, black, watcher})
            Seat.await("not seated", () -> named(s, "carol") && "dave".equals(s.call("controller.observers", "getValue", 0))
                    && (Integer) s.call("controller.observers", "size") == 1 && s.is("controller.readOnly") == (s == watcher));
    }

    /** Whether the board shows the player as black. */
    private static boolean named(Seat s, String black) {
        // startsWith, since the label may gain a rating after the name, as in "carol (1200)".
        return ((String) s.call("controller.blackPlayerLabel", "getText")).startsWith(black);
    }

    /** A game that Alice proposes and Carol accepts, its opening rolled: each rolls one die on her board. */
    private void open() throws Exception {
        // Carol accepts through her message dialog; Dave's board is not asked and only has to
        // start playing.
        white.newGame(black);
        Seat.await("no game on every board", () -> black.playing() && watcher.playing());
        white.roll();
        black.roll();
        for (final Seat s : new Seat[] {white, black, watcher})
            Seat.await("no opening", () -> !s.is(GAME + "rollPending") && s.num(GAME + "board.moveList.points.0") > 0);
    }

    private Seat mover() {
        // Both boards keep whiteTurn in step, so white's board alone tells whose turn it is.
        return white.white() ? white : black;
    }

    @After
    public void leave() throws Exception {
        // Null checks let the seats that did join be closed when seat() failed partway.
        for (Seat s : new Seat[] {watcher, black, white}) if (s != null) s.close();
    }

    @Test
    public void theFirstTwoPlayAndTheThirdWatches() throws Exception {
        seat();
        for (Seat s : new Seat[] {white, black, watcher}) {
            assertEquals("alice", s.text(GAME + "whiteLabel"));
            assertEquals("carol", s.text(GAME + "blackLabel"));
            assertFalse(s.is(GAME + "isPcOpponent"));
        }
        assertFalse(white.is("controller.readOnly"));
        assertFalse(black.is("controller.readOnly"));
        assertTrue(watcher.is("controller.readOnly"));
        assertEquals("dave", white.call("controller.observers", "getValue", 0));
        assertTrue(white.component("observersTable").isVisible());
        // the label adds the rating once the opponent's profile is heard
        assertTrue(((String) white.call("controller.blackPlayerLabel", "getText")).startsWith("carol"));
    }

    @Test
    public void theHigherOpeningDieStartsAndAMoveShowsOnEveryBoard() throws Exception {
        seat();
        open();
        // Row 0 holds white's opening die and row 1 black's: if opening[0][0] is 5 and
        // opening[1][0] is 3, starter is 0, every board shows white to move, and its move list
        // holds opening[0][0] and opening[0][1].
        byte[][] opening = (byte[][]) white.get(GAME + "board.pipCounts");
        assertTrue(opening[0][0] != opening[1][0]);
        int starter = opening[0][0] > opening[1][0] ? 0 : 1;
        for (Seat s : new Seat[] {white, black, watcher}) {
            assertEquals(starter == 0, s.white());
            assertEquals(opening[starter][0], s.num(GAME + "board.moveList.points.0"));
            assertEquals(opening[starter][1], s.num(GAME + "board.moveList.points.1"));
        }
        final Seat mover = mover();
        // Taken before the step so each board's drop can be checked against it.
        final int pips = mover.pips(mover.white());
        assertTrue(mover.step());
        for (final Seat s : new Seat[] {white, black, watcher})
            Seat.await("move not shown", () -> s.pips(mover.white()) < pips);
        // The watcher's board must match both players' boards point by point.
        assertArrayEquals(counts(white), counts(black));
        assertArrayEquals(counts(white), counts(watcher));
    }

    @Test
    public void aDoubleTakenDoublesTheStakeAndTheTakerOwnsTheCube() throws Exception {
        seat();
        open();
        // The mover's whole turn is played before the double is offered.
        mover().playTurn();
        Seat.await("no double icon", () -> white.component("doubleCubeIcon").isEnabled());
        white.press("doubleCubeIcon");
        // Carol takes the double from her own board's dialog.
        black.choose(GAME + "doubleDialog", "OK");
        for (final Seat s : new Seat[] {white, black, watcher})
            Seat.await("double not taken", () -> s.num(GAME + "stakeMultiplier") == 2);
        for (Seat s : new Seat[] {white, black, watcher}) {
            assertTrue(s.is(GAME + "blackOwnsCube"));
            assertEquals(0, s.num(GAME + "cubeOwner"));
        }
        // Once Carol owns the cube, only her board offers the next double.
        assertTrue(black.component("doubleCubeIcon").isEnabled());
        assertFalse(white.component("doubleCubeIcon").isEnabled());
        assertTrue(white.component("boardView.barImages.0").isVisible());
    }

    @Test
    public void anAcceptedResignationScoresWhatWasOffered() throws Exception {
        seat();
        open();
        white.press("resignIcon");
        white.choose("controller.resignDialog", "Gammon-2");
        black.choose(GAME + "resignOfferDialog", "Accept");
        // A gammon offer of 2 points, once accepted, scores 2 for black on all three boards while
        // white stays at 0.
        for (final Seat s : new Seat[] {white, black, watcher})
            Seat.await("not scored", () -> s.num(GAME + "blackScore") == 2);
        for (Seat s : new Seat[] {white, black, watcher})
            assertEquals(0, s.num(GAME + "whiteScore"));
    }

    @Test
    public void aSecondResignationOfferShowsItsOwnPoints() throws Exception {
        seat();
        open();
        white.press("resignIcon");
        white.choose("controller.resignDialog", "Gammon-2");
        // The first offer is rejected, so the second must show its own single point and not the 2
        // of the first.
        black.choose(GAME + "resignOfferDialog", "Reject");
        white.press("resignIcon");
        white.choose("controller.resignDialog", "Single-1");
        Seat.await("no second offer", () -> black.is(GAME + "resignOfferOpen"));
        String offer = (String) black.call(GAME + "resignOfferDialog.messageLabel", "getText");
        assertTrue(offer, offer.contains("( 1 points )"));
        black.choose(GAME + "resignOfferDialog", "Accept");
        Seat.await("not scored", () -> black.num(GAME + "blackScore") == 1);
    }

    private static int[] counts(Seat s) {
        int[] counts = new int[28];
        // Signed count per point, all 28: two checkers of owner 1 give -2, two of any other owner
        // give 2.
        for (int i = 0; i < 28; i++) counts[i] = s.num(GAME + "board.points." + i + ".count") * (s.num(GAME + "board.points." + i + ".owner") == 1 ? -1 : 1);
        return counts;
    }
}
