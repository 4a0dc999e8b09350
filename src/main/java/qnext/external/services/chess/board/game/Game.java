/*
 * Holds one chess game's state: a Position, the side to move or the result as text, the move
 * number, castling flags per side and the en passant file. makeMove notates a Move against the
 * current position, then applyMove builds a successor Game through the private copy constructor.
 * The successor gets new flags and new Position objects, and is rejected with null if the mover's
 * own King is left attacked. The successor then runs the stalemate or checkmate test, which may
 * replace its turn text with a result, and appends '+' or '#' to its notation. isLegal, canCastle
 * and canEscape all read the shared position and turn, so they answer for the side to move.
 */
package qnext.external.services.chess.board.game;

import java.util.Iterator;
import java.util.List;

/**
 * A Chess Game with rules and gameplay.
 */
class Game {
    // State

    private Position position;
    /**
     * Text of the move that produced this state; "..." until a move is applied, or an en passant
     * square such as "e5" when the state constructor gets an en passant file.
     */
    private String notation = "...";
    /**
     * Raised by the copy constructor only when the copied game had White to move, so it counts
     * full moves.
     */
    private int moveNumber = 0;
    /**
     * One of "White to move", "Black to move", "Draw (Stalemate)", "1-0 (Checkmate)" or "0-1
     * (Checkmate)"; color tests compare against these strings, and isLegal treats any text other
     * than "White to move" as Black (color 2).
     */
    private String turn;
    /**
     * Index 0 is White and 1 is Black; set when the a-file corner is touched or that side's King
     * moves, and read by hasCastlingRight for c-file King destinations.
     */
    private boolean castlingLost[] = new boolean[2];
    /**
     * Same layout as castlingLost, but set by the h-file corners and read for g-file King
     * destinations.
     */
    private boolean rookLost[] = new boolean[2];
    /**
     * File 0..7 of the pawn that just advanced two squares, or -1 when there is none.
     */
    private int enPassantFile = -1;
    /**
     * Files b, c and d, which must be empty before castling to the c-file.
     */
    private static int queensideEmpty[] = {1,2,3};
    /**
     * Files f and g, which must be empty before castling to the g-file.
     */
    private static int kingsideEmpty[] = {5,6};
    /**
     * Files e, d and c, the King's squares when castling to the c-file, checked for attacks by
     * canCastle.
     */
    private static int queensideKingPath[] = {4,3,2};
    /**
     * Files e, f and g for castling to the g-file; canCastle reads only as many entries as
     * kingsideEmpty has, so files e and f.
     */
    private static int kingsideKingPath[] = {4,5,6};

    /**
     * Initializes the game state with White to move and no position.
     */
    public Game () {
        for (int i = 0; i < 2; i++) {
            castlingLost[i] = false;
            rookLost[i] = false;
        }
        // position stays null here; restart or the state constructor must supply one before any
        // method that reads the board.
        turn = "White to move";
    }

    /**
     * Recreates a Game from a position and its game state.
     */
    Game (Position initial, String turn, int moveNumber,
          boolean[] rights, char enPassant) {
        // Runs the default constructor first so the flags are reset before the rights array
        // overwrites them.
        this();
        // rights must hold at least four entries: [0] White rookLost, [1] White castlingLost, [2]
        // Black rookLost, [3] Black castlingLost.
        for (int i = 0; i < 2; i++) {
            rookLost[i] = rights[i*2];
            castlingLost[i] = rights[i*2+1];
        }
        this.position = initial;
        this.moveNumber = moveNumber;
        this.turn = turn;
        // Maps a file letter to its index, e.g. 'e' gives 4; any other character means no en
        // passant target.
        switch (enPassant) {
            case 'a': enPassantFile = 0; break;
            case 'b': enPassantFile = 1; break;
            case 'c': enPassantFile = 2; break;
            case 'd': enPassantFile = 3; break;
            case 'e': enPassantFile = 4; break;
            case 'f': enPassantFile = 5; break;
            case 'g': enPassantFile = 6; break;
            case 'h': enPassantFile = 7; break;
            default: enPassantFile = -1; break;
        }
        // Rebuilds the last move's square: 'e' with White to move gives "e5", where a Black pawn
        // just landed; with Black to move it gives "e4".
        if (enPassantFile != -1) {
            notation = new String(
                new char[] { enPassant, turn.compareTo("White to move") == 0? '5': '4' });
        }
    }

