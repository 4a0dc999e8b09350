package qnext.external.services.chess.engine;

import java.util.Iterator;
import java.util.List;

import qnext.external.services.chess.board.game.BoardState;
import qnext.external.services.chess.board.game.Move;
import qnext.external.services.chess.board.game.MoveListController;
import qnext.external.services.chess.board.game.MoveRef;
import qnext.external.services.chess.board.game.MoveTableModel;
import qnext.external.services.chess.board.game.Occupant;
import qnext.external.services.chess.board.game.Piece;
import qnext.external.services.chess.board.game.PieceKind;
import qnext.external.services.chess.board.game.Position;
import qnext.external.services.chess.board.game.Square;

/**
 * The search core of the computer opponent. It scores the position that a board state holds,
 * after the moves its move list has taken, for the side to move: every legal move of that side is
 * made through the move table's rules, a move that mates wins outright, and the others are judged
 * by the material left and the best capture the opponent then has.
 * <p/>
 * status tells how the game stands at the position: 0 play goes on, 1 white is checkmated, 2 black
 * is checkmated, 3 drawn.
 */
public class Solver {

  public static final short MATE = 4000;

  // Weight of one point of material (a pawn).
  static final int MATERIAL = 20;

  public int status;

  BoardState state;
  MoveListController moves;

  public Solver( BoardState state, MoveListController moves ){
    this.state = state;
    this.moves = moves;
  }

  /**
   * Searches the position. With KIND_NONE, for the opening, the number of legal moves counts
   * toward the score; otherwise the advance of the pawns does.
   *
   * @param kind MoveAnalyzer.KIND_NONE or KIND_ONE
   * @return the score for the side to move; MATE when it mates at once, -MATE when it is mated
   */
  public short search( byte kind ){
    MoveTableModel model = moves.getModel();
    MoveRef at = moves.getPosition();
    String result = model.getResult();

    status = statusOf( result );
    byte color = at.getSide() == Piece.WHITE ? Piece.BLACK : Piece.WHITE;
    if (status == 3){
      return 0;
    }
    if (status != 0){
      return status == color ? (short) -MATE : MATE;
    }

    Position position = state.getState().getTurn();
    int best = -MATE - 1;
    int legal = 0;

    for (Iterator e = position.pieceIterator(); e.hasNext(); ){
      Occupant piece = (Occupant) e.next();
      if (piece.getColor() != color) continue;
      List targets = piece.getKind().targetSquares( piece.getSquare(), color );
      for (int i = 0; i < targets.size(); i++){
        Square to = (Square) targets.get( i );
        if (position.typeAt( to ).getColor() == color) continue;
        Piece arriving = piece.getPiece();
        // A pawn reaching the last rank becomes a queen.
        if (piece.getKind() == PieceKind.pawn && (to.getRank() == 7 || to.getRank() == 0)){
          arriving = PieceKind.queen.pieceFor( color );
        }
        Move move = new Move( piece, new Occupant( to, arriving ) );
        int row = model.applyMove( true, at.getRow(), move, false );
        if (row < 0) continue;
        legal++;
        MoveRef after = new MoveRef( row, color );
        int outcome = statusOf( model.getResultAt( after ) );
        int score;
        if (outcome == 3){
          score = 0;
        }
        else if (outcome != 0){
          return MATE;
        }
        else {
          Position next = model.getBoard( after );
          score = material( next, color ) - bestCapture( next, opponent( color ) );
        }
        if (score > best) best = score;
      }
    }

    if (legal == 0){
      return 0;
    }
    if (kind == MoveAnalyzer.KIND_NONE){
      best += legal;
    }
    else {
      best += advance( position, color ) - advance( position, opponent( color ) );
    }
    return (short) best;
  }

  /**
   * Reads the status from a result text of the move table.
   */
  static int statusOf( String result ){
    if (result.compareTo( "0-1 (Checkmate)" ) == 0) return 1;
    if (result.compareTo( "1-0 (Checkmate)" ) == 0) return 2;
    if (result.startsWith( "Draw" )) return 3;
    return 0;
  }

  /**
   * Material of one side less that of the other.
   */
  static int material( Position position, byte color ){
    int score = 0;
    for (Iterator e = position.pieceIterator(); e.hasNext(); ){
      Occupant piece = (Occupant) e.next();
      int value = piece.getPiece().getValue() * MATERIAL;
      score += piece.getColor() == color ? value : -value;
    }
    return score;
  }

  /**
   * The most material that one side wins with one capture: the piece taken, less the capturing
   * piece when the other side can take back on that square. Pins are not looked at.
   */
  static int bestCapture( Position position, byte color ){
    int best = 0;
    for (Iterator e = position.pieceIterator(); e.hasNext(); ){
      Occupant piece = (Occupant) e.next();
      if (piece.getColor() != color) continue;
      List targets = piece.getKind().targetSquares( piece.getSquare(), color );
      for (int i = 0; i < targets.size(); i++){
        Square to = (Square) targets.get( i );
        Piece victim = position.typeAt( to );
        if (victim == Piece.EMPTY || victim.getColor() == color) continue;
        if (piece.getKind() == PieceKind.pawn && piece.getSquare().sameFile( to )) continue;
        Square[] path = piece.getKind().movesBetween( piece.getSquare(), to, color );
        if (path.length == 0 || !isClear( position, path )) continue;
        Move capture = new Move( piece, new Occupant( to, piece.getPiece() ) );
        boolean defended = position.afterMove( capture ).countAttacks( to, color, 1 ) > 0;
        if (defended && piece.getKind() == PieceKind.king) continue;
        int gain = (victim.getValue() - (defended ? piece.getPiece().getValue() : 0)) * MATERIAL;
        if (gain > best) best = gain;
      }
    }
    return best;
  }

  static boolean isClear( Position position, Square[] path ){
    for (int i = 0; i < path.length - 1; i++){
      if (position.typeAt( path[i] ) != Piece.EMPTY) return false;
    }
    return true;
  }

  /**
   * How far the pawns of one side have come from their start rank, in ranks.
   */
  static int advance( Position position, byte color ){
    int ranks = 0;
    for (Iterator e = position.pieceIterator(); e.hasNext(); ){
      Occupant piece = (Occupant) e.next();
      if (piece.getColor() != color || piece.getKind() != PieceKind.pawn) continue;
      ranks += color == Piece.WHITE ? piece.getSquare().getRank() - 1 : 6 - piece.getSquare().getRank();
    }
    return ranks;
  }

  static byte opponent( byte color ){
    return color == Piece.WHITE ? Piece.BLACK : Piece.WHITE;
  }
}
