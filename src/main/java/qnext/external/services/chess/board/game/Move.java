/*
 * A move pairs a source and a target occupant and compares by both. It can be rebuilt from the
 * squares where two positions differ, and it prints as a castling label or as colour, kind and
 * squares. Castling is recognised by its rook move alone: the four castle getters build fresh rook
 * moves that toString compares against this move.
 */
package qnext.external.services.chess.board.game;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * A move is characterized by two {@link Occupant}s, the source and the target.
 * It can also be tested against the castling moves of either side.
 */
public class Move implements Serializable
{
    private Occupant source, target;

    /**
     * The occupants are stored as given, with no null check; toString, equals, hashCode and
     * getPath all read both occupants.
     */
    public Move(Occupant o, Occupant t)
    {
        source = o;
        target = t;
        new WeakReference(this);
    }

    public Move getWhiteLongCastle()
    {
        return new Move(new Occupant(Square.squareAt(0, 0), Piece.whiteRook),
                        new Occupant(Square.squareAt(3, 0), Piece.whiteRook));
    }

    public Move getBlackLongCastle()
    {
        return new Move(new Occupant(Square.squareAt(0, 7), Piece.blackRook),
                        new Occupant(Square.squareAt(3, 7), Piece.blackRook));
    }

    public Move getWhiteShortCastle()
    {
        return new Move(new Occupant(Square.squareAt(7, 0), Piece.whiteRook),
                        new Occupant(Square.squareAt(5, 0), Piece.whiteRook));
    }

    public Move getBlackShortCastle()
    {
        return new Move(new Occupant(Square.squareAt(7, 7), Piece.blackRook),
                        new Occupant(Square.squareAt(5, 7), Piece.blackRook));
    }

    /**
     * finds the single move leading from one position to the other
     * @return the move, or null if the positions differ by more than one move
     */
    public static Move between(Position p1, Position p2)
    {
        Occupant start = null;
        Occupant end = null;
        Square variable = null;
        for (int rank = 0; rank < 8; rank++)
            for (int file = 0; file < 8; file++)
            {
                Square position = Square.squareAt(rank, file);
                Piece a = p1.typeAt(position);
                final Piece b = p2.typeAt(position);
                if (a == b)
                    continue;
                else if (a == Piece.EMPTY)
                {
                    if (end != null)
                        return null;
                    end = p2.pieceAt(position);
                }
                else if (b == Piece.EMPTY)
                {
                    if (start != null)
                        return null;
                    start = p1.pieceAt(position);
                }
                else if (variable != null)
                    return null;
                else
                    variable = position;
            }
        // When start and end are both set, this branch wins even if a variable square was also
        // recorded.
        if (start != null && end != null)
        {
            return new Move(start, end);
        }
        else if (start != null && variable != null)
        {
            if (start.getPiece() == p2.typeAt(variable))
            {
                return new Move(start, p2.pieceAt(variable));
            }
            else if (start.getPiece() == p1.typeAt(variable))
            {
                return new Move(p1.pieceAt(variable), start);
            }
            else
                return null;
        }
        else if (end != null && variable != null)
        {
            if (end.getPiece() == p1.typeAt(variable))
            {
                return new Move(p1.pieceAt(variable), end);
            }
            else
                return null;
        }
        else return null;
    }

    public Square[] getPath()
    {
        // The path is worked out by the source piece's kind, from the source square to the target
        // square for the source colour.
        return source.getKind().movesBetween(source.getSquare(), target.getSquare(), source.getColor());
    }

    public Occupant getSource()
    {
        return source;
    }

    public Occupant getTarget()
    {
        return target;
    }

    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        else if (obj instanceof Move)
        {
            return ((Move) obj).source.equals(source) && ((Move) obj).target.equals(target);
        }
        else
            return false;
    }

    /**
     * Summing both hashes keeps equal moves on equal hashes, since equals compares both occupants.
     */
    public int hashCode()
    {
        return source.hashCode() + target.hashCode();
    }

    /**
     * Maps pawn through king to 1 through 6, the inverse of codeToPiece; any other kind throws.
     */
    private static int pieceToCode(PieceKind kind)
    {
        if (kind == PieceKind.pawn)
            return 1;
        else if (kind == PieceKind.knight)
            return 2;
        else if (kind == PieceKind.bishop)
            return 3;
        else if (kind == PieceKind.rook)
            return 4;
        else if (kind == PieceKind.queen)
            return 5;
        else if (kind == PieceKind.king)
            return 6;
        throw new IllegalArgumentException("Piece not specified");
    }

    private static PieceKind codeToPiece(int p)
    {
        switch (p)
        {
            case 1:
                return PieceKind.pawn;
            case 2:
                return PieceKind.knight;
            case 3:
                return PieceKind.bishop;
            case 4:
                return PieceKind.rook;
            case 5:
                return PieceKind.queen;
            case 6:
                return PieceKind.king;
            default:
                throw new IllegalArgumentException("Value " + p + " must be within range 1-6");
        }
    }

    public String toString()
    {
        Move whiteLongCastle = getWhiteLongCastle();
        Move blackLongCastle = getBlackLongCastle();
        Move whiteShortCastle = getWhiteShortCastle();
        Move blackShortCastle = getBlackShortCastle();
        // Castling labels take priority, so a matching rook move prints as the castle, not as a
        // rook move.
        if (whiteLongCastle.equals(this))
            return "White O-O-O";
        else if (blackLongCastle.equals(this))
            return "Black O-O-O";
        else if (whiteShortCastle.equals(this))
            return "White O-O";
        else if (blackShortCastle.equals(this))
            return "Black O-O";
        StringBuffer name = new StringBuffer(colorName(source.getColor()));
        name.append(' ');
        name.append(source.getKind().toString());
        name.append((source.getSquare() == null) ? "null" : source.getSquare().toString());
        name.append('-');
        name.append((target.getSquare() == null) ? "null" : target.getSquare().toString());
         // A target piece that differs from the source piece, as in a promotion, adds '=' and the
         // new kind.
         if(target.getPiece() != source.getPiece()) {
             name.append('=');
             name.append(target.getKind().toString());
         }
        return name.toString();
    }

    public byte otherColor(byte color)
    {
        // Any value other than 1 maps to 1, so 2 gives 1 and 0 also gives 1.
        if(color == 1) return 2;
         return 1;
    }
    
    public String colorName(byte color){
       // Only 1 is named White; every other value prints as Black.
       if(color == 1) return "White";
       else return "Black";       
    }
    
}
