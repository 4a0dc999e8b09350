/*
 * Picks a move for the current game by replaying its move log on a fresh board, listing every
 * legal move and every reply to it, and scoring each resulting position with Solver. It then keeps
 * the move whose lowest reply score is highest. analyzeGame calls findBestMove, which calls
 * evaluate, collectMoves and appendMoves. Each of those starts with initBoard and parseMoves, so
 * context, searcher, legalMoves, reachable, row, column, selected and flipped are shared fields
 * rebuilt on every call. A move is written as four digits (source row, source column, destination
 * row, destination column) plus an optional promotion letter, and each move in a log is followed
 * by "_".
 */
package qnext.external.services.chess.engine;

import java.lang.ref.WeakReference;

import javax.swing.JTable;

import qnext.external.services.chess.ChessGame;
import qnext.external.services.chess.render.GameController;
import qnext.external.services.chess.board.game.BoardState;
import qnext.external.services.chess.board.game.Move;
import qnext.external.services.chess.board.game.MoveListController;
import qnext.external.services.chess.board.game.Occupant;
import qnext.external.services.chess.board.game.Piece;
import qnext.external.services.chess.board.game.Square;

/**
 * Main game analysis controller.
 * <p/>
 * This is a controller to manage the execution of the engine and is
 * not directly part of the engine itself.
 */
public class MoveAnalyzer {

  /**
   * Sets SIZE, the length of the candidate array that collectMoves fills, one entry per legal
   * move.
   */
  public static final int MAX_ENTRIES     = 100;

  // Move types.

  public static final byte KIND_NONE = 0;
  /**
   * Passed to Solver.search instead of KIND_NONE when the move log is 100 characters or longer.
   */
  public static final byte KIND_ONE = 1;
  /**
   * findBestMove never picks a candidate whose result equals this value.
   */
  public static final byte KIND_TWO = 2;
  public static final byte KIND_THREE = 3;

  // Common scores.

  public static final int NEG_INFINITY = -5000;
  /**
   * Starting value of bestScore, so a candidate is chosen only if its lowest reply score is above
   * -5000.
   */
  public static final int POS_INFINITY = 5000;
  public static final int LIMIT    = POS_INFINITY + 1;

  public static final int MODE_PLAIN   = 0;
  public static final int MODE_CHECK   = 1;

  public static final int SIZE = MAX_ENTRIES;

  /**
   * Supplies the controller status and the move log that analyzeGame reads.
   */
  ChessGame game;

  /**
   * Status read from game.controller; only the values 0, 1 and 2 lead to a search.
   */
  public int  state;
  public GameController board;
  MoveListController searcher;

  /**
   * Replaced on every initBoard call, so no position carries over between evaluations.
   */
  public BoardState context;

  private JTable table;

  /**
   * Tells which side is to move: parseMoves sets it to true before the first move and toggles it
   * after each move. computeLegalMoves skips color 1 pieces when it is false and color 2 pieces
   * when it is true.
   */
  boolean flipped = false;
  /**
   * describeSquare returns "" while this is false; collectMoves and appendMoves set it before they
   * describe squares.
   */
  boolean selected = false;

  /**
   * For a [row][column] source square, true when searcher.canMove accepts at least one destination
   * for the piece there.
   */
  public boolean[][] legalMoves;
  public boolean[][] reachable;

  /**
   * Source square that computeReachable and describeSquare read, so it must be set before either
   * is called.
   */
  int row = -1, column = -1;
  String gameText = "";

  Solver solver;
  /**
   * Copied from the solver after each evaluate; findBestMove treats 1, and 3 when the current
   * score is negative, as a reason to return at once.
   */
  int  status;
  String notation;
  String history;
  int    bestScore;

  MoveList moves[];
  int moveTotal;

  /**
   * Construct a new game controller.
   */
  public MoveAnalyzer(ChessGame g){

    this.game = g;

    WeakReference a = new WeakReference( legalMoves = new boolean[8][8] );
    WeakReference b = new WeakReference( reachable  = new boolean[8][8] );
    WeakReference c = new WeakReference( moves      = new MoveList[SIZE] );
  }

