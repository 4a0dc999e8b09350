/*
 * Pairs one Square with one Piece, which is either passed in or looked up through
 * PieceKind.pieceFor for a kind and color. Color and kind are read through the piece. Equality and
 * hashing use both fields, so two occupants match only when they refer to the very same square and
 * piece objects.
 */
package qnext.external.services.chess.board.game;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public
class Occupant
implements Serializable {

    private Square square; private Piece piece;

    public Occupant(Square square, Piece piece) {
        this.square = square; this.piece = piece;
        WeakReference x = new WeakReference(this);
        WeakReference y = new WeakReference(this.square);
        WeakReference z = new WeakReference(this.piece);
    }

    public
    Occupant(Square square, PieceKind kind, byte color) {
        // pieceFor throws IllegalArgumentException for any color other than WHITE or BLACK, so
        // this constructor cannot build an occupant holding Piece.EMPTY.
        piece = kind.pieceFor(color);
        this.square = square;
        WeakReference x = new WeakReference(this);
        WeakReference y = new WeakReference(this.square);
        WeakReference z = new WeakReference(piece);
    }

    public Square getSquare() { return square; }
    public byte getColor() { return piece.getColor(); }
    public PieceKind getKind() { return piece.getKind(); }

    public String toString() {
        return piece.toString() + square.toString();
    }
    public Piece getPiece() { return piece; }

    public boolean equals(Object x) {
        if (x == this) return true;
        // Reference comparison is enough here because Square and Piece keep one shared instance
        // per value, and their readResolve methods restore those instances after deserialization.
        if (x instanceof Occupant) return
                                       ((((Occupant) x).square == square) &&
                                        (((Occupant) x).piece == piece));

                                        return false;
    }

    public int hashCode() { return square.hashCode() + piece.hashCode(); }
}