    /**
     * Creates a Game by copying another game's state.
     */
    private Game (Game copy) {
        // notation and enPassantFile keep their field defaults ("..." and -1); applyMove
        // overwrites both.
        for (int i = 0; i < 2; i++) {
            castlingLost[i] = copy.castlingLost[i];
            rookLost[i] = copy.rookLost[i];
        }
        // The Position is shared by reference; applyMove replaces it with new Position objects
        // from afterMove and withoutPiece rather than changing it.
        position = copy.position;
        // Example: moveNumber 3 with White to move gives a copy with 4 and Black to move; with
        // Black to move the number stays 3.
        moveNumber = copy.turn.compareTo("White to move") == 0?
            copy.moveNumber+1: copy.moveNumber;
        turn = copy.turn.compareTo("White to move") == 0?
            "Black to move": "White to move";
    }

    /**
     * Creates a new Game initialized to the start.
     */
    public Game restart () {
        // The new game starts with both sides' castling flags cleared and White to move; only the
        // board is taken from the shared starting Position.
        Game result = new Game();
        Position pos = this.position;
        result.position = Position.initial;
        return result;
    }

    /**
     * Converts a Move to its algebraic description.
     */
    String notate (Move move) {
        // Must run before the move is applied, because capture detection and disambiguation read
        // the current position.
        PieceKind source = move.getSource().getKind();
        Square to = move.getTarget().getSquare();
        // A King move with a two-square path is castling: a g-file destination gives "O-O", any
        // other gives "O-O-O".
        if ((source == PieceKind.king)
                && (move.getPath().length == 2)) {
            if ((to == Square.g8)
                    || (to == Square.g1)) {
                return "O-O";
            } else {
                return "O-O-O";
            }
        }
        StringBuffer notation = new StringBuffer(source.toString());
        if (source == PieceKind.pawn) {
            // A pawn that changes file is capturing, so its starting file name and 'x' come before
            // the target square.
            if (move.getSource().getSquare().getFile() != to.getFile()) {
                notation.append(move.getSource().getSquare().fileName());
                notation.append('x');
            }
        } else {
            // Matches on the exact Piece, so only pieces of the same kind and color count.
            List matching = position.piecesOf(move.getSource().getPiece());
            // Needing collisions only happens when there are two similar pieces
            if (matching.size() == 2) {
                for (int i = 0; i < matching.size(); i++) {
                    Occupant match = (Occupant) matching.get(i);
                    if (!match.equals(move.getSource())) {
                        Move test = new Move(match, move.getTarget());
                        if (isLegal(test)) {
                            notation.append(move.getSource().getSquare()
                                .disambiguationFrom(match.getSquare()));
                            break;
                        }
                    }
                }
            } else if (matching.size() > 2) {
                notation.append(move.getSource().getSquare().toString());
            }
            // A non-pawn capture is detected from the target square's occupant in the current
            // position.
            if (position.typeAt(to) != Piece.EMPTY) {
                notation.append('x');
            }
        }
        notation.append(move.getTarget().getSquare().toString());
        // A pawn whose target occupant is another kind is promoting, so "=" and the new kind's
        // text are appended.
        if ((source == PieceKind.pawn)
                && (move.getTarget().getKind() != PieceKind.pawn)) {
            notation.append('=');
            notation.append(move.getTarget().getKind().toString());
        }
        return notation.toString();
    }

    /**
     * Calculates Stalemate.
     * If the player to move has no legal move that leaves their King
     * unattacked, then the game is declared Drawn.
     */
    private void checkStalemate () {
        // Acts only while the game is in progress; a decided result is left alone.
        if ((turn.compareTo("White to move") != 0) 
                && (turn.compareTo("Black to move") != 0)) return;
        // 1 is White and 2 is Black, matching Occupant colors.
        int color = turn.compareTo("White to move") == 0? 
                        1: 2;
        // Tries every target square of every piece of the side to move; the first legal move that
        // leaves that side's King unattacked (null square means its own King) proves it is not
        // stalemate.
        for (Iterator e = position.pieceIterator();
                e.hasNext(); ) {
            Occupant piece = (Occupant) e.next();
            if (piece.getColor() == color) {
                List dests = piece.getKind().targetSquares(
                    piece.getSquare(), piece.getColor() );
                for (int i = 0; i < dests.size(); i++) {
                    Square square = (Square) dests.get(i);
                    Move move = new Move(piece, new Occupant(square, piece.getPiece()));

                    if (isLegal(move)) {
                        Position newPos = position.afterMove(move);
                        int checks = newPos.countAttacks(
                                null, (byte) color, 1);
                        if (checks == 0) return;
                    }
                }
            }
        }
        // Reached only when no such move was found; this changes the turn of this Game in place.
        turn = "Draw (Stalemate)";
    }

