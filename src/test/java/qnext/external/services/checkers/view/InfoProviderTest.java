/*
 * Checks the move the checkers game suggests for black on boards built by hand. A view is made
 * without running its constructor, then given settings, a game with black to move and an emptied
 * board, and pieces are placed square by square. The answer of getInfoText reads as from-row,
 * from-col, to-row, to-col: the second test plays its "1133" as makeMove(1, 1, 3, 3).
 */
package qnext.external.services.checkers.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import qnext.external.services.checkers.CheckersView;
import qnext.external.services.checkers.GameSettings;
import qnext.external.services.checkers.board.BoardState;
import qnext.external.services.checkers.board.CheckersGame;

/** The computer player's choice of move. */
public class InfoProviderTest {
    /** A view with a game and an empty board, without the skin it shows in. */
    private static CheckersView view() throws Exception {
        // Builds the view through Object's constructor only, so CheckersView's own constructor and
        // its skin never run; the fields it needs are set by hand below.
        CheckersView view = (CheckersView) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(CheckersView.class, Object.class.getConstructor()).newInstance();
        view.profile = new GameSettings();
        view.game = new CheckersGame(view);
        view.game.whiteTurn = false;
        // Empties every square so the board holds only the pieces each test puts.
        java.util.Arrays.fill(view.game.moveHistory.squares, BoardState.EMPTY);
        return view;
    }

    private static void put(CheckersView view, int row, int col, int piece) {
        view.game.moveHistory.setPiece((byte) row, (byte) col, (byte) piece);
    }

    @Test
    public void itKeepsItsManOutOfReach() throws Exception {
        CheckersView view = view();
        put(view, 3, 3, BoardState.BLACK);
        put(view, 5, 5, BoardState.WHITE);
        put(view, 7, 7, BoardState.WHITE);
        // The black man on (3, 3) steps to (2, 4).
        assertEquals("3324", view.game.getInfoText());
    }

    @Test
    public void itJumpsOnAfterAJumpThatLeavesOneMore() throws Exception {
        CheckersView view = view();
        put(view, 1, 1, BoardState.BLACK);
        put(view, 2, 2, BoardState.WHITE);
        put(view, 4, 4, BoardState.WHITE);
        put(view, 7, 7, BoardState.WHITE);
        assertEquals("1133", view.game.getInfoText());
        new HistoryView(view.game.moveHistory).makeMove((byte) 1, (byte) 1, (byte) 3, (byte) 3, false);
        // After the first jump lands on (3, 3), the pending-jump fields mark the man that must go
        // on, so the answer 3355 jumps the white man on (4, 4).
        view.pendingJump = true;
        view.pendingRow = 3;
        view.pendingCol = 3;
        assertEquals("3355", view.game.getInfoText());
    }
}
