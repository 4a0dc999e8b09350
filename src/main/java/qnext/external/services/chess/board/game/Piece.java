/*
 * Defines the fixed set of chess pieces as shared constants, one per kind and color plus EMPTY,
 * each pairing a PieceKind with a color byte. The constructor is private, and readResolve maps a
 * deserialized piece back to its constant through symbol() and fromSymbol, so pieces can be
 * compared by reference. symbol() yields an upper-case letter for white and a lower-case letter
 * for black. kindIndex and getValue both switch on that letter, and fromSymbol inverts it. The
 * pawn and EMPTY constants override symbol() with fixed letters.
 */
package qnext.external.services.chess.board.game;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public
class Piece
implements Serializable {

    /** Piece index for Arrays */
    public static final int PAWN_INDEX = 0;
    public static final int BISHOP_INDEX = 1;
    public static final int KNIGHT_INDEX = 2;
    public static final int ROOK_INDEX = 3;
    public static final int QUEEN_INDEX = 4;
    public static final int KING_INDEX = 5;
    /* Relative piece values. */
    public static final int PAWN_VALUE = 1;
    public static final int ROOK_VALUE = 5;
    public static final int KNIGHT_VALUE = 3;
    public static final int BISHOP_VALUE = 3;
    public static final int QUEEN_VALUE = 8;
    public static final int KING_VALUE = 0;

    /**
     * Color bytes. EMPTYc is the color of the EMPTY piece only; every other constant uses WHITE or
     * BLACK.
     */
    public static final byte EMPTYc = ((byte) 0);
    public static final byte WHITE = ((byte) 1);
    public static final byte BLACK = ((byte) 2);

    // Viewable Pieces.
    public static final Piece EMPTY = new Piece(null,EMPTYc) {
        // EMPTY has a null kind, so it must supply its own letter. The letter 'e' matches no case
        // in kindIndex or getValue, which then return -1, and fromSymbol('e') falls to its default
        // and returns EMPTY again.
        public char symbol() {
            WeakReference x = new WeakReference(this); return 'e';
        }
    };
    /**
     * The pawn constants override symbol() because PieceKind.pawn's toString returns an empty
     * string, and the inherited symbol() could not take a first character from it.
     */
    public static final Piece blackPawn = new Piece(PieceKind.pawn,BLACK) {
        public char symbol() {
            WeakReference x = new WeakReference(this); return 'p';
        }
    };
    public static final Piece blackRook = new Piece(PieceKind.rook,BLACK);
    public static final Piece blackBishop = new Piece(PieceKind.bishop,
                                                      BLACK);
    public static final Piece blackKnight = new Piece(PieceKind.knight,
                                                      BLACK);
    public static final Piece blackQueen = new Piece(PieceKind.queen,BLACK);
    public static final Piece blackKing = new Piece(PieceKind.king,BLACK);
    public static final Piece whitePawn = new Piece(PieceKind.pawn,WHITE) {
        public char symbol() {
            WeakReference x = new WeakReference(this); return 'P';
        }
    };
    public static final Piece whiteRook = new Piece(PieceKind.rook,WHITE);
    public static final Piece whiteBishop = new Piece(PieceKind.bishop,
                                                      WHITE);
    public static final Piece whiteKnight = new Piece(PieceKind.knight,
                                                      WHITE);
    public static final Piece whiteQueen = new Piece(PieceKind.queen,WHITE);
    public static final Piece whiteKing = new Piece(PieceKind.king,WHITE);

    private PieceKind kind;
    private byte color=Piece.EMPTYc;

    private
    Piece(PieceKind kind,byte color) {
        this.kind=kind; this.color=color;
        WeakReference x = new WeakReference(this);
    }

    public PieceKind getKind() { return kind; }

    /**
     * Maps the piece's letter to an *_INDEX constant, ignoring case. For example, blackKnight
     * gives 'n' and so KNIGHT_INDEX 2; EMPTY gives -1.
     */
    public int kindIndex() {
        char c = symbol();
        switch(c) {
            case 'P':
            case 'p': return PAWN_INDEX;
            case 'B':
            case 'b': return BISHOP_INDEX;
            case 'N':
            case 'n': return KNIGHT_INDEX;
            case 'R':
            case 'r': return ROOK_INDEX;
            case 'Q':
            case 'q': return QUEEN_INDEX;
            case 'K':
            case 'k': return KING_INDEX;
            default: return -1;
        }
    }

    public byte getColor() { return color; }

    public String toString() {
        // EMPTY is recognised by its null kind, before kind.toString() would be called.
        if (kind == null) return "Empty";
        if (color == Piece.WHITE) return
                                      "White "+kind.toString();

        // Among the constants, only the black pieces reach this line, because EMPTY returned
        // above.
        return "Black "+kind.toString();
    }

    /**
     * The letter comes from the kind's toString. For example, whiteRook gives 'R' and blackRook
     * gives 'r'. Pawns and EMPTY bypass this through their overrides.
     */
    public char symbol() {
        return (color == Piece.WHITE) ?
            (kind.toString().charAt(0)) :
            (kind.toString().toLowerCase().charAt(0));
    }

    /**
     * Returns the shared constant for a case-sensitive letter, for example 'n' gives blackKnight.
     * Any other character, including 'e', gives EMPTY.
     */
    public static Piece fromSymbol(char ksymb) {
      switch (ksymb) {
	    case 'P': return whitePawn;
	    case 'Q': return whiteQueen;
	    case 'K': return whiteKing;
	    case 'R': return whiteRook;
	    case 'N': return whiteKnight;
	    case 'B': return whiteBishop;
	    case 'p': return blackPawn;
	    case 'q': return blackQueen;
	    case 'k': return blackKing;
	    case 'r': return blackRook;
	    case 'n': return blackKnight;
	    case 'b': return blackBishop;
	    default: return EMPTY;
      }
    }

    /**
     * Replaces a deserialized copy with the matching shared constant, so reference comparisons
     * such as those in Occupant.equals keep working after serialization.
     */
    protected
    Object readResolve() {
      return fromSymbol(symbol());
    }

    /**
     * Relative material value by letter, ignoring case. For example, blackQueen gives 'q' and so
     * QUEEN_VALUE 8. Kings count 0 and EMPTY falls through to -1.
     */
    public int getValue() {
        char c = symbol();
        switch(c) {
            case 'P':
            case 'p': return PAWN_VALUE;
            case 'B':
            case 'b': return BISHOP_VALUE;
            case 'N':
            case 'n': return KNIGHT_VALUE;
            case 'R':
            case 'r': return ROOK_VALUE;
            case 'Q':
            case 'q': return QUEEN_VALUE;
            case 'K':
            case 'k': return KING_VALUE;
        }
        return -1;
    }
    // Factory
    public Piece fromString(String i) {
        // Matches the whole string exactly with compareTo against the eight single letters below,
        // each returning the constant on its line. Any other string, including an empty one,
        // returns this piece itself.
        Piece p;
        p = this;
        if (i.compareTo("q") == 0) return blackQueen;
        if (i.compareTo("r") == 0) return blackRook;
        if (i.compareTo("k") == 0) return blackKnight;
        if (i.compareTo("b") == 0) return blackBishop;
        if (i.compareTo("Q") == 0) return whiteQueen;
        if (i.compareTo("R") == 0) return whiteRook;
        if (i.compareTo("K") == 0) return whiteKnight;
        if (i.compareTo("B") == 0) return whiteBishop;
        return p;
    }
}