    /**
     * Calculates Checkmate.
     * If a player is in "check" and can't escape the next turn, then
     * the game should be declared lost for that player by checkmate.
     */
    boolean checkCheckmate () {
        // Once the game is decided, only reports whether the result was a checkmate.
        if ((turn.compareTo("White to move") != 0) 
                && (turn.compareTo("Black to move") != 0)) {
            return (turn.compareTo("1-0 (Checkmate)") == 0)
                    || (turn.compareTo("0-1 (Checkmate)") == 0);
        }
        int color = turn.compareTo("White to move") == 0?
                        1: 2;
        // kingPiece returns an attacker of this side's King; null means none was found, so there
        // is no mate.
        Occupant king = position.kingPiece((byte) color);
        if (king == null) return false;
        Piece kingLetter = PieceKind.king.pieceFor((byte) color);
        Square square = position.kingSquare((byte) color);
        int yLim = square.getRank();
        int xLim = square.getFile();

        // Scans the 3×3 block around the King, skipping squares off the board, the King's own
        // square and squares holding its own pieces; any square where the moved King would not be
        // attacked means it can flee.
        for (int y = 0; y < 3; y++) {
            int yy = yLim-1+y;
            if ((yy < 0) || (yy >= 8)) continue;
            for (int x = 0; x < 3; x++) {
                int xx = xLim-1+x;
                if ((xx < 0) || (xx >= 8)) continue;
                Square newSquare = Square.squareAt(xx, yy);
                if ((yy == yLim) && (xx == xLim)) continue;
                if (color == position.typeAt(newSquare).getColor()) 
                    continue;
                Move move = new Move(new Occupant(square, kingLetter),
                                     new Occupant(newSquare, kingLetter));
                Position newPos = position.afterMove(move);
                int attacks = newPos.countAttacks(
                        newSquare, (byte) color, 1);
                if (attacks == 0) return false;
            }
        }
        // With no flight square, mate is declared only if the single attacker can't be blocked or
        // captured; the side to move loses, so White (1) gets "0-1".
        if (!canEscape( new Occupant(square, kingLetter), king )) {
            turn = (color == 1)?
                    "0-1 (Checkmate)": "1-0 (Checkmate)";
        }

        return (turn.compareTo("1-0 (Checkmate)") == 0)
                || (turn.compareTo("0-1 (Checkmate)") == 0);
    }

    /**
     * Answers whether the King can escape a single attacker by blocking
     * its path or capturing it. A double attack cannot be escaped this way.
     */

