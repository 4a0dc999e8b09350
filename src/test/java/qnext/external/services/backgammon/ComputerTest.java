package qnext.external.services.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.external.services.checkers.board.RatingCalculator;

/**
 * Alice alone in a backgammon zone of Bob's: she plays the computer, which rolls, moves, answers
 * her double and her resignation, and a finished match moves her rating, kept in her account.
 */
public class ComputerTest {
    private static TemporaryFolder folder = new TemporaryFolder();
    private static PeerCores cores = new PeerCores(folder);

    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private static final String GAME = "controller.gameController.";
    private static QNextServer bob, alice;
    private static int zones = 0;
    private Seat seat;

    @BeforeClass
    public static void startCores() throws Exception {
        bob = cores.start("bob", "backgammon.jar");
        alice = cores.start("alice", "backgammon.jar");
        cores.befriend(alice, bob);
    }

    /** Alice alone in a new zone of Bob's with the given match settings, a game begun and its opening rolled. */
    private void play(String settings) throws Exception {
        Zone zone = BoardZone.host(bob, "Backgammon " + ++zones, settings);
        PeerCores.nodeOf(bob, alice).details.addId(zone.getUid(), false);
        seat = Seat.join(alice, bob, zone);
        Seat.await("not seated", () -> seat.is(GAME + "isPcOpponent") && "Computer".equals(seat.call("controller.blackPlayerLabel", "getText")));
        seat.newGame();
        seat.roll();
        Seat.await("no opening", () -> !seat.is(GAME + "rollPending") && seat.num(GAME + "board.moveList.points.0") > 0);
    }

    @After
    public void leave() throws Exception {
        if (seat != null) seat.close();
    }

    /** A number of the profile file's "key,value," lines. */
    private static int value(File profile, String key) throws Exception {
        for (String line : Files.readAllLines(profile.toPath(), StandardCharsets.UTF_8))
            if (line.startsWith(key + ",")) return Integer.parseInt(line.split(",")[1]);
        throw new AssertionError(key);
    }

    @Test
    public void theComputerRollsAndPlaysItsTurn() throws Exception {
        play("00311");
        final int[] dice = new int[2], after = new int[1];
        int pips, bar, turns = 0;
        // a computer with no move to play hands the turn straight back, and white plays again
        do {
            assertTrue("the computer never moved", turns++ < 3);
            Seat.await("not white to move", () -> seat.toMove());
            seat.playTurn();
            pips = seat.pips(false);
            bar = seat.num(GAME + "board.points.27.count");
            Seat.await("the computer did not play", () -> {
                int player = seat.num(GAME + "board.moveList.player");
                // the dice of the computer's own roll once it has moved: the move list of black (player 1), not white's last
                if (player == 1 && ((Number) seat.call(GAME + "board.moveList", "countHit")).intValue() > 0) {
                    dice[0] = seat.num(GAME + "board.moveList.points.0");
                    dice[1] = seat.num(GAME + "board.moveList.points.1");
                }
                // its turn is over once white has rolled again, ahead of a roll of its own that white can't answer
                after[0] = seat.pips(false);
                return player == 0 && (dice[0] > 0 || seat.toMove());
            });
        } while (dice[0] == 0);
        int played = pips - after[0];
        int all = dice[0] == dice[1] ? 4 * dice[0] : dice[0] + dice[1];
        // the pip count puts a checker on the bar at 24, so one that enters counts a pip less than its die
        int least = Math.min(dice[0], dice[1]) - (bar > 0 ? 1 : 0);
        assertTrue(played + " of " + all, played >= least && played <= all);
    }

    @Test
    public void theComputerTakesAnEarlyDouble() throws Exception {
        play("00311");
        // the cube comes into play once the opening turn is over
        Seat.await("not white to move", () -> seat.toMove());
        if (!seat.component("doubleCubeIcon").isEnabled()) seat.playTurn();
        Seat.await("no double icon", () -> seat.component("doubleCubeIcon").isEnabled() && seat.toMove());
        seat.press("doubleCubeIcon");
        Seat.await("double not answered", () -> seat.num(GAME + "stakeMultiplier") == 2);
        assertTrue(seat.is(GAME + "blackOwnsCube"));
    }

    @Test
    public void aResignationTheComputerAcceptsEndsTheMatchAndMovesTheRating() throws Exception {
        File file = new File(alice.getAccountDirectory(), "profile_services.dat");
        int skill = file.exists() ? value(file, "BackgammonSkill") : 1000, opened = file.exists() ? value(file, "BackgammonZoneOpenCount") : 0;
        // the computer plays "easy" at a rating of 1200
        int rating = new RatingCalculator().newRating(skill, 1200, 0);
        play("00113");
        seat.press("resignIcon");
        seat.choose("controller.resignDialog", "Single-1");
        Seat.await("match not over", () -> seat.num(GAME + "blackScore") == 1 && !seat.playing());
        Seat.await("rating not shown", () -> ("alice (" + rating + ")").equals(seat.call("controller.whitePlayerLabel", "getText")));
        seat.close();
        seat = null;
        assertEquals(rating, value(file, "BackgammonSkill"));
        assertEquals(opened + 1, value(file, "BackgammonZoneOpenCount"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("BackgammonZoneTime,"));
    }
}
