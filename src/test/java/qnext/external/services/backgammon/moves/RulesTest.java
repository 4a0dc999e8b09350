/*
 * Each test builds a bare board for one game type through start, then places checkers with put and
 * dice with dice. It then asks the controller's Position which points may move (movable) and where
 * a chosen checker can go (reachable), or makes a move with tryMove and checks the points
 * afterwards. Calling tryMove with the reverse of the last move takes that move back, and the
 * hitting tests use this to check where the hit checker returns. No state outlives a test, since
 * each one starts its own controller and board.
 */
package qnext.external.services.backgammon.moves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import qnext.external.services.backgammon.BackgammonPanel;
import qnext.external.services.backgammon.board.Board;
import qnext.external.services.backgammon.board.MatchController;

/**
 * The rules the board asks its Position for, one engine per game type: the standard engine
 * (backgammon, nackgammon, hypergammon), the one of 15-checker stacks (no hitting) and the one of
 * the home game (checkers enter from the trays). White moves up the points from bar 25 to tray
 * 24, black down from bar 27 to tray 26.
 */
public class RulesTest {
    private MatchController game;
    private Board board;
    private Position rules;

    /** An empty board of the game type, with a controller and no panel: the rules need no window. */
    private void start(int type) throws Exception {
        // Unsafe.allocateInstance makes a BackgammonPanel without running any constructor, so no
        // window or component is built. The only thing set on it is the controller it points to.
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        BackgammonPanel panel = (BackgammonPanel) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(BackgammonPanel.class);
        game = panel.gameController = new MatchController(panel);
        game.matchType = type;
        game.rollPending = false;
        board = game.board;
        board.setStage(type);
        board.reset();
        rules = game.moveLogic;
    }

    private void put(int point, int owner, int count) {
        // Owner 0 is white (moving up) and 1 is black (moving down). The count is the number of
        // checkers on that point.
        board.points[point].set(owner, count);
    }

    private void dice(int player, int die1, int die2) {
        // The dice are stored in the order given, so isMoveUsed(0) refers to the first die.
        board.moveList.set((byte) player, (byte) die1, (byte) die2);
    }

    @Test
    public void aHitBlotMustEnterFromTheBarAndATakenBackHitPutsItBack() throws Exception {
        start(1);
        put(2, 0, 1);
        put(10, 0, 12);
        put(19, 0, 2);
        put(5, 1, 1);
        put(23, 1, 14);
        // White on 2 with a 3 and a 4 can reach 5, 6 and 2 + 3 + 4 = 9. Landing on 5 hits black's
        // single checker there, which goes to black's bar, point 27.
        dice(0, 3, 4);
        rules.countMovable(true);
        assertTrue(rules.movable[2]);
        rules.countPossible(true, (byte) 2);
        assertTrue(rules.reachable[5] && rules.reachable[6] && rules.reachable[9]);
        assertFalse(rules.tryMove((byte) 2, (byte) 5, true));
        assertEquals(0, board.points[5].owner);
        assertEquals(1, board.points[27].count);

        // taken back, the black checker returns from the bar
        assertFalse(rules.tryMove((byte) 5, (byte) 2, true));
        assertEquals(1, board.points[5].owner);
        assertEquals(0, board.points[27].count);

        // The hit is made again before black's turn, so black starts with a checker on the bar. It
        // may move nothing else: 27 is movable and 23 is not.
        assertFalse(rules.tryMove((byte) 2, (byte) 5, true));
        dice(1, 5, 6);
        rules.countMovable(false);
        assertTrue(rules.movable[27]);
        assertFalse(rules.movable[23]);
        // Black enters counting down from 24, so the 6 lands on 18. The 5 would land on 19, which
        // two white checkers hold, so 19 is not reachable.
        rules.countPossible(false, (byte) 27);
        assertTrue(rules.reachable[18]);
        assertFalse(rules.reachable[19]);
    }

    @Test
    public void aTakenBackEntryThatHitPutsTheBlotBack() throws Exception {
        start(1);
        // White enters from bar 25 on point die minus one, so the 3 lands on 2 and hits the black
        // checker there.
        put(25, 0, 1);
        put(10, 0, 14);
        put(2, 1, 1);
        put(23, 1, 14);
        dice(0, 3, 4);
        assertFalse(rules.tryMove((byte) 25, (byte) 2, true));
        assertEquals(0, board.points[2].owner);
        assertEquals(1, board.points[27].count);

        // Taking the entry back restores both sides: black's checker leaves the bar for point 2,
        // and white's checker goes back to bar 25.
        assertFalse(rules.tryMove((byte) 2, (byte) 25, true));
        assertEquals(1, board.points[2].owner);
        assertEquals(1, board.points[2].count);
        assertEquals(0, board.points[27].count);
        assertEquals(1, board.points[25].count);
    }

