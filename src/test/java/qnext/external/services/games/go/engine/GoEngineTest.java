/*
 * Checks GoEngine's move results and ScoreCalculator's counts on small boards written as strings,
 * asserting on the very grid array each was given, which they change in place. play(x, y, …)
 * writes grid[y][x], and a refused move leaves the turn with the same side.
 */
package qnext.external.services.games.go.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static qnext.external.services.games.go.engine.GoController.*;

import org.junit.Test;

/**
 * The rules the board's moves rest on: captures, ko, suicide, and the score of a finished board.
 * Boards are written row by row (grid[y][x]); WHITE (2) moves first.
 */
public class GoEngineTest {

    private static int[][] board(String... rows) {
        // The grid is rows.length square, so every row needs at least that many characters; a
        // character outside ".WBwb" gives index -1 and throws.
        int[][] grid = new int[rows.length][rows.length];
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows.length; x++)
                grid[y][x] = new int[] {EMPTY, WHITE, BLACK, WHITE_MARKED, BLACK_MARKED}[".WBwb".indexOf(rows[y].charAt(x))];
        return grid;
    }

    @Test
    public void aSurroundedStoneIsCapturedAndCountedUnderJapaneseRulesOnly() {
        for (int rules = 1; rules <= 2; rules++) {
            int[][] grid = board(
                    ".....",
                    ".W...",
                    "WB...",
                    ".W...",
                    ".....");
            GoEngine engine = new GoEngine(null, grid, 0);
            engine.setRules(rules);
            assertEquals(RESULT_OK, engine.play(2, 2, false));
            assertEquals(EMPTY, grid[2][1]);
            assertEquals(WHITE, grid[2][2]);
            // White's one capture adds 1 to the first offset under rules 2 only; under rules 1
            // both stay 0.
            assertArrayEquals(new int[] {rules == 2 ? 1 : 0, 0}, engine.getOffset());
        }
    }

    @Test
    public void theKoIsRetakenOnlyAfterAMoveElsewhere() {
        int[][] grid = board(
                ".....",
                "..WB.",
                ".WB.B",
                "..WB.",
                ".....");
        GoEngine engine = new GoEngine(null, grid, 0);
        assertEquals(RESULT_OK, engine.play(3, 2, false));
        assertEquals(EMPTY, grid[2][2]);
        // Black retaking at once would capture the lone white stone at (3,2), so it is refused and
        // the grid keeps it.
        assertEquals(RESULT_KO, engine.play(2, 2, false));
        assertEquals(WHITE, grid[2][3]);
        // The refusal left black to move: black plays (0,4), white (4,4), and black's retake is
        // then allowed.
        assertEquals(RESULT_OK, engine.play(0, 4, false));
        assertEquals(RESULT_OK, engine.play(4, 4, false));
        assertEquals(RESULT_OK, engine.play(2, 2, false));
        assertEquals(EMPTY, grid[2][3]);
    }

    @Test
    public void aGroupTouchingTheMoveOnSeveralSidesIsCountedOnce() {
        int[][] grid = board(
                ".....",
                ".WWW.",
                "WB.BW",
                "WBBBW",
                ".WWW.");
        GoEngine engine = new GoEngine(null, grid, 0);
        engine.setRules(2);
        // The five black stones are one group whose last liberty is (2,2); the move touches it on
        // three sides, yet the offset is 5, not 15.
        assertEquals(RESULT_OK, engine.play(2, 2, false));
        assertEquals(EMPTY, grid[3][2]);
        assertArrayEquals(new int[] {5, 0}, engine.getOffset());
    }

    @Test
    public void aKoTakenWhileAnotherKoIsOpenCannotBeRetakenAtOnce() {
        int[][] grid = board(
                "..WB...",
                ".WB.B..",
                "..WB...",
                ".......",
                "..BW...",
                ".BW.W..",
                "..BW...");
        GoEngine engine = new GoEngine(null, grid, 0);
        assertEquals(RESULT_OK, engine.play(3, 1, false));
        // White took the top ko at (3,1); black now takes the lower one at (3,5), capturing white
        // at (2,5).
        assertEquals(RESULT_OK, engine.play(3, 5, false));
        assertEquals(EMPTY, grid[5][2]);
        assertEquals(RESULT_KO, engine.play(2, 5, false));
    }

    @Test
    public void aMoveWithoutLibertiesIsRefusedAndAStoneIsNotPlayedTwice() {
        int[][] grid = board(
                ".W...",
                "W.W..",
                ".W...",
                ".....",
                ".....");
        GoEngine engine = new GoEngine(null, grid, 0);
        // White moves first, so the switch makes this black's move into the point ringed by white.
        engine.switchTurn();
        assertEquals(RESULT_SUICIDE, engine.play(1, 1, false));
        assertEquals(EMPTY, grid[1][1]);
        assertEquals(RESULT_OCCUPIED, engine.play(1, 0, false));
        // x 5 is past column 4, the last of the 5x5 board.
        assertEquals(RESULT_OFF_BOARD, engine.play(5, 0, false));
    }

    @Test
    public void territoryAndDeadStonesScoreForTheSurroundingColour() {
        int[][] grid = board(
                ".W.B.",
                ".W.B.",
                "bW.B.",
                ".W.Bw",
                ".W.B.");
        // Chinese rules: territory and live stones
        ScoreCalculator rulesOne = new ScoreCalculator(grid, 1);
        // Each side's 5 live stones, plus the 4 empty points and the other colour's marked stone
        // in its outer column, make 10; the middle column is neutral.
        assertArrayEquals(new int[] {10, 10}, rulesOne.getBaseOffset());
        assertEquals(0, rulesOne.getShiftX());
        assertEquals(WHITE_TERRITORY, grid[0][0]);
        assertEquals(NEUTRAL_TERRITORY, grid[0][2]);
        assertEquals(BLACK_TERRITORY, grid[0][4]);
        assertEquals(BLACK_MARKED, grid[2][0]);
        // Japanese rules: territory and the dead stones taken
        ScoreCalculator rulesTwo = new ScoreCalculator(grid, 2);
        // This calculator gets the grid the first one already rewrote. Without the live stones,
        // each side scores 5 from its outer column.
        assertArrayEquals(new int[] {5, 5}, rulesTwo.getBaseOffset());
        assertEquals(1, rulesTwo.getShiftX());
        // Both shifts read 1 here, where rules 1 gave shift X 0; the board holds one marked stone
        // of each colour.
        assertEquals(1, rulesTwo.getShiftY());
    }
}