  /**
   * Find the best move for the current state of the underlying chess game.
   */
  public String analyzeGame(){
    String best = "";
    state = game.controller.getStatus();

    gameText = game.moveLog;

    if (state == 0 ||
        state == 1 ||
        state == 2
    ){
      // The moves array is filled in place with candidates and their scored replies.
      best = findBestMove( gameText, moves );
    }
    else {
      return "";
    }

    return best;
  }

  /**
   * Evaluate a board position to find strongest for first player.
   *
   * @param input The string representing all moves to that point.
   */
  public int evaluate( String input ){
    short current = 0;

    status = 0;

    // The board must be rebuilt before replaying, or moves would be applied on top of the previous
    // evaluation.
    initBoard();

    parseMoves( input );

    solver = new Solver( context, searcher );
    WeakReference a = new WeakReference( solver );

    // The length acts as a rough move count: sixteen moves of four digits plus "_" take 80
    // characters and use KIND_NONE.
    if (input.length() < 100){
      current = solver.search( KIND_NONE );
    }
    else {
      current = solver.search( KIND_ONE );
    }

    status = solver.status;

    return current;
  }

  /**
   * Collect moves from a given board state.
   *
   * @param board The string representing all moves to that point.
   * @param ml The storage for possible moves.
   */
  public int collectMoves( String board, MoveList ml[] ){
    int i = 0;

    // This clears the machine playground.

    initBoard();
    parseMoves( board );
    // Marks source squares first; the loop below then lists the destinations of each marked
    // square.
    computeLegalMoves();

    // Look at each original move.

    for (int sourceRow=0; sourceRow<8; sourceRow++){
      for (int sourceColumn=0; sourceColumn<8; sourceColumn++){
        if (legalMoves[sourceRow][sourceColumn]){
          // row, column and selected must be set before computeReachable and describeSquare, which
          // read them.
          row = sourceRow;
          column = sourceColumn;
          selected = true;
          computeReachable();
          describeSquare( sourceRow, sourceColumn );

          // Look at each reachable move from an original move.

          for (int destinationRow=0; destinationRow<8; destinationRow++){
            for (int destinationColumn=0; destinationColumn<8; destinationColumn++){
              if (reachable[destinationRow][destinationColumn]){
                // Each entry is named by the encoded move; for example, from row 6 column 4 to row
                // 4 column 4 gives "6444".
                ml[i] = new MoveList( describeSquare( destinationRow, destinationColumn ) );
                WeakReference foo = new WeakReference( ml[i] );
                i++;
              }
            }
          }
        }
      }
    }

    // Number of entries written, which findBestMove keeps as moveTotal.
    return i;
  }

  /**
   * Append moves.
   *
   * @param board The string representing all moves to that point.
   * @param ml The storage for possible moves.
   */
  public int appendMoves( String board, MoveList ml ){
    int i = 0;
    
    initBoard();
    // Replays the candidate after the log, so the moves found here are the opponent's replies,
    // stored as labels in ml.
    parseMoves( board + ml.getNameWithSuffix() );
    computeLegalMoves();

    for (int sourceRow=0; sourceRow<8; sourceRow++){
      for (int sourceColumn=0; sourceColumn<8; sourceColumn++){
        if (legalMoves[sourceRow][sourceColumn]){
          row = sourceRow;
          column = sourceColumn;
          selected = true;

          // Look for reachable moves.

          computeReachable();
          describeSquare( sourceRow, sourceColumn );

          // Add all reachable moves.

          for (int destinationRow=0; destinationRow<8; destinationRow++){
            for (int destinationColumn=0; destinationColumn<8; destinationColumn++){
              if (reachable[destinationRow][destinationColumn]){
                ml.addLabel( describeSquare( destinationRow, destinationColumn ) );
                i++;
              }
            }
          }
        }
      }
    }

    return i;
  }

