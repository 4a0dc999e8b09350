/*
 * Models a chess board as a map from Square to Occupant, with each King's square tracked
 * separately. Placing, removing or moving a piece copies the map and returns a new Position,
 * leaving the original board unchanged. countAttacks is the attack test used for check, mate,
 * stalemate and castling. It also records each King's last attacker in lastHit, which kingPiece
 * reads. Equality and hashing use only the piece map, sameAs compares piece counts and pawn
 * placement, and toString writes one symbol per square.
 */
package qnext.external.services.chess.board.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Position {
    /**
     * Shared start position; Game.restart gives this same instance to every restarted game.
     */
    public static final Position initial = startingPosition();

    // Tracking of Kings

    private Square whiteKing;
    private Square blackKing;
    
    // Repeat and Attacker tracking calculations
    
    private boolean repeated[] = new boolean[2];
    /**
     * Index 0 is White and 1 is Black; holds the last attacker counted against that King's square.
     * The copy constructor doesn't carry it, so each new Position starts with none.
     */
    private Occupant lastHit[] = new Occupant[2];

    // Fields

    private HashMap pieces;

    /**
     * Initializes an empty board.
     */
    private Position () {
        pieces = new HashMap( 33, 1.0F );
    }

    /**
     * Initializes a board that matches the given one.
     */
    private Position (Position other) {
        // HashMap.clone copies the map but shares the Occupant objects, which are never changed
        // here.
        pieces = (HashMap) other.pieces.clone();
        whiteKing = other.whiteKing;
        blackKing = other.blackKing;
    }
    
    /**
     * Creates a new position when a new piece is added to the board.
     */
    public Position withPiece (Occupant occupant) {
        // A null occupant, a null piece or an empty piece returns this same Position; Kings are
        // refused because only startingPosition and afterMove keep the King squares in step.
        if (occupant == null) {
            return this;
        } else if (occupant.getPiece() == null) {
            return this;
        } else if (occupant.getPiece() == Piece.EMPTY) {
            return this;
        } else if (occupant.getKind() == PieceKind.king) {
            throw new RuntimeException("Cannot add Kings");
        }
        
        Position brandNew = new Position(this);
        brandNew.putPiece(occupant);
        return brandNew;
    }
    
    private void putPiece (Occupant occupant) {
        pieces.put( occupant.getSquare(), occupant );
    }


    /**
     * Removes a piece from the Position.
     */
    public Position withoutPiece (Square square) {
        // An empty square returns this same Position; removing a King is refused to keep the King
        // squares valid.
        Occupant occupant = (Occupant) pieces.get( square );
        if (occupant == null) {
            return this;
        } else if (occupant.getKind() == PieceKind.king) {
            throw new RuntimeException("Cannot remove Kings");
        }
        
        Position brandNew = new Position(this);
        brandNew.pieces.remove(square);
        return brandNew;
    }

    /**
     * Finds the occupant of a square.
     */
    public Occupant pieceAt (Square square) {
        // An empty square falls back to the Square's own occupant instead of the map's null.
        Occupant result = (Occupant) pieces.get( square );
        if (result == null) {
            result = square.getOccupant();
        }
        return result;
    }

    /**
     * Finds a piece that attacks the King of one color.
     * Searches the King's square only if lastHit is not yet set.
     */
    public Occupant kingPiece (byte color) {
        // Computed at most once per Position once an attacker is found: later calls reuse lastHit.
        // With no attacker it stays null and is searched again on each call. Limit 2 means the
        // second attacker found is the one kept.
        int i = (color == 1? 0: 1);
        if (lastHit[i] == null) {
            countAttacks( kingSquare(color), 
                          color, 
                          2 );
        }
        return lastHit[i];
    }

    /**
     * Finds all pieces on the board of a certain kind.
     */
    public List piecesOf (Piece wanted) {
        // Compares Piece identity, so both kind and color must match.
        ArrayList result = new ArrayList();
        for (Iterator e = pieces.values().iterator();
             e.hasNext(); ) {
            Occupant next = (Occupant) e.next();
            if (next.getPiece() == wanted) {
                result.add(next);
            }
        }
        return result;
    }
    
    public Iterator pieceIterator () {
        // A read-only view; removing through this iterator throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(pieces.values()).iterator();
    }

    /**
     * Finds the kind of a piece at a square.
     */
    public Piece typeAt (Square square) {
        Occupant occupant = (Occupant) pieces.get( square );
        // Squares missing from the map read as EMPTY.
        return occupant == null? Piece.EMPTY: occupant.getPiece();
    }

    /**
     * Returns a copy of the position with a piece's move applied.
     */
    public final Position afterMove (Move move) {
        // The target occupant replaces whatever was there, which is how captures happen, and may
        // differ from the source piece, as in a promotion. A King arriving updates its tracked
        // square.
        Position brandNew = new Position( this );
        Square target = move.getTarget().getSquare();
        brandNew.pieces.remove( move.getSource().getSquare() );
        brandNew.pieces.put( target, move.getTarget() );
        Piece piece = move.getTarget().getPiece();
        if (piece == Piece.blackKing) {
            brandNew.blackKing = target;
        } else if (piece == Piece.whiteKing) {
            brandNew.whiteKing = target;
        }
        return brandNew;
    }

    public boolean equals (Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Position)) return false;
        // King squares and the lastHit and repeated records are not compared.
        return pieces.equals(((Position) obj).pieces);
    }

    public int hashCode () {
        return pieces.hashCode();
    }

    /**
     * Counts the pieces of the opponent of the given color that attack a square.
     * 
     * The search stops once the attacker limit (1 or 2) is reached.
     * A null square stands for the King of the given color. Pawns on the
     * same file as the square do not count. When the square is the King's,
     * the last attacker found is kept in lastHit. Finding a second attacker
     * sets repeated.
     */
    public int countAttacks (Square square, byte color, int attackerLimit) {
        // Index 0 for White and 1 for Black, into lastHit and repeated.
        int idx = (color == 1? 0: 1);
        if ((attackerLimit < 1) 
         || (attackerLimit > 2)) {
            throw new IllegalArgumentException( 
                "Check limit value "+attackerLimit+
                " not " + 1 + " or " + 2 );
        }
        // A null square means the King of the given color.
        if (square == null) {
            if (color == 1) {
                square = whiteKing;
            } else {
                square = blackKing;
            }
        }
        int count = 0;
        for (Iterator e = pieces.values().iterator();
             e.hasNext(); ) {
            Occupant occupant = (Occupant) e.next();
            // Only the opponent's pieces can attack.
            if (occupant.getColor() == opponent(color)) {
                // The path ends at the square; an empty path means that piece cannot reach it.
                Square[] path = occupant.getKind().movesBetween(
                    occupant.getSquare(), square, opponent(color) );
                if (path.length != 0) {
                    boolean blocked = false;
                    // Every square before the last must be empty; otherwise the attack is blocked.
                    for (int i = 0; i < path.length-1; i++) {
                        if (typeAt(path[i]) != Piece.EMPTY) {
                            blocked = true;
                            break;
                        }
                    }
                    if (!blocked) {
                        // A pawn on the same file only pushes toward the square, so it doesn't
                        // count as attacking.
                        if ((occupant.getKind() == PieceKind.pawn) 
                                && (occupant.getSquare().sameFile(square))) {
                            continue;
                        } else {
                            count++;
                            // lastHit is recorded only when the square is this color's King
                            // square.
                            if (square.equals(kingSquare(color))) {
                                lastHit[idx] = occupant;
                            }
                            if (count == 2) {
                                repeated[idx] = true;
                            }
                            // Stops at the limit, so with limit 1 the result is 0 or 1 even if
                            // several pieces attack.
                            if (count == attackerLimit) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Initializes a new chess board.
     */
    private static Position startingPosition () {
        // Files 0..7 run a..h; ranks 0 and 1 hold White, ranks 7 and 6 hold Black. Kings go in
        // through putPiece because withPiece refuses them.
        Position result = new Position();
        result.putPiece( new Occupant(Square.squareAt(0, 0), Piece.whiteRook) );
        result.putPiece( new Occupant(Square.squareAt(1, 0), Piece.whiteKnight) );
        result.putPiece( new Occupant(Square.squareAt(2, 0), Piece.whiteBishop) );
        result.putPiece( new Occupant(Square.squareAt(3, 0), Piece.whiteQueen) );
        result.putPiece( new Occupant(Square.squareAt(4, 0), Piece.whiteKing) );
        result.putPiece( new Occupant(Square.squareAt(5, 0), Piece.whiteBishop) );
        result.putPiece( new Occupant(Square.squareAt(6, 0), Piece.whiteKnight) );
        result.putPiece( new Occupant(Square.squareAt(7, 0), Piece.whiteRook) );
        result.putPiece( new Occupant(Square.squareAt(0, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(1, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(2, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(3, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(4, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(5, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(6, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(7, 1), Piece.whitePawn) );
        result.putPiece( new Occupant(Square.squareAt(0, 7), Piece.blackRook) );
        result.putPiece( new Occupant(Square.squareAt(1, 7), Piece.blackKnight) );
        result.putPiece( new Occupant(Square.squareAt(2, 7), Piece.blackBishop) );
        result.putPiece( new Occupant(Square.squareAt(3, 7), Piece.blackQueen) );
        result.putPiece( new Occupant(Square.squareAt(4, 7), Piece.blackKing) );
        result.putPiece( new Occupant(Square.squareAt(5, 7), Piece.blackBishop) );
        result.putPiece( new Occupant(Square.squareAt(6, 7), Piece.blackKnight) );
        result.putPiece( new Occupant(Square.squareAt(7, 7), Piece.blackRook) );
        result.putPiece( new Occupant(Square.squareAt(0, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(1, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(2, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(3, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(4, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(5, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(6, 6), Piece.blackPawn) );
        result.putPiece( new Occupant(Square.squareAt(7, 6), Piece.blackPawn) );
        // The tracked King squares must match where the Kings were put: e8 and e1.
        result.blackKing = Square.squareAt(4, 7);
        result.whiteKing = Square.squareAt(4, 0);
        return result;
    }

    /**
     * Finds the king square for a color of piece.
     */
    public Square kingSquare (byte color) {
        // Color 1 gives the White King and any other value the Black King.
        return color == 1? whiteKing: blackKing;
    }

    /**
     * Returns the opposing color (1 is White, 2 is Black).
     */
    public byte opponent (byte who) {
        // Any value other than 1 maps to 1.
        return who == 1? (byte) 2: (byte) 1;
    }
    
    public boolean sameAs (Position other) {
        // Positions match when they hold the same number of pieces and the same pawns in both
        // directions; other pieces are compared only by count.
        if (pieces.size() == other.pieces.size()) {
            return samePawns(this, other)
                && samePawns(other, this);
        } else {
            return false;
        }
    }
    
    /**
     * Every pawn in b must have an equal occupant on the same square in a; a missing square gives
     * null, which fails equals.
     */
    private static boolean samePawns (Position a, Position b) {
        for (Iterator e = b.pieces.values().iterator();
             e.hasNext(); ) {
            Occupant check = (Occupant) e.next();
            if (check.getKind() == PieceKind.pawn) {
                if (!check.equals( a.pieces.get( check.getSquare() ) )) {
                    return false;
                }
            }
        }
        return true;
    }

    public String toString () {
        // 64 symbols, rank 8 first and files a to h within each rank.
        StringBuffer result = new StringBuffer( 64 );
        for (int y = 7; y >= 0; y--) {
            for (int x = 0; x < 8; x++) {
                result.append(
                    typeAt(Square.squareAt(x, y)).symbol());
            }
        }
        return result.toString();
    }

    public String toDiagram () {
        // Wraps the 64-symbol board text as [Diagram "..."].
        StringBuffer result = new StringBuffer("[Diagram \"");
        result.append( toString() );
        result.append( "\"]" );
        return result.toString();
    }

}
