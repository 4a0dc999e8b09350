/*
 * Checks the move rules on a BoardState through the HistoryView built over it. Each test places
 * pieces with put or resets to the start position, then reads markSelectable's result and
 * selectable marks and markTargets' targets marks. It also checks makeMove's result, which is
 * false while the same piece must jump on and true once the turn ends.
 */
package qnext.external.services.checkers.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.checkers.board.BoardState;

/** The rules of checkers: moves, mandatory and continued captures, crowning. */
public class HistoryViewTest {
    private BoardState board = new BoardState();
    private HistoryView rules = new HistoryView(board);

    private void put(int row, int col, int piece) {
        board.setPiece((byte) row, (byte) col, (byte) piece);
    }

    /**
     * Counts the true marks of a selectable or targets array.
     */
    private static int count(boolean[][] marks) {
        int n = 0;
        for (boolean[] row : marks)
            for (boolean mark : row)
                if (mark) n++;
        return n;
    }

    @Test
    public void menOfTheStartMoveOneSquareForward() {
        rules.reset();
        // 7 is expected while only 4 pieces are marked, so the result is not the count of marked
        // pieces.
        assertEquals(7, rules.markSelectable(true, false, (byte) 0, (byte) 0));
        assertEquals(4, count(rules.selectable));
        assertTrue(rules.selectable[1][5]);
        assertFalse(rules.selectable[0][6]);
        rules.markTargets(true, (byte) 1, (byte) 5);
        assertTrue(rules.targets[0][4] && rules.targets[2][4]);
        assertEquals(2, count(rules.targets));
        assertEquals(7, rules.markSelectable(false, false, (byte) 0, (byte) 0));
        rules.markTargets(false, (byte) 2, (byte) 2);
        assertTrue(rules.targets[1][3] && rules.targets[3][3]);
    }

    @Test
    public void aCaptureIsMandatoryAndTheSamePieceJumpsOn() {
        put(5, 5, BoardState.WHITE);
        put(7, 5, BoardState.WHITE);
        put(4, 4, BoardState.BLACK);
        put(2, 2, BoardState.BLACK);
        assertEquals(1, rules.markSelectable(true, false, (byte) 0, (byte) 0));
        assertTrue(rules.selectable[5][5]);
        assertFalse(rules.selectable[7][5]);
        rules.markTargets(true, (byte) 5, (byte) 5);
        assertTrue(rules.targets[3][3]);
        assertEquals(1, count(rules.targets));

        // The jump removes the man in between, and false calls for a further jump by the same
        // piece, so the next call passes true with that square to limit the choice to it.
        assertFalse(rules.makeMove((byte) 5, (byte) 5, (byte) 3, (byte) 3, true));
        assertEquals(BoardState.EMPTY, board.getPiece((byte) 4, (byte) 4));
        assertEquals(1, rules.markSelectable(true, true, (byte) 3, (byte) 3));
        assertTrue(rules.selectable[3][3]);
        assertTrue(rules.makeMove((byte) 3, (byte) 3, (byte) 1, (byte) 1, true));
        assertEquals(BoardState.EMPTY, board.getPiece((byte) 2, (byte) 2));
        // With both black men taken, black has nothing to move and 0 is expected.
        assertEquals(0, rules.markSelectable(false, false, (byte) 0, (byte) 0));
    }

    @Test
    public void aManCrownedByAJumpEndsTheTurnAndTheKingCapturesBackward() {
        put(2, 2, BoardState.WHITE);
        put(3, 1, BoardState.BLACK);
        put(5, 1, BoardState.BLACK);
        // Landing on (4, 0) crowns the man, and the move returns true even though the new king
        // could capture again, as the checks below show.
        assertTrue(rules.makeMove((byte) 2, (byte) 2, (byte) 4, (byte) 0, true));
        assertEquals(BoardState.WHITE_KING, board.getPiece((byte) 4, (byte) 0));
        assertEquals(1, rules.markSelectable(true, false, (byte) 0, (byte) 0));
        rules.markTargets(true, (byte) 4, (byte) 0);
        assertTrue(rules.targets[6][2]);
    }

    @Test
    public void aManCapturesOnlyForwardAndABlockedSideHasNoMove() {
        put(3, 3, BoardState.WHITE);
        put(2, 4, BoardState.BLACK);
        put(4, 4, BoardState.BLACK);
        put(2, 2, BoardState.BLACK);
        put(1, 1, BoardState.BLACK);
        put(4, 2, BoardState.BLACK);
        put(5, 1, BoardState.BLACK);
        // Every square this man could step or jump to is occupied, and the men behind it cannot be
        // captured by a man, so white has no move.
        assertEquals(0, rules.markSelectable(true, false, (byte) 0, (byte) 0));
    }
}
