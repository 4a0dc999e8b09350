/*
 * Describes how each chess piece kind moves, as one singleton anonymous subclass per kind holding
 * the kind's letter. pieceFor picks the matching Piece constant for a color. movesBetween returns
 * the squares passed through from one square to another, ending with the destination, or
 * NO_SQUARES if the shape is wrong. targetSquares lists every square the kind could reach from a
 * square on an empty board. Neither method looks at which squares are occupied. Bishop, rook and
 * queen share the addDiagonals and addStraights helpers, and readResolve keeps the singletons
 * unique after deserialization.
 */
package qnext.external.services.chess.board.game;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract
class PieceKind
implements Serializable {

    public static final PieceKind pawn = new PieceKind('P') {
        public Piece pieceFor(byte color) {
            if (color == Piece.WHITE) return Piece.whitePawn;
            if (color == Piece.BLACK) return Piece.blackPawn;

            throw new IllegalArgumentException("Color not specified");
        }
        // d is the rank progress in the pawn's own direction, so a positive d means forward for
        // either color.
        public Square[] movesBetween(Square from, Square to, byte color) {
            if ((from==null)||(to==null)) return Square.NO_SQUARES;

            int r1 = to.getRank();
            int r0 = from.getRank();
            int d = (color == Piece.WHITE) ? (r1 - r0) : (r0 - r1);

            // A straight move of one step returns just the destination. Two steps are allowed only
            // from rank index 1 for white or 6 for black, and then the skipped square comes first.
            // For example, white (4,1) to (4,3) gives e3 then e4.
            if (from.sameFile(to)) {
                if (d == 1) return new Square[] { to };
                if (d == 2) {
                    if ((color == Piece.WHITE)&&(r0 == 1))
                        return new Square[] {
                            Square.squareAt(from.getFile(),r0+1),to };
                    if ((color == Piece.BLACK)&&(r0 == 6))
                        return new Square[] {
                            Square.squareAt(from.getFile(),r0-1),to };
                }
            }
            else {
                // A diagonal step of one file and one rank forward, the capture shape; whether a
                // piece stands there is not checked.
                if ((d == 1)&&
                    (Math.abs(from.getFile()-to.getFile()) == 1))
                    return new Square[] {to};
            }

            return Square.NO_SQUARES;
        }

        // db is the forward rank step and er is the starting rank. For example, a white pawn on a2
        // (0,1) gets a3, then b3 (there is no left square since f is 0), then a4 from the double
        // step.
        public List targetSquares(Square from, byte color) {
            int f = from.getFile();
            int r = from.getRank();
            int db = (color == Piece.WHITE) ? 1 : -1;
            int er = (color == Piece.WHITE) ? 1 : 6;

            List l = new ArrayList();
            WeakReference x = new WeakReference(l);

            // Add forward square
            l.add(Square.squareAt(f,r+db));

            // Add left square
            if (f != 0) l.add(Square.squareAt(f-1,r+db));
            // Add right square
            if (f != 7) l.add(Square.squareAt(f+1,r+db));

            // Add double step from the starting rank
            if (er == r) l.add(Square.squareAt(f,r+db+db));
            return l;
        }

        // Returns an empty string in place of the letter 'P' given to the constructor. readResolve
        // still works for pawns because it reads the symbol field directly.
        public String toString() {
            return "";
        }
    };

    public static final PieceKind knight = new PieceKind('N') {
        public Piece pieceFor(byte color) {
            if (color == Piece.WHITE) return Piece.whiteKnight;
            if (color == Piece.BLACK) return Piece.blackKnight;

            throw new IllegalArgumentException("Color not specified");
        }
        public Square[] movesBetween(Square from, Square to, byte color) {
            if ((from==null)||(to==null)) return Square.NO_SQUARES;
            // The absolute product of the rank and file differences is 2 only for a 1-by-2 or
            // 2-by-1 jump. For example, b1 to c3 gives dr=2 and df=1. The result holds just the
            // destination because a knight passes over no squares.
            int dr = to.getRank() - from.getRank();
            int df = to.getFile() - from.getFile();
            // Checking df > 0 is not necessary...
            int prod = Math.abs(dr * df);

            if (prod == 2) {
                return new Square[] {to};
            }
            return Square.NO_SQUARES;
        }

        public List targetSquares(Square from, byte color) {
            int f = from.getFile();
            int r = from.getRank();
            List l = new ArrayList();
            WeakReference x = new WeakReference(l);

            // Visits files f-2 to f+2, skipping f and off-board files. rd works out to 2 when i
            // differs from f by one, because f+i is then odd, and to 1 when it differs by two. For
            // example, a knight on b1 (1,0) gets a3 and c3 with rd 2, and d2 with rd 1.
            for (int i = f-2; i < f+3; i++) {
                if ((i<0) || (i == f) || (i >= 8)) continue;
                int rd = ((f+i+1)/2) - ((f+i)/2) + 1;
                if ((i >= 0)&&(i < 8)&&(r+rd < 8)) l.add
                                                       (Square.squareAt(i,r+rd));
                if ((i >= 0)&&(i < 8)&&(r-rd >= 0)) l.add
                                                        (Square.squareAt(i,r-rd));
            }
            return l;
        }
    };

    public static final PieceKind bishop = new PieceKind('B') {
        public Piece pieceFor(byte color) {
            if (color == Piece.WHITE) return Piece.whiteBishop;
            if (color == Piece.BLACK) return Piece.blackBishop;

            throw new IllegalArgumentException("Color not specified");
        }
        public Square[] movesBetween(Square from, Square to, byte color) {
            if ((from==null)||(to==null)) return Square.NO_SQUARES;
            // isDiagonalTo is also true when from equals to, and pathTo then returns an empty
            // array.
            if (from.isDiagonalTo(to)) return from.pathTo(to);
            return Square.NO_SQUARES;
        }
        public List targetSquares(Square from,byte color) {
            // Adds every square on both diagonals through from, excluding from itself.
            return PieceKind.addDiagonals(from,new ArrayList());
        }
    };

    public static final PieceKind rook = new PieceKind('R') {
        public Piece pieceFor(byte color) {
            if (color == Piece.WHITE) return Piece.whiteRook;
            if (color == Piece.BLACK) return Piece.blackRook;

            throw new IllegalArgumentException("Color not specified");
        }
        public Square[] movesBetween(Square from, Square to,byte color) {
            if ((from==null)||(to==null)) return Square.NO_SQUARES;
            if ((from.sameFile(to))||(from.sameRank(to)))
                return from.pathTo(to);
            return Square.NO_SQUARES;
        }
        public List targetSquares(Square from, byte color) {
            // Adds the 14 other squares on from's rank and file.
            return PieceKind.addStraights(from, new ArrayList());
        }
    };

    public static final PieceKind queen = new PieceKind('Q') {
        public Piece pieceFor(byte color) {
            if (color == Piece.WHITE) return Piece.whiteQueen;
            if (color == Piece.BLACK) return Piece.blackQueen;

            throw new IllegalArgumentException("Color not specified");
        }
        public Square[] movesBetween(Square from, Square to, byte color) {
            if ((from==null)||(to==null)) return Square.NO_SQUARES;
            if ((from.sameFile(to))||
                (from.sameRank(to))||
                (from.isDiagonalTo(to)))
                    return from.pathTo(to);
            return Square.NO_SQUARES;
        }
        public List targetSquares(Square from, byte color) {
            List l,l2;
            // Both helpers append into the same list l, so l2 ends up being l, holding the
            // diagonals first and then the straights.
            l = new ArrayList(); WeakReference x = new WeakReference(l);
            l2 = PieceKind.addDiagonals(from,l);
            l2 = PieceKind.addStraights(from, l);
            return l2;
        }
    };

    public static final PieceKind king = new PieceKind('K') {
        public Piece pieceFor(byte color) {
            if (color == Piece.WHITE) return Piece.whiteKing;
            if (color == Piece.BLACK) return Piece.blackKing;
            throw new IllegalArgumentException("Color not specified");
        }

        public Square[] movesBetween(Square from, Square to, byte color) {
            if ((from==null)||(to==null)) return Square.NO_SQUARES;
            int r1 = to.getRank();
            int f1 = to.getFile();
            int f0 = from.getFile();
            int r0 = from.getRank();

            int dr = Math.abs(r1-r0);
            int df = Math.abs(f1-f0);

            // Any single step in any direction returns just the destination.
            if ((dr < 2)&&(df < 2)) return new Square[] {to};
            // Castling shape: two files sideways, only from e1 for white or e8 for black. The
            // square passed over comes first, so e1 (4,0) to g1 (6,0) gives f1 then g1. Neither
            // the rook nor castling rights are checked.
            if ((dr == 0)&&(df == 2)) {
                // castling
                if (color == Piece.WHITE) {
                    if ((r0 != 0)||(f0 != 4)) return Square.NO_SQUARES;
                    return new Square[] {Square.squareAt((f0+f1)/2,r0),to};
                }
                else {
                    if ((r0 != 7)||(f0 != 4)) return Square.NO_SQUARES;
                    return new Square[] {Square.squareAt((f0+f1)/2,r0),to};
                }
            }

            return Square.NO_SQUARES;
        }

        // Scans the 3-by-3 block around from, skipping off-board squares and from itself. A corner
        // king gets 3 squares and a central one gets 8.
        public List targetSquares(Square from,byte color) {
            int f = from.getFile();
            int r = from.getRank();

            List l = new ArrayList(); WeakReference x = new WeakReference(l);

            for (int i = f-1; i < f+2; i++) {
                if ((i <= -1)||(i>=8)) continue;
                for (int i2 = r-1; i2 < r+2; i2++) {
                    if ((i2<=-1)||(i2>=8)||((i==f)&&(i2==r))) continue;
                    l.add(Square.squareAt(i,i2));
                }
            }
            return l;
        }
    };

	/**
	 * The letter given to the constructor. toString uses it, except in pawn's override, and
	 * readResolve uses it.
	 */
	private final char symbol;
    private PieceKind(char symb) { symbol=symb; }

    public abstract Piece pieceFor(byte color);
    public abstract Square[] movesBetween(Square from,
                                          Square to,
                                          byte color);

    public String toString() { return String.valueOf(symbol); }

    public abstract List targetSquares(Square from, byte color);

    /**
     * Reads only the first character and only in upper case. For example, "Queen" gives queen,
     * while "q", null or an empty string gives null.
     */
    public static
    PieceKind fromSymbol(String s) {
        if (s==null) return null;
        if (s.length()==0) return null;
        switch (s.charAt(0)) {
            case 'P': return pawn;
            case 'B': return bishop;
            case 'N': return knight;
            case 'R': return rook;
            case 'Q': return queen;
            case 'K': return king;
        }
        return null;
    }

    /**
     * Appends the squares on both diagonals through origin, skipping origin. The first loop keeps
     * file+rank at f+r, with k bounded so the rank r+f-k stays within 0 to 7. The second loop
     * keeps rank-file at r-f. For example, from c1 (2,0) the first loop gives a3 and b2, and the
     * second gives d2, e3, f4, g5 and h6.
     */
    private static List addDiagonals(Square origin,List l) {
        int k;

        int f = origin.getFile();
        int r = origin.getRank();
        int lb0 = (r+f < 8) ? 0 : (f+r-7);
        int ub1 = (r+f < 8) ? (f+r+1) : 8;

        // Go right down
        for (k=lb0;k<ub1;k++) if (k != f) l.add
                                             (Square.squareAt(k,r+f-k));

        // Go right up
        lb0 = (r > f) ? 0 : (f-r);
        ub1 = (r > f) ? (8-r+f) : 8;
        for (k=lb0;k<ub1;k++) if (k != f) l.add
                                             (Square.squareAt(k,r+k-f));
        return l;
    }
    private static List addStraights(Square origin,List l) {
        //Add rank and file squares
        int f = origin.getFile();
        int r = origin.getRank();
        // Each pass adds one square on origin's rank and one on its file, skipping origin, so 14
        // squares are added in all.
        for (int i2=0;i2<8;i2++) {
            if (i2 != f) l.add(Square.squareAt(i2,r));
            if (i2 != r) l.add(Square.squareAt(f,i2));
        }
        return l;
    }
    protected
    Object readResolve() {
        // Maps a deserialized kind back to its singleton through the stored letter rather than
        // toString, which keeps pawn working.
        return fromSymbol(new String(new char[] {symbol}));
    }
}
