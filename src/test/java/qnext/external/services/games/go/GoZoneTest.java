/*
 * Plays Go through the user interface: a host seats two players in a Go zone with a settings
 * string. Each test then drives one player's board and buttons through GoTables and waits, for up
 * to 60 s per wait, for the other board to follow. Stones read 2 for the first seated player and 1
 * for the second.
 */
package qnext.external.services.games.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * A Go game between two players of a host's zone, played on their boards.
 */
public class GoZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);
    private GoTables tables = new GoTables(cores);

    /**
     * The tables' teardown runs first, closing the zone contexts and windows before the cores stop
     * and the folder goes.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    @Test
    public void theSeatedPlayersPlayStonesOnBothBoards() throws Exception {
        QNextServer host = tables.start("host"), alice = tables.start("alice"), carol = tables.start("carol");
        tables.seat(host, "9;6.5;0;1;0;1", alice, carol);
        // Moves start only once carol's board names alice, the first seated player.
        assertEquals("alice", GoTables.waitForText(carol, "Label.BlackPlayerName", "alice"));
        GoTables.play(alice, 2, 2);
        assertTrue(GoTables.waitForStone(carol, 2, 2, 2));
        GoTables.play(carol, 6, 6);
        assertTrue(GoTables.waitForStone(alice, 6, 6, 1));
        assertEquals(2, GoTables.stoneAt(alice, 2, 2));
        // Each pressInDialog dismisses one dialog that shows; after both, the points played read
        // empty on both boards.
        GoTables.press(alice, "Button.Play");
        GoTables.pressInDialog("OK");
        GoTables.pressInDialog("OK");
        assertTrue(GoTables.waitForStone(alice, 2, 2, 0));
        assertTrue(GoTables.waitForStone(carol, 6, 6, 0));
    }

    @Test
    public void aJapaneseRulesZoneIsLabelledJapaneseRulesOnBothBoards() throws Exception {
        QNextServer host = tables.start("host"), alice = tables.start("alice"), carol = tables.start("carol");
        // Only the fourth field differs from the first test's settings, 2 instead of 1, and both
        // boards then read Japanese rules.
        tables.seat(host, "9;6.5;0;2;0;1", alice, carol);
        assertEquals("alice", GoTables.waitForText(carol, "Label.BlackPlayerName", "alice"));
        assertEquals("Japanese rules", GoTables.text(alice, "Label.Rules"));
        assertEquals("Japanese rules", GoTables.text(carol, "Label.Rules"));
    }

    @Test
    public void aLateObserverSeesTheGameSoFarAndTheNextMoves() throws Exception {
        QNextServer host = tables.start("host"), alice = tables.start("alice"), carol = tables.start("carol"), dave = tables.start("dave");
        Zone zone = tables.seat(host, "9;6.5;0;1;0;1", alice, carol);
        assertEquals("alice", GoTables.waitForText(carol, "Label.BlackPlayerName", "alice"));
        GoTables.play(alice, 2, 2);
        assertTrue(GoTables.waitForStone(carol, 2, 2, 2));
        // dave was not seated, so join befriends him with the host and adds the zone to his node
        // before opening his board.
        tables.join(dave, host, zone);
        // His board shows the stone played before he joined, and then the next move as well.
        assertTrue(GoTables.waitForStone(dave, 2, 2, 2));
        GoTables.play(carol, 6, 6);
        assertTrue(GoTables.waitForStone(dave, 6, 6, 1));
    }

    @Test
    public void afterTwoPassesTheAcceptedScoreNamesTheWinner() throws Exception {
        QNextServer host = tables.start("host"), alice = tables.start("alice"), carol = tables.start("carol");
        tables.seat(host, "9;6.5;0;1;0;1", alice, carol);
        assertEquals("alice", GoTables.waitForText(carol, "Label.BlackPlayerName", "alice"));
        GoTables.play(alice, 2, 2);
        assertTrue(GoTables.waitForStone(carol, 2, 2, 2));
        // carol passes first because alice has just moved.
        GoTables.press(carol, "Button.Pass");
        GoTables.press(alice, "Button.Pass");
        GoTables.pressInDialog("OK");
        GoTables.press(alice, "Button.FinishGame");
        GoTables.pressInDialog("Yes");
        assertEquals("alice wins.", GoTables.waitForText(alice, "Label.Status", "alice wins."));
        assertEquals("alice wins.", GoTables.waitForText(carol, "Label.Status", "alice wins."));
        // Chinese rules count the first player's stone and territory; the komi is the second's
        assertEquals("81", GoTables.text(carol, "Label.BlackPlayerPoints"));
        // 6.5 is the second settings field. The 81 above is the whole 9x9 board: alice's one stone
        // plus the 80 empty points.
        assertEquals("6.5", GoTables.text(carol, "Label.WhitePlayerPoints"));
    }
}