    private boolean canEscape (Occupant king, Occupant enemy) {
        // Two attackers can't both be blocked or captured by one move, and King moves were already
        // tried by checkCheckmate.
        if (position.countAttacks(king.getSquare(), king.getColor(), 2) == 2)
            return false;

        byte color = king.getColor();
        // Moving the attacker onto the King's square gives its path, which ends at the King;
        // swapping that last entry for the attacker's own square yields every square where a piece
        // could block or capture. Example: rook a8 against King e8 gives b8, c8, d8, e8, which
        // becomes b8, c8, d8, a8.
        Move block = new Move(enemy, new Occupant(king.getSquare(), enemy.getPiece()));
        Square[] path = block.getPath();
        path[path.length-1] = enemy.getSquare();

        // Each own piece is tried on each of those squares; the first legal move that leaves the
        // King unattacked is an escape.
        for (Iterator e = position.pieceIterator();
                e.hasNext(); ) {
            Occupant piece = (Occupant) e.next();
            if (piece.getColor() == color) {
                for (int i = 0; i < path.length; i++) {
                    Move move = new Move(piece, new Occupant(path[i], piece.getPiece()));
                    if (isLegal(move)) {
                        Position newPos = position.afterMove(move);
                        int checks = newPos.countAttacks(
                                null, color, 1);
                        if (checks == 0) return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Accessor.
     */
    String getTurn () {
        return turn;
    }

    /**
     * True if a move is legal.
     */
    boolean isLegal (Move move) {
        Occupant mover = move.getSource();
        Occupant dest = move.getTarget();
        // Color of the side to move; a piece of the other color is never legal.
        int color = turn.compareTo("White to move") == 0? 1: 2;
        if (mover.getColor() != color) return false;
        Square[] path = move.getPath();
        // An empty path means the piece cannot reach the target.
        if (path.length == 0) return false;
        // Every square before the last must be empty; the last is the target, handled below.
        for (int i = 0; i < path.length-1; i++) {
            if (getPosition().typeAt(path[i]) != Piece.EMPTY) return false;
        }
        Occupant took = getPosition().pieceAt(dest.getSquare());
        // pieceAt gives an occupant even for an empty square, so emptiness is tested through
        // getPiece.
        if (took.getPiece() == Piece.EMPTY) {
            if (mover.getKind() == PieceKind.pawn) {
                Square toSquare = dest.getSquare();
                int xDest = toSquare.getFile();
                // A pawn changing file onto an empty square is legal only as en passant: the file
                // must be enPassantFile, the target rank must be 5 for White or 2 for Black, and
                // an enemy pawn must stand beside it. Example: White e5xd6 with file 3 needs a
                // Black pawn on d5.
                if (xDest - mover.getSquare().getFile() != 0) {
                    if (xDest != getEnPassantFile()) {
                        return false;
                    } else {
                        byte moverColor = mover.getColor();
                        int yAt = moverColor == 1? 4: 3;
                        int yRequired = moverColor == 1? 5: 2;
                        if ((toSquare.getRank() != yRequired) 
                                || (getPosition().typeAt(Square.squareAt(xDest, yAt))
                                        != PieceKind.pawn.pieceFor(opponent(moverColor)))) {
                            return false;
                        }
                    }
                }
            } else if (mover.getKind() == PieceKind.king) {
                // A two-square King move onto an empty square is castling; otherwise the King may
                // move one square only.
                if (path.length == 2) {
                    return canCastle(dest.getSquare());
                }
                return path.length == 1;
            }
        } else {
            // A piece can't capture one of its own color.
            if (took.getColor() == mover.getColor()) return false;
            if (mover.getKind() == PieceKind.pawn) {
                // A pawn captures only one file sideways, so a straight push onto an occupied
                // square fails.
                if (Math.abs(mover.getSquare().getFile()
                        - took.getSquare().getFile()) != 1) {
                    return false;
                }
            } else if (mover.getKind()  == PieceKind.king) {
                // The King captures only on an adjacent square.
                if (path.length != 1) return false;
            }
        }
        return true;
    }

    /**
     * Updates a copy of the game after a move is made.
     */
    Game makeMove (Move testMove) {
        // Notates against the current position first, since notate reads the board before the
        // move.
        String notation = notate(testMove);
        return applyMove(testMove, notation);
    }

    /**
     * Applies a move with its notation already given and returns the successor Game, or null if
     * the mover's King ends up attacked.
     */
    Game applyMove (Move testMove, String notation) {
        Game updated = new Game(this);
        updated.notation = notation;
        PieceKind kind = testMove.getSource().getKind();
        // Cleared on every move; only a two-square pawn advance sets it again below.
        updated.enPassantFile = -1;
        Square from = testMove.getSource().getSquare();
        Square to = testMove.getTarget().getSquare();
        // Any move from or to a corner square ends castling on that side for its owner: a1/a8 set
        // castlingLost, h1/h8 set rookLost.
        if ((from == Square.a1) || (to == Square.a1)) {
            updated.castlingLost[0] = true;
        }
        if ((from == Square.a8) || (to == Square.a8)) {
            updated.castlingLost[1] = true;
        }
        if ((from == Square.h1) || (to == Square.h1)) {
            updated.rookLost[0] = true;
        }
        if ((from == Square.h8) || (to == Square.h8)) {
            updated.rookLost[1] = true;
        }
        if (kind == PieceKind.pawn) {
            int xFrom = from.getFile();
            int xTo = to.getFile();
            // A two-square pawn advance records its file, e.g. e2-e4 stores 4.
            if (testMove.getPath().length == 2) {
                updated.enPassantFile = xFrom;
            } else {
                // A diagonal pawn move onto an empty square is en passant; the captured pawn sits
                // on the target file on rank 4 (White mover) or 3 (Black mover) and is removed
                // first.
                if (xFrom != xTo) {
                    if (position.typeAt(to) == Piece.EMPTY) {
                        int yRemove = testMove.getSource().getColor() == 1? 4: 3;
                        updated.position = updated.position
                            .withoutPiece(Square.squareAt(xTo, yRemove));
                    }
                }
            }
        } else if (kind == PieceKind.king) {
            // Any King move ends both castling options for its side.
            byte color = testMove.getSource().getColor();
            updated.rookLost[color == 1? 0: 1] = true;
            updated.castlingLost[color == 1? 0: 1] = true;
            // For castling, the rook's move, chosen by the King's destination, is applied first;
            // any destination other than g8, g1 or c1 falls to the Black long castle.
            if (testMove.getPath().length == 2) {
                if (to == Square.g8) {
                    updated.position = updated.position
                        .afterMove(testMove.getBlackShortCastle());
                } else if (to == Square.g1) {
                    updated.position = updated.position
                        .afterMove(testMove.getWhiteShortCastle());
                } else if (to == Square.c1) {
                    updated.position = updated.position
                        .afterMove(testMove.getWhiteLongCastle());
                } else {
                    updated.position = updated.position
                        .afterMove(testMove.getBlackLongCastle());
                }
            }
        }
        int color = turn.compareTo("White to move") == 0? 1: 2;
        // The moving piece is placed after the rook or en passant adjustments.
        updated.position = updated.position.afterMove(testMove);
        
        // A null square means the mover's own King; if it is attacked the move is illegal and the
        // caller gets null.
        int enemyLocks = updated.position.countAttacks(null, (byte) color, 1);
        if (enemyLocks > 0) {
            return null;
        }
        
        // Counts up to two checks on the opponent's King; no check triggers the stalemate test,
        // otherwise the checkmate test, both on the successor whose turn is already the
        // opponent's.
        int checks = updated.position.countAttacks(null, opponent((byte) color), 2);
        if (checks == 0) {
            updated.checkStalemate();
        } else {
            updated.checkCheckmate();
        }
        // Adds a suffix only if the notation has none: "#" on checkmate, otherwise one "+" per
        // check, so a double check gives "++".
        if ((updated.notation.indexOf("+") < 0) 
                && (updated.notation.indexOf("#") < 0)) {
            if ((updated.turn.compareTo("1-0 (Checkmate)") == 0)
                    || (updated.turn.compareTo("0-1 (Checkmate)") == 0)) {
                updated.notation = updated.notation + "#";
            } else {
                for (int i = 0; i < checks; i++) {
                    updated.notation = updated.notation + "+";
                }
            }
        }
        return updated;
    }

    /**
     * Accessor.
     */
    int getEnPassantFile () {
        return enPassantFile;
    }

    /**
     * Answers whether castling to the given King destination has been ruled out.
     */
    boolean hasCastlingRight (Square source) {
        // Returns the lost flag, so true means castling to that King destination is ruled out;
        // c-file destinations use castlingLost, g-file ones use rookLost, and any other square
        // throws.
        if (source == Square.c1) return castlingLost[0];
        if (source == Square.c8) return castlingLost[1];
        if (source == Square.g1) return rookLost[0];
        if (source == Square.g8) return rookLost[1];
        throw new IllegalArgumentException("Invalid Castling destination");
    }

    /**
     * Answers whether a castle move is legal.
     */
    boolean canCastle (Square dest) {
        // A true flag stops castling at once.
        if ( hasCastlingRight(dest) ) return false;

        int y = dest.getRank();
        int x = dest.getFile();

        // A destination on file 2 (c) selects the queenside tables; any other file selects the
        // kingside ones.
        int[] emptySquares = x == 2? queensideEmpty: kingsideEmpty;
        int[] kingPath = x == 2? queensideKingPath: kingsideKingPath;

        // Every square between King and rook must be empty, e.g. f1 and g1 when castling to g1.
        for (int i = 0; i < emptySquares.length; i++) {
            if (position.typeAt( Square.squareAt(emptySquares[i], y) )
                    != Piece.EMPTY) {
                return false;
            }
        }

        // Each checked King square is tested with limit 1; the attacked color comes from the rank,
        // so rank 0 means White.
        for (int i = 0; i < emptySquares.length; i++) {
            int safe = position.countAttacks(
                Square.squareAt(kingPath[i], y), y == 0? (byte) 1: (byte) 2, 1);
            if (safe == 1) return false;
        }
        return true;
    }

    /**
     * Accessor.
     */
    Position getPosition () {
        return position;
    }

    /**
     * Accessor.
     */
    String getNotation () {
        return notation;
    }

    /**
     * Accessor.
     */
    int getMoveNumber () {
        return moveNumber;
    }
    
    /**
     * Compares turn by reference together with the flags, en passant file and position; notation
     * and move number are ignored.
     */
    public boolean equals (Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Game)) return false;
        Game other = (Game) obj;
        if ((turn == other.turn) 
                && (castlingLost[0] == other.castlingLost[0])
                && (rookLost[0] == other.rookLost[0])
                && (castlingLost[1] == other.castlingLost[1])
                && (rookLost[1] == other.rookLost[1])
                && (enPassantFile == other.enPassantFile)
                && (position.equals(other.position))) {
            return true;
        }
        return false;
    }
    
    public int hashCode () {
        // Uses only the position, so games that are equal also have equal hash codes.
        return position.hashCode();
    }

    public String toString () {
        return position.toString();
    }
     public byte opponent (byte who) {
        // Maps 1 to 2 and any other value to 1.
        return who == 1? (byte) 2: (byte) 1;
     }
}
