/*
 * Replays games move by move through a MoveListController that wraps a BoardState, then checks the
 * resulting positions and which moves are legal. play sets each move as the game's last move and
 * commits it with makeMove(false), so the controller reads the move from the shared state. at and
 * canMove then look at that same state.
 */
package qnext.external.services.chess.board.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The rules of the move list: a move is added to the board state, the list takes it into its
 * table and puts the resulting position back.
 */
public class RulesTest {
    private BoardState state = new BoardState();
    private MoveListController moves = new MoveListController(state, new JTable());

    /**
     * Each string is four characters: the from-square, then the to-square, so "e2e4" goes from e2
     * to e4. The piece is read from the from-square in the position before the move, and that
     * piece is used for both ends of the Move.
     */
    private void play(String... squares) {
        for (String move : squares) {
            Square from = Square.fromAlgebraic(move.charAt(0), move.charAt(1));
            Square to = Square.fromAlgebraic(move.charAt(2), move.charAt(3));
            Piece piece = state.getGame().getTurn().typeAt(from);
            state.getGame().setLastMove(new Move(new Occupant(from, piece), new Occupant(to, piece)));
            moves.makeMove(false);
        }
    }

    /**
     * Returns the symbol of whatever stands on the square; the tests expect 'e' where a square is
     * empty.
     */
    private char at(String square) {
        return state.getGame().getTurn().typeAt(Square.fromAlgebraic(square.charAt(0), square.charAt(1))).symbol();
    }

    @Test
    public void castlingMovesTheRookToo() {
        // After 1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5, f1 and g1 are clear, so e1g1 is a two-square king
        // move. The asserts check that the rook went from h1 to f1 along with it.
        play("e2e4", "e7e5", "g1f3", "b8c6", "f1c4", "f8c5", "e1g1");
        assertEquals('K', at("g1"));
        assertEquals('R', at("f1"));
        assertEquals('e', at("h1"));
    }

    @Test
    public void aPawnTakesEnPassant() {
        // e4-e5 followed by d7-d5 puts the black pawn beside the white one. e5d6 then captures en
        // passant, so d5 must be empty even though the white pawn landed on d6.
        play("e2e4", "a7a6", "e4e5", "d7d5", "e5d6");
        assertEquals('P', at("d6"));
        assertEquals('e', at("d5"));
    }

    @Test
    public void aPinnedPieceMayNotMove() {
        // 1. e4 e5 2. d3 Bb4+ 3. Nc3 a6: the knight shields the king from the bishop
        play("e2e4", "e7e5", "d2d3", "f8b4", "b1c3", "a7a6");
        // The knight on c3 stands between the bishop on b4 and the king on e1, so it may not leave
        // the line. The knight on g1 is not pinned and can still go to f3.
        Occupant knight = new Occupant(Square.fromAlgebraic('c', '3'), Piece.whiteKnight);
        assertFalse(moves.canMove(new Move(knight, new Occupant(Square.fromAlgebraic('e', '2'), Piece.whiteKnight))));
        Occupant other = new Occupant(Square.fromAlgebraic('g', '1'), Piece.whiteKnight);
        assertTrue(moves.canMove(new Move(other, new Occupant(Square.fromAlgebraic('f', '3'), Piece.whiteKnight))));
    }

    @Test
    public void aRookTakenInItsCornerEndsCastlingOnThatSide() {
        // 4. Rxa8 takes Black's queenside rook; the White rook goes home and Black clears b8 to d8
        play("a2a4", "b7b5", "a4b5", "a7a6", "b1c3", "a6b5", "a1a8", "c8b7", "a8a1", "b8c6",
            "e2e3", "e7e6", "f1e2", "d8e7", "g1f3");
        // Black's a8 rook was captured on its own corner. So e8 to c8 is refused even though b8,
        // c8 and d8 are empty, while the plain one-square king step to d8 stays legal.
        Occupant king = new Occupant(Square.fromAlgebraic('e', '8'), Piece.blackKing);
        assertFalse(moves.canMove(new Move(king, new Occupant(Square.fromAlgebraic('c', '8'), Piece.blackKing))));
        assertTrue(moves.canMove(new Move(king, new Occupant(Square.fromAlgebraic('d', '8'), Piece.blackKing))));
    }

    @Test
    public void castlingIsReadFromItsNotation() {
        play("e2e4", "e7e5", "g1f3", "b8c6", "f1c4", "f8c5");
        MoveTableModel table = moves.getModel();
        // addMove reads the castling notation against the current position. The board stored with
        // the new entry must show the rook moved to f1.
        MoveRef castled = table.addMove("O-O", moves.getPosition());
        assertEquals("O-O", table.getSan(castled));
        assertEquals('R', table.getBoard(castled).typeAt(Square.fromAlgebraic('f', '1')).symbol());
    }
}