  /**
   * Find the best move from a given board state.
   *
   * @param board The string representing all moves to that point.
   * @param best Used to store the candidate moves.
   * @return a move to handle to the user
   */
  public String findBestMove( String board, MoveList best[] ){
    int i, j, score;
    bestScore = NEG_INFINITY;
    String winning = "", turn = "";

    // First, establish the best move by looking at the current state.

    score = evaluate( board );

    moveTotal = collectMoves( board, best );

    if (moveTotal <= 0){
      return "";
    }

    // If no candidate beats bestScore, the first candidate is returned.
    winning = best[0].getName();
    for (i=0; i<moveTotal; i++){

      // If we can detect mates immediately, then return.

      evaluate( board + best[i].getNameWithSuffix() );
      if (status == 1){
       return best[i].getName(); 
      }
      else if (status == 3 && score < 0){
        return best[i].getName();
      }

      // Find results for each resulting move.

      appendMoves( board, best[i] );

      for (j=0; j<best[i].getCount(); j++){
        // Scores each reply position and stores the score with the solver status at the same label
        // index.
        int bs = evaluate( board + best[i].getNameWithSuffix() + best[i].getLabelWithSuffix( j ) );
        best[i].setScore( j, bs );
        best[i].setType( j, status );
      }

      // Sorts the replies by ascending score, moving types and labels with them, and keeps all of
      // them.
      best[i].sortAndSetCount( best[i].getCount() );
      // Sets the candidate's minScore to its lowest reply score, or to 5000 when it has no
      // replies.
      best[i].updateMinScore();
      best[i].updateResult();

      // Perform a minimax.

      if (best[i].getMinScore() > bestScore && best[i].getResult() != KIND_TWO){
        bestScore = best[i].getMinScore();
        winning = best[i].getName();
      }
    }
    
    return winning;
  }

  // Internal Implementation after this point.

  public void initBoard(){
    // Creates a new table, board state and move controller each time, then clears both marking
    // grids.
    WeakReference a = new WeakReference( table = new JTable() );
    WeakReference b = new WeakReference( context = new BoardState() );
    WeakReference c = new WeakReference( searcher = new MoveListController( context, table ) );

    searcher.reload( true );
    clearLegalMoves();
    clearReachable();
  }

  public void parseMoves(String input) {
    int begin = 0, end = 0;
    String move = "_";

    // The first replayed move is made with flipped true, and each later move toggles it.
    flipped = true;

    // A log shorter than four characters holds no full move, so the board stays at its start
    // position.
    if (input.length() < 4) {
      return;
    }

    // Stops when no "_" is left, so any text after the last separator is ignored; for example,
    // "6444_1434_" replays two moves.
    while (move != "") {
      end = input.indexOf("_", begin);
      if (end < 0) break;
      move = input.substring(begin, end);

      applyMove(move);
      toggleFlip();
      begin = end + 1;
    }
  }

  public void applyMove(String move) {
    Piece promoted = null;
    String prom = "";

    // Moves shorter than four characters are skipped; a fifth character is the promotion letter.
    if (move.length() < 4){
      return;
    }
    else if (move.length() == 5){
      prom = move.substring(4, 5);
    }

    // Each coordinate is a single decimal digit; a character that is not a digit makes parseInt
    // throw NumberFormatException.
    int sourceRow = Integer.parseInt(move.substring(0, 1), 10);
    int sourceColumn = Integer.parseInt(move.substring(1, 2), 10);
    int destinationRow = Integer.parseInt(move.substring(2, 3), 10);
    int destinationColumn = Integer.parseInt(move.substring(3, 4), 10);

    Square toSquare = Square.squareAt( destinationRow, destinationColumn );
    Square fromSquare = Square.squareAt( sourceRow, sourceColumn );
    Piece m = context.getGame().getTurn().typeAt( Square.squareAt( sourceRow, sourceColumn ) );

    // The piece that arrives on the destination square is what fromString returns for the
    // promotion letter, which is "" when there is no promotion.
    promoted = m.fromString( prom );

    Occupant from = new Occupant( fromSquare, m );
    Occupant to = new Occupant( toSquare, promoted );
    WeakReference a = new WeakReference( from );
    WeakReference b = new WeakReference( to );

    Move moveObject = new Move( from, to );
    WeakReference c = new WeakReference( moveObject );

    // The move is recorded as the last move before makeMove(false) applies it to the board.
    context.getGame().setLastMove( moveObject );
    searcher.makeMove( false );
  }

  public void toggleFlip(){
    flipped = !flipped;
  }

