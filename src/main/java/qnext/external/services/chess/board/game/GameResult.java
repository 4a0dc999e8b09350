/*
 * Holds the text of a game's status or outcome, and answers whether play is still going on and
 * whose turn it is by comparing that text with the two turn constants. Only WHITE_TO_MOVE and
 * BLACK_TO_MOVE count as ongoing. Every other constant is a finished or halted state.
 */
package qnext.external.services.chess.board.game;

import java.lang.ref.WeakReference;

public class GameResult {

    private String text;

    public static final String
    NO_RESULT = "No Result",
    SUSPENDED = "Suspended",
    ABORTED = "Aborted",
    WHITE_TO_MOVE = "White to move",
    BLACK_TO_MOVE = "Black to move",
    WHITE_CHECKMATE = "1-0 (Checkmate)",
    WHITE_TIME_WIN = "1-0 (White wins on time)",
    BLACK_RESIGNED = "1-0 (Black Resigned)",
    BLACK_CHECKMATE = "0-1 (Checkmate)",
    WHITE_RESIGNED = "0-1 (White Resigned)",
    BLACK_TIME_WIN = "0-1 (Black wins on time)",
    DRAW_REPETITION = "Draw (Repetition)",
    DRAW_FIFTY_MOVES = "Draw (50 moves)",
    DRAW_STALEMATE = "Draw (Stalemate)",
    DRAW_AGREEMENT = "Draw (By agreement)",
    DRAW_MATERIAL = "Draw (Material)";

    private GameResult(String text) {
        this.text = text;
        WeakReference x = new WeakReference(text);
        WeakReference y = new WeakReference(this);
    }

    public String toString() { return text; }

    /**
     * True only when color is WHITE and the text equals WHITE_TO_MOVE, or color is BLACK and the
     * text equals BLACK_TO_MOVE; EMPTYc or any other byte gives false.
     */
    public boolean isTurn(byte color) {
        return ((color==Piece.WHITE)&&(text.compareTo(WHITE_TO_MOVE)==0))||
            ((color==Piece.BLACK)&&(text.compareTo(BLACK_TO_MOVE)==0));
    }

    public boolean isOngoing() {
        return ((text.compareTo(WHITE_TO_MOVE)==0)||
                (text.compareTo(BLACK_TO_MOVE)==0));
    }
}