    @Test
    public void aMoveOfBothDiceIsSplitAroundABlockedPoint() throws Exception {
        start(1);
        put(0, 0, 1);
        put(11, 0, 14);
        // Black's two checkers on 3 block the 3. The 5 lands on point 5 and the 3 then goes on to
        // 8, so 8 is reachable only through 5.
        put(3, 1, 2);
        put(23, 1, 13);
        dice(0, 3, 5);
        rules.countPossible(true, (byte) 0);
        assertFalse(rules.reachable[3]);
        assertTrue(rules.reachable[8]);
        // A single step to the first point of the split is valid, but the whole distance 0 to 8 as
        // one step is not. Labels holds the route as from-to pairs of two digits each, and the two
        // unused slots stay empty.
        assertTrue(rules.isValidMove("0005", true));
        assertFalse(rules.isValidMove("0008", true));
        assertArrayEquals(new String[] {"0005", "0508", "", ""}, rules.labels);
    }

    @Test
    public void aLargerDieBearsOffOnlyTheRearmostChecker() throws Exception {
        start(1);
        put(20, 0, 1);
        put(22, 0, 14);
        put(0, 1, 15);
        // The checker on 20 needs exactly a 4 to bear off. It may use the 6 only because no white
        // checker sits behind it, and for the same reason 22 cannot move while 20 is occupied.
        dice(0, 6, 5);
        rules.countMovable(true);
        assertTrue(rules.movable[20]);
        assertFalse(rules.movable[22]);
        assertFalse(rules.tryMove((byte) 20, (byte) 24, true));
        assertEquals(1, board.points[24].count);
        // the 6 was spent, the larger of the two
        assertTrue(board.moveList.isMoveUsed((byte) 0));
        assertFalse(board.moveList.isMoveUsed((byte) 1));
        // With 20 empty, 22 is now the rearmost point and may bear off with the remaining 5.
        rules.countMovable(true);
        assertTrue(rules.movable[22]);
    }

    @Test
    public void theComputerDoublesWhenFarAheadAndDropsWhenFarBehind() throws Exception {
        start(1);
        // Black's 15 checkers on point 0 against white's 15 on 12 make both canBearOffNext and
        // decide hold. With black on 12 and white on 23, both fail.
        put(0, 1, 15);
        put(12, 0, 15);
        assertTrue(rules.canBearOffNext());
        assertTrue(rules.decide());
        board.reset();
        put(12, 1, 15);
        put(23, 0, 15);
        assertFalse(rules.canBearOffNext());
        assertFalse(rules.decide());
    }

    @Test
    public void fifteenStacksAllowNoHitting() throws Exception {
        // Under type 4, the 3 from point 2 would land on black's single checker on 5 and is
        // refused, while point 6 stays open.
        start(4);
        put(0, 0, 14);
        put(2, 0, 1);
        put(5, 1, 1);
        put(12, 1, 14);
        dice(0, 3, 4);
        rules.countPossible(true, (byte) 2);
        assertFalse(rules.reachable[5]);
        assertTrue(rules.reachable[6]);
    }

    @Test
    public void theHomeGameEntersCheckersFromTheTrays() throws Exception {
        start(5);
        board.setStage(5);
        // countAllMoves counts 24 minus the point for each white checker, and 24 for a checker
        // still in tray 24. Fifteen checkers in the tray give 15 × 24 = 360.
        assertEquals(360, rules.countAllMoves(true));
        dice(0, 3, 1);
        rules.countMovable(true);
        assertTrue(rules.movable[24]);
        // From the tray, each die enters on die minus one: the 3 lands on point 2 and the 1 on
        // point 0.
        rules.countPossible(true, (byte) 24);
        assertTrue(rules.reachable[2] && rules.reachable[0]);
        assertFalse(rules.tryMove((byte) 24, (byte) 2, true));
        assertEquals(14, board.points[24].count);
        assertTrue(board.moveList.isMoveUsed((byte) 0));
        // One checker on 2 counts 22 and the fourteen left in the tray count 24 each, so 336 + 22
        // = 358.
        assertEquals(24 * 14 + 22, rules.countAllMoves(true));
        assertFalse(rules.canBearOff(true));
    }

    @Test
    public void theSumOfBothDiceFromTheTrayIsRefusedWhenBothEntryPointsAreBlocked() throws Exception {
        start(5);
        // Two black checkers on each of 0 and 2 close both entry points for the 3 and the 1. The
        // sum 4, on point 3, is refused too, because either route passes a closed point.
        put(0, 1, 2);
        put(2, 1, 2);
        dice(0, 3, 1);
        rules.countPossible(true, (byte) 24);
        assertFalse(rules.reachable[0] || rules.reachable[2]);
        assertFalse(rules.reachable[3]);
    }
}