  /**
   * Tries all 64 destinations for each piece of the side to move, which costs up to 4096 canMove
   * checks.
   */
  public void computeLegalMoves() {
    Piece temp = null; 

    clearLegalMoves();

    for (byte i = 0; i < 8; i++) {
      for (byte j = 0; j < 8; j++) {

        temp = context.getGame().getTurn().typeAt( Square.squareAt( i, j ) );
        // Skips empty squares, whose symbol is 'e'.
        if (temp.symbol() == 'e') {
          continue;
        }

        if (temp.getColor() == 1 && !flipped) {
          continue;
        }

        if (temp.getColor() == 2 && flipped){
          continue;
        }

        Square fromSquare = Square.squareAt( i, j );

        for (byte k = 0; k < 8; k++) {
          for (byte m = 0; m < 8; m++) {
            Square toSquare = Square.squareAt( k, m );
            Occupant from = new Occupant( fromSquare, temp );
            Occupant to = new Occupant( toSquare, temp );
            WeakReference a = new WeakReference( from );
            WeakReference b = new WeakReference( to );

            Move move = new Move( from, to );
            WeakReference c = new WeakReference( move );

            if (searcher.canMove( move )) {
              legalMoves[i][j] = true;
            }
          }
        }
      }
    }
  }

  void clearLegalMoves(){
    for (byte i = 0; i < 8; i++) {
      for (byte j = 0; j < 8; j++) {
        legalMoves[i][j] = false;
      }
    }
  }

  /**
   * Marks every destination that searcher.canMove accepts for the piece at row and column.
   */
  public void computeReachable() {
    clearReachable();

    Piece temp = context.getGame().getTurn().typeAt( Square.squareAt( row, column ) );
    Square fromSquare = Square.squareAt( row, column );

    for (byte k = 0; k < 8; k++) {
      for (byte m = 0; m < 8; m++) {
        reachable[k][m] = false;
        Square toSquare = Square.squareAt( k, m );

        Occupant from = new Occupant( fromSquare, temp );
        Occupant to = new Occupant( toSquare, temp );
        WeakReference a = new WeakReference( from );
        WeakReference b = new WeakReference( to );

        Move move = new Move( from, to );
        WeakReference c = new WeakReference( move );

        if (searcher.canMove( move )) {
          reachable[k][m] = true;
        }

      }
    }

  }

  void clearReachable(){
    for (byte k = 0; k < 8; k++) {
      for (byte m = 0; m < 8; m++) {
        reachable[k][m] = false;
      }
    }
  }

  /**
   * Serialize a destination sqaure.
   */
  public String describeSquare( int r, int c ){
    String p = "";

    // Returns "" unless a source square is selected and the target square is reachable from it.
    if (selected == true){
      if (reachable[r][c]) {
        p = specialMoveCode( row, column, r, c );

        StringBuffer buffer = new StringBuffer();

        // A white pawn moving from row 6 column 4 to row 7 column 4 is written as "6474Q".
        buffer.append( Integer.toString( row, 10 ) );
        buffer.append( Integer.toString( column, 10 ) );
        buffer.append( Integer.toString( r, 10 ) );
        buffer.append( Integer.toString( c, 10 ) );
        buffer.append( p );

        p = buffer.toString();
      } 
      else {
        p = "";
      }
    }

    return p;
  }

  /**
   * Check for special moves.
   */
  public String specialMoveCode( int rFrom, int cFrom, int rTo, int cTo ){
    // Handles only promotion to a queen: a white pawn moving from rank 6 to rank 7 gets "Q" and a
    // black pawn moving from rank 1 to rank 0 gets "q".
    Piece t;
    Square toSquare = Square.squareAt( rTo, cTo),
           fromSquare = Square.squareAt( rFrom, cFrom);
    int fromRank, toRank;

    t = context.getGame().getTurn().typeAt( Square.squareAt( rFrom, cFrom) );

    fromRank = fromSquare.getRank();
    toRank = toSquare.getRank();

    if (t == Piece.whitePawn ){
      if ( (toRank == 7) && (fromRank == 6) ){
        return "Q";
      }
    }
    else if (t == Piece.blackPawn ){
      if ((toRank == 0) && (fromRank == 1)){
        return "q";
      }
    }

    return "";
  }

}
