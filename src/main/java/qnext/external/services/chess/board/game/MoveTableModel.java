/*
 * Keeps a chess game as a tree of moves and serves it to a Swing table, one row per move pair,
 * with columns for move number, White's move, Black's move and a comment. Each row holds one
 * branch per side. A branch stores the position after that move, the row of the move it followed
 * and the rows of the moves that follow it, and a shared marker branch stands for a side with no
 * move. A MoveRef of row and side names a cell: the adding paths (PGN loading, typed text and
 * board moves) resolve the previous cell to a Game, build the next Game and hand it to appendMove,
 * which fills the empty Black cell of the parent row or adds a new row. Loading switches table
 * events off and sends one structure change at the end.
 */
package qnext.external.services.chess.board.game;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class MoveTableModel extends AbstractTableModel {

  /**
   * Side codes used as bytes in MoveRef and MoveRow; getOppositeColor maps WHITE to BLACK and any
   * other value to WHITE.
   */
  public static final int WHITE = 1, BLACK = 2;
  private String blackLabel = "Black", whiteLabel = "White",
    comment = ""/*Nonnull*/, /**info on why game ended*/result = "No Result";

  /**
   * Game tags, taken whole from the PGN reader on load or created on first use by putProperty;
   * null until one of those runs.
   */
  private Map properties;

  /**
   * Rows of MoveRow in insertion order; a new row is always appended after the row it follows, so
   * a follower's index is larger than its parent's, except a Black move stored in its parent's own
   * row.
   */
  private List moves = new ArrayList();
  
  /**
   * Text listing repeated positions, set by checkRepetition or setResult; null until then, which
   * getRepetitionInfo turns into an empty string.
   */
  private String repetitionInfo;

  //behave differently whether we are in restore/create move data mode or not
  private boolean notifying = true;

  //the starting position
  public Game startPosition = new Game();

  //marks a move row side that holds no move
  public Branch rootBranch = new Branch(startPosition.restart(), -2);

  /**
   * Empty model; rows come from addMove or applyMove, starting from the reference (-1, BLACK) that
   * getPosition maps to the standard start.
   */
  public MoveTableModel(){}

  public MoveTableModel(PgnReader reader){
    // Rows are built from the reader with table events off.
    loadGame(reader);
  }

  public MoveTableModel(Position startPosition, String turn, int moveNumber,
  boolean[] castlingRights, char enPassantFile){
   
    Game boardPosition = new Game(startPosition, turn, moveNumber, 
      castlingRights, enPassantFile);
    WeakReference boardRef = new WeakReference(boardPosition);
    
    byte color = 
      turn.compareTo("White to move") == 0 ? 
      (byte) WHITE : (byte) BLACK;
    // With "White to move" the color is WHITE, so appendMove stores the position in the Black cell
    // of a new row 0 and White's first move opens row 1; with any other turn text the position
    // sits in row 0's White cell and Black's reply fills that same row.
    appendMove(boardPosition, new MoveRef(-1, color));
  }
  
  /**
   * Parses a move text and appends the resulting position after the given move.
   * Returns the given move reference when the text is not a legal move.
  **/
  public MoveRef addMove(String move, MoveRef prevMoveRef){
    // prevMoveRef must be the start reference (-1, BLACK) or name an existing row.
    Game pos = getPosition(prevMoveRef);
    // Text that fails to parse or has no legal match yields null, so the caller gets its own
    // reference back and can tell by identity that nothing was added.
    Game resultingPosition = parseMove(pos, move, prevMoveRef);

    if(resultingPosition == null){
      // not a parseable (san) move
      return prevMoveRef;
    }else{
      //board move recorded
      return appendMove(resultingPosition, prevMoveRef);
    }
  }

  /**
   * Records a board move made after row rowIndex and returns the row holding it: an existing row
   * if the same position already follows that cell, otherwise a filled or new row. It returns -1
   * when source equals target, the move is refused or makeMove gives null. With inSequence set it
   * only checks and returns 0 without changing the model; a null move, source or target, or a
   * rowIndex not below the row count, throws.
   */
  public int applyMove(boolean legal, int rowIndex, Move move, boolean inSequence){
    if(move == null || move.getSource() == null || move.getTarget() == null){
      throw new IllegalArgumentException("No move");
    }

    if(rowIndex < getRowCount()){
      if(! move.getSource().equals(move.getTarget())){

        // The previous cell belongs to the side opposite the moving piece: a Black piece moving
        // after row 4 reads the White cell of row 4, and rowIndex -1 with a White piece gives the
        // start reference.
        MoveRef prevMoveRef = new MoveRef(rowIndex, 
          getOppositeColor(move.getSource().getColor()));
        WeakReference ref = new WeakReference(prevMoveRef);
        Game pos = getPosition(prevMoveRef);
        boolean success = true;

        // With legal false the legality test is skipped, and any move makeMove accepts is
        // recorded.
        if(legal)success = pos.isLegal(move);

        if(success){
          if(inSequence)return 0;
          Game resultingPosition = pos.makeMove(move);
          if(resultingPosition != null){

            // Reusing a matching row keeps a repeated board move from creating a second identical
            // variation.
            int rowInx = indexOfMove(prevMoveRef, resultingPosition);

            //return the index of the existing move
            return rowInx > -1 ? rowInx : 
            appendMove(resultingPosition,  prevMoveRef).getRow();
          }
        }
      }else System.out.println("No move");

      return -1;
    }else{
      throw new IllegalArgumentException
        ("The previous move subscript not less than the number of rows in the model: "+
        rowIndex + "!<" + getRowCount());
    }
  }

  /**
   * Runs the same tests as applyMove with legality always on, but it never throws and never adds
   * rows. It returns 0 when the move is legal and makeMove gives a position, and -1 in every other
   * case, including a null move or an out-of-range row.
   */
  public int checkMove(int rowIndex, Move move, boolean legal){

    if(move == null || move.getSource() == null || move.getTarget() == null){
      return -1;
    }
    
    if(rowIndex < getRowCount()){
      if(! move.getSource().equals(move.getTarget())){

        MoveRef prevMoveRef = new MoveRef(rowIndex, 
          getOppositeColor(move.getSource().getColor()));
        WeakReference ref = new WeakReference(prevMoveRef);
        Game pos = getPosition(prevMoveRef);

        boolean success = pos.isLegal(move);
        if(success){

          Game resultingPosition = pos.makeMove(move);
          if(resultingPosition == null)return -1;

          //move is successfully made, indicated success by returning 0 
          return 0;
        }
      }
      return -1;
    }else{
      return -1;
    }
  }

  /**
   * Scans from the parent row onward, because followers are appended after their parent and a
   * Black move can sit in the parent row itself. A row matches when its branch for the moving side
   * names that parent and holds an equal position. The shared marker's parent row is -2, so empty
   * cells never match; returns -1 when nothing matches.
   */
  private int indexOfMove(MoveRef prevMoveRef, Game move){
    int moveCount = moves.size();
    byte color = getOppositeColor(prevMoveRef.getSide());
    int rowInx = prevMoveRef.getRow();

    int startInx = rowInx < 0 ? 0 : rowInx;
    for(int inx = startInx; inx < moveCount; ++inx){
      MoveRow moveRow = (MoveRow)moves.get(inx);
      if(moveRow.getRowIndex(color) != rowInx)continue;

      Game branch = moveRow.getPosition(color);
      if(move.equals(branch)){
        return inx;
      }
    }
    return -1;
  }

  public String getComment(){return comment;}

  public void setComment(String value){ comment = value; }

  /**
   * Any color other than WHITE gives the Black label.
   */
  public String getColorLabel(byte color){
    return color == WHITE ? whiteLabel : blackLabel;
  }

  /**
   * Strips a leading copy of the result from repInfo: result "Draw (Repetition)" with repInfo
   * "Draw (Repetition) 12, 11" keeps " 12, 11". repInfo must not be null.
   */
  public void setResult(String value, String repInfo){
    this.result = value;
    this.repetitionInfo = repInfo;
    if(repInfo.startsWith(this.result.toString())) {
      this.repetitionInfo = repInfo.substring(this.result.toString().length());
    }
  }
  
  public String getResult(){return result;}

  public void putProperty(String key, String value){
    // The map is created on first use.
    if(properties == null)properties = new HashMap();
    WeakReference ref = new WeakReference(properties);

    properties.put(key, value);
  }

  public Object getProperty(String key){
    if(properties == null)return null;

    return properties.get(key);
  }

  public Position getBoard(MoveRef mref){
    return getPosition(mref).getPosition();
  }

  /**
   * Only (-1, BLACK) stands for the start, answered with startPosition.restart(); any other
   * reference must name an existing row or the list lookup throws.
   */
  private Game getPosition(MoveRef moveRef){
    //this move number would not be displayed
    MoveRef initialRef = new MoveRef(-1, (byte) BLACK);
    WeakReference ref = new WeakReference(initialRef);

    if(initialRef.equals(moveRef)){
      return startPosition.restart();
    }
    //always return the board prior to the move
    return ((MoveRow)moves.get(moveRef.getRow())).getPosition(moveRef.getSide());
  }

  /**
   * Reads the column 3 text kept in the row's san field; an out-of-range row gives "".
   */
  public String getMoveText(int rowInx){
    if(rowInx < 0 || rowInx >= moves.size()) return "";
    return ((MoveRow)moves.get(rowInx)).getSan();
  }

  /**
   * Returns the cell of the move that mref follows (its parent row), which showEntry reads.
   */
  public MoveRef getNextMove(MoveRef mref){

    // For a White cell in row 5 opened after row 3 this returns (3, BLACK); for a Black move
    // stored in its own row 5 it returns (5, WHITE); an empty side gives row -2 and an
    // out-of-range row gives -1.
    int inx = nextMoveIndex(mref.getRow(), 
      mref.getSide() == WHITE ? 0 : 1);
    return new MoveRef(inx, 
      getOppositeColor(mref.getSide()));
  }

  private int nextMoveIndex(int rowInx, int children){
    if(rowInx < 0 || rowInx >= moves.size()) return -1;
    return ((MoveRow)moves.get(rowInx)).getRowIndex(
      children == 0 ? (byte) WHITE : (byte) BLACK);

  }

  public String getResultAt(MoveRef mref){
    Game pos = getPosition(mref);
    // Gives the turn text of the position at mref, or "No Result" when that position is null.
    return pos == null ? "No Result" : pos.getTurn();
  }

  public String getSan(MoveRef mref){
    return getPosition(mref).getNotation();
  }

  public void setMoveText(int rowInx, String text){
    if(rowInx < 0 || rowInx >= moves.size()) return;
    ((MoveRow)moves.get(rowInx)).setSan(text);
    // Column 3 is the comment column, so only that cell is repainted.
    fireTableCellUpdated(rowInx, 3);
  }

  public int getMoveNumber(MoveRef mref){
    return getPosition(mref).getMoveNumber();
  }

  /**
   * Reads tags and comments first, then each entry's White and Black text, each resolved against
   * the row its link names. Any exception prints its trace and still turns events back on, so a
   * partly loaded game is shown.
   */
  private void loadGame(PgnReader reader){
    try{
      /**Reset, turn off notification*/
      setNotifying(false);
      setComment(reader.getComments());

      //get game properties
      properties = reader.getTags();

      // With no tags from the reader this throws and the catch ends the load; an empty Result tag
      // does the same through charAt(0).
      String resultString = (String)properties.get("Result");
      //set the result text from the result tag
      if(resultString != null){
        // A leading '0' gives "0-1 (Checkmate)", "1-0" and "1/2" are mapped likewise, and any
        // other tag such as "*" leaves "No Result".
        if(resultString.charAt(0) == '0') {
          result = "0-1 (Checkmate)";
        }else{
          if(resultString.startsWith("1-0"))
            result = "1-0 (Checkmate)";
          else if(resultString.startsWith("1/2"))
            result = "Draw (By agreement)";
        }
      }
      int imax = reader.getMoveCount();
      for(int i = 0; i < imax; ++i){
        PgnReader.MoveEntry entry = reader.getMove(i);
        String comment = entry.getComment();

        MoveRef prevMoveRef = null;
        for(int color = 0; color < 2; ++color){
          int prevIndex = entry.getLink(color);
          String moveText = entry.getText(color);
          // White's move follows the Black cell of its link row and Black's follows the White cell
          // of its link row; a Black move with link -1 uses (-1, BLACK), the start reference.
          MoveRef moveRef = new MoveRef(prevIndex, 
            color == 0 || prevIndex == -1 ? (byte) BLACK : (byte) WHITE);

          // A "..." placeholder in the White slot adds a row whose White cell holds a start
          // position, giving Black's reply a row to fill; in the Black slot it is just skipped.
          if("...".equals(moveText.trim())){
            if(color == 0) prevMoveRef = appendMove(null, moveRef);
            continue;
          }

          Game pos = getPosition(moveRef);
          Game resultingPosition = parseMove(pos, moveText, moveRef);

          if(resultingPosition == null){
            // An illegal move is kept only as text, put in front of the entry's comment; the
            // message is suppressed for the last entry.
            comment = moveText + " " + comment;
            System.out.println(i == imax -1 ? "" :
            "Illegal move after "+
              pos.getMoveNumber() + " " +
              pos.getNotation() + " "+ moveText + 
              (comment == null ? "" : " "+comment));
            continue;
          }

          prevMoveRef = appendMove(resultingPosition, moveRef);
        }            
        // The comment goes to the row of the last move added from this entry; when no move was
        // added it is dropped.
        int prevIndex = prevMoveRef == null ? -1 : prevMoveRef.getRow();

        if(prevIndex >= 0) {
          ((MoveRow)moves.get(prevIndex)).setSan(comment);
        }
      }

      /**Turn on notification - fire data change*/
      setNotifying(true);
    }catch(Exception e){
      e.printStackTrace();
      setNotifying(true);
    }
  }

  /**
   * Parses move text for the side opposite moveRef's side into a resulting Game, or null. Each new
   * file or rank shifts the previous one into the from-hint, so "Nbd7" ends with tcol 'd', trow
   * '7' and fcol 'b'. Q, B, N and R shift the earlier kind into targetPieceKind, the kind looked
   * up on the board, while sourcePieceKind is the kind placed on the target. So "e8=Q" searches
   * pawns and lands a queen, and "Nf3" searches and lands a knight; any other character seen
   * before a piece letter makes the mover a pawn.
   */
  private Game parseMove(Game pos, String move, MoveRef moveRef){
    if(move.length() < 2){
      return null;
   }
    int moveNumber = moveRef.getRow();

    char fcol = ' ', frow = ' ', tcol = ' ', trow = ' ';
    PieceKind targetPieceKind = null, 
      sourcePieceKind = null;
    byte color = getOppositeColor(moveRef.getSide());
    int posiColor = color == WHITE ? 0 : 1;

    String castleMove = "O-O-O";

    //Parser state
    char c;
    int inx = 0;
    bpos:{

      for(; inx < move.length(); ++inx){
        c = move.charAt(inx);

        //a piece letter after another piece kind keeps the former one, e.g. a promoting pawn
        switch(c){
          case 'K': sourcePieceKind = PieceKind.king; break;
          case 'Q': targetPieceKind = sourcePieceKind;
                    sourcePieceKind = PieceKind.queen; break;
          case 'B': targetPieceKind = sourcePieceKind;
                    sourcePieceKind = PieceKind.bishop; break;

          case 'N': targetPieceKind = sourcePieceKind;
                    sourcePieceKind = PieceKind.knight; break;
          case 'R': targetPieceKind = sourcePieceKind;
                    sourcePieceKind = PieceKind.rook; break;
          // '0' or 'O' ends the scan with inx at the castling text; the digit form switches the
          // pattern to "0-0-0".
          case '0': castleMove = "0-0-0"; break bpos;
          case 'O': break bpos;

          case '1': case '2': case '3': case '4': case '5': case '6': 
          case '7': case '8':
            frow = trow; trow = c; break;

          case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
           case 'g': case 'h':
            fcol = tcol; tcol = c; break;
        }

        //pawn
        if(c != ' ' && sourcePieceKind == null) sourcePieceKind = PieceKind.pawn;

      }//for
    }//bpos

    // The full five-character queenside text is tried before the three-character prefix, since the
    // kingside text is a prefix of it. The king goes from file index 4 to 2 or 6 on rank index 0
    // for White and 7 for Black, and only when canCastle accepts that target.
    if(inx < move.length()){
      //castling: the king moves from the e file on its back rank
      int backRank = color == WHITE ? 0 : 7;
      PieceKind.rook.pieceFor(color);
      Piece king = PieceKind.king.pieceFor(color);
      if(move.regionMatches(inx, castleMove, 0, 5)){
        Square to = Square.squareAt(2, backRank);
        if(pos.canCastle(to)){
          return pos.applyMove(new Move(new Occupant(Square.squareAt(4, backRank), king),
            new Occupant(to, king)), move);
        }
      }else if(move.regionMatches(inx, castleMove, 0, 3)){
        Square to = Square.squareAt(6, backRank);
        if(pos.canCastle(to)){
          return pos.applyMove(new Move(new Occupant(Square.squareAt(4, backRank), king),
            new Occupant(to, king)), move);
        }
      }
      return null;
    }

    //only a pawn may change its kind
    if(targetPieceKind != null && targetPieceKind != PieceKind.pawn)return null;

    if(targetPieceKind == null){
      targetPieceKind = sourcePieceKind;
    }
    // Text without both a target file and rank, such as "Q" alone, is rejected.
    if(tcol == ' ' || trow == ' '){
        return null;
    }
    // A pawn with no from-file must come from the target file, so "e4" only matches pawns on the e
    // file, while "exd5" keeps 'e'.
    if(targetPieceKind == PieceKind.pawn && fcol == ' ') fcol = tcol;

    Square to = Square.fromAlgebraic(tcol, trow);

    Piece sourceSprite = sourcePieceKind.pieceFor(color);
    Piece pieceSprite = targetPieceKind.pieceFor(color);
    /**move it is introduced as target*/
    Occupant sledge = new Occupant(to, sourceSprite);
    WeakReference ref = new WeakReference(sledge);
    // The first board piece of the searched kind that fits the hints and can legally reach the
    // target is taken, in the order piecesOf returns them.
    Occupant result = findMatchingMove(pos, sledge,
                         pieceSprite, frow, fcol);

    if(result != null){
      return pos.applyMove(new Move(result, sledge), move);
    }else{
      System.out.println("No move"+ move);
    }

    return null;
  }

  /**
   * Returns the first occupant of targetPiece whose square fits the file and rank hints and whose
   * move onto sledge passes isLegal, or null.
   */
  Occupant findMatchingMove(Game pos, Occupant sledge, Piece targetPiece, 
    char frow, char fcol){

    Occupant oppositeSledge = null;
    PieceKind sledgeKind = sledge.getKind();
    Position bpos = pos.getPosition();

    List pieces = bpos.piecesOf(targetPiece);
    for(int inx = 0; inx < pieces.size(); ++inx){
      Occupant sledge2 = (Occupant)pieces.get(inx);

      if(sledge2.getSquare().isNamed(fcol, frow)){

        Move cmove = new Move(sledge2, sledge);
        WeakReference ref = new WeakReference(cmove);
        if(pos.isLegal(cmove)){
          return sledge2;
        }
      }
    }
    return null;
  }

  public boolean canMoveTo(MoveRef mref, Square square){
    // Delegates to the position's castling-right test for that square.
    return getPosition(mref).hasCastlingRight(square);
  }

  /**
   * Walks back from mref one full move at a time, comparing the position after each earlier move
   * of the same side, and stops at the first board that differs by sameAs or at the start. Three
   * equal positions, mref's own included, set "Draw (Repetition)" and record their move numbers
   * most recent first, e.g. "Duplicate_positions12, 11, 10". More than 50 matching boards set
   * "Draw (50 moves)", checked afterwards and overriding a repetition result; returns true when
   * either sets the result.
   */
  public boolean checkRepetition(MoveRef mref){
    if(mref.getRow() == -1){
      //the game has started from a position that is non-initial,
      //force returning false
      return false;
    }
    boolean newResult = false;

    //the position the model is positioned at
    byte brColor = mref.getSide();
    Game pos = ((MoveRow)moves.get(mref.getRow())).getPosition(brColor);

    //count the preceding moves of the same side with matching pieces
    //and check for duplicate positions
    int counter = 0;
    int duplicates = 0;

    String duplicatePos = "Duplicate_positions";
    int moveIndx = mref.getRow();

    /**Verify repetitions for matching pieces on the board*/
    while(moveIndx != -1){
      MoveRow moveRow = (MoveRow)moves.get(moveIndx);

      Game bpos = moveRow.getPosition(brColor);
      if(pos.getPosition().sameAs(bpos.getPosition())){

        ++counter;

        if(bpos.equals(pos)){
          ++duplicates;

          duplicatePos += (duplicates == 1 ? "" :", ") + bpos.getMoveNumber();

          if(duplicates == 3){
            newResult = true;
            result = "Draw (Repetition)";
            //record the list of the same positions
            this.repetitionInfo = duplicatePos;
            break;
          }
        }
      }else break;

      //step back two half moves to the previous move of the same side
      moveIndx = moveRow.getRowIndex(brColor);
      // The first hop reaches the row of the opposite side's move and the second that move's own
      // parent row; -1 at either hop ends the walk.
      if(moveIndx != -1){
        moveIndx = ((MoveRow)moves.get(moveIndx)).getRowIndex(getOppositeColor(brColor));
      }
    }

    //check 50 moves
    if(counter   > 50){
      newResult = true;
      //50 moves
      result = "Draw (50 moves)";
    }

    return newResult;
  }
  
  public String getRepetitionInfo() {
    return repetitionInfo == null ? "" : repetitionInfo;
  }
  
  /**
   * Stores resultingPosition as the move after prevMoveRef and returns a reference to its cell.
   * After a White move the turn text must be "Black to move", so prevMoveRef must be Black, and
   * the reverse holds for a Black move; a mismatch throws, and a null position skips this test.
   */
  private MoveRef appendMove(Game resultingPosition, MoveRef prevMoveRef){

    int moveCount = moves.size();
    int moveInx = prevMoveRef.getRow();

    String toMoveString = 
      resultingPosition == null ? null : resultingPosition.getTurn();

    byte color = prevMoveRef.getSide();
    if( toMoveString != null && (
      (toMoveString.compareTo("Black to move") == 0 &&
      color != BLACK ) ||
      (toMoveString.compareTo("White to move") == 0 &&
      color != WHITE))){
        throw new IllegalArgumentException("adding node to the wrong column");
    }
    // A White reference means the new move is Black's. If the parent row's black cell still holds
    // the rootBranch marker, the move fills that cell and no row is added. A White reference with
    // a negative row is allowed only while the table is empty.
    if(color == WHITE){
      if(moveInx > -1){
        //test for grandChildcount == 0
        MoveRow moveRow =(MoveRow)moves.get(moveInx);
        if(moveRow.blackBranch == rootBranch) {
          //must not release blackBranch here
          moveRow.setBlackPosition(resultingPosition, moveInx);
          if(notifying) fireTableCellUpdated(moveInx, 2);

          //return a new prevMoveRef
          return new MoveRef(moveInx, (byte) BLACK);
        }
      } else if(moves.size() != 0){
        throw new IllegalArgumentException("subscript is negative while prev move color is WHITE");
      }
    }

    // Otherwise the move opens a new row with its own side filled and the other holding the
    // marker, so a second Black reply to row 3's White move becomes a new row with an empty White
    // cell.
    MoveRow newRow = new MoveRow(getOppositeColor(color),
      resultingPosition,  moveInx);
    if(moves.add(newRow)){

      // The parent's branch for the previous side then lists the new row as a following move.
      int newRowIndx = moves.size()-1;

      // add row row to prev move reference to the next move
      if(moveInx > -1){
        ((MoveRow)moves.get(moveInx)).addRowIndex(color, newRowIndx);
      }

      // With events off during load, rows are only announced by the structure change in
      // setNotifying.
      if(notifying){
        fireTableRowsInserted(newRowIndx, newRowIndx);
      }

      return new MoveRef(newRowIndx, getOppositeColor(color));
    }else{
      throw new RuntimeException("failed to add Move data "+
      resultingPosition.toString() );
    }
  }

  public boolean isCellEditable(int rowInx, int columnInx){
    return columnInx == 3;
  }

  /**
   * Fires only when events go from off to on, telling the table that everything changed.
   */
  private void setNotifying(boolean value){
    if(notifying != value){
      notifying = value;

      if(value == true){
        //notify that the entire table has changed
        fireTableStructureChanged();
      }
    }
  }

  public Object getValueAt(int rowInx, int columnInx){
    if(rowInx < 0)return null;

    switch(columnInx){
      case 3: return getMoveText(rowInx);// comment text

      // The number column uses the White cell's move number and falls back to the Black cell's
      // when that is 0.
      case 0: int moveNumber = getMoveNumber(new MoveRef(rowInx, (byte) WHITE));
              if(moveNumber == 0)
                moveNumber = getMoveNumber(new MoveRef(rowInx, (byte) BLACK));
              return String.valueOf(moveNumber)+'.';//number
      case 1: return getSan(new MoveRef(rowInx, (byte) WHITE));// white san
      case 2: return getSan(new MoveRef(rowInx, (byte) BLACK)); //black san

      // Columns 4 and 5 lie beyond getColumnCount, so the table never asks for them; they give
      // each side's Game to direct callers.
      case 4: return ((MoveRow)moves.get(rowInx)).getPosition((byte) WHITE);
      case 5: return ((MoveRow)moves.get(rowInx)).getPosition((byte) BLACK);
    }
    return null;
  }

  public int getRowCount(){ return moves.size(); }

  public Class getColumnClass( int colindex ){
    return String.class;
  }

  public int getColumnCount(){ return 4; }

  public byte getOppositeColor(byte b){
    return (byte) (b == WHITE ? BLACK : WHITE);
  }

  /**
   * A table row: a White and a Black branch, either of which may be the shared rootBranch marker,
   * which appendMove tests by identity, plus the column 3 text.
   */
  class MoveRow{

    //implements references to both children of
    //the game positions of each move
    private Branch whiteBranch, blackBranch;

    String san;

    //constructor
    public MoveRow(byte sideWithNode, Game resultingPosition, int moveIndx){
      // A null position, as from a "..." placeholder, is replaced by a fresh start position.
      Branch anchorBranch = new Branch(
        resultingPosition == null ? startPosition.restart() : resultingPosition, 
        moveIndx);
      WeakReference ref = new WeakReference(anchorBranch);
         
       if(sideWithNode == BLACK){
         blackBranch = anchorBranch;

         //use the root position to indicate the node only has one child
         whiteBranch = rootBranch;
       }else{
         whiteBranch = anchorBranch;
         blackBranch = rootBranch;
       }
    }
    
    public void setSan(String san){
      this.san = san;
    }

    public String getSan(){return san;}
    /**
     * Replaces the Black marker of a row built for a White move. The new branch names this row as
     * its parent, and the White branch lists this row among its followers, since the reply shares
     * the row.
     */
    public void setBlackPosition(Game moveBranch, int rowIndexToMove){
      blackBranch = new Branch( 
        moveBranch == null ? startPosition.restart() : moveBranch,
        rowIndexToMove);
      WeakReference ref = new WeakReference(blackBranch);
      whiteBranch.addIndex(rowIndexToMove);
    }

    /**
     * Any color other than WHITE or BLACK is ignored.
     */
    public void addRowIndex(byte color, int index){
      if(color == WHITE)whiteBranch.addIndex(index);
      else if(color == BLACK)blackBranch.addIndex(index);
    }

    /**
     * Returns a new array, so changing it does not change the branch.
     */
    public int[] getRowIndices(byte color){
      return color == WHITE ? whiteBranch.toIntArray() : blackBranch.toIntArray();
    }

    public Game getPosition(byte color){
      return color == WHITE ? whiteBranch.getBoardPosition() : blackBranch.getBoardPosition();
    }

    /**
     * The parent row of that side's move; -2 for an empty side, because the marker was built with
     * that row.
     */
    public int getRowIndex(byte color){
      return color == WHITE ? whiteBranch.getRow() : blackBranch.getRow();
    }

  }

  /**
   * One side of a move row: the position after the move, the row of the
   * previous move and the rows of the following moves.
  */
  class Branch{
    private Game position;
    /**
     * Row of the preceding move: -1 before the first row, the row itself for a Black move sharing
     * its parent's row, and -2 for the marker.
     */
    private int row;

    //rows of the following moves
    private List rowIndices = new ArrayList();

    int getRow(){return row;}
    Game getBoardPosition(){return position;}

    /**
     * Duplicates are not filtered.
     */
    void addIndex(int index){
      rowIndices.add(new Integer(index));
    }

    int[] toIntArray(){
      Integer[] array = (Integer[])rowIndices.toArray(new Integer[0]);
      int[] intArray = new int[array.length];
      for(int count = 0; count < array.length; ++count){
        intArray[count] = array[count].intValue();
      }
      return intArray;
    }

    //constructor
    Branch(Game position, int parentRowIndex){
      WeakReference ref = new WeakReference(rowIndices);
      // A null position falls back to startPosition.restart(); rootBranch's initializer also calls
      // startPosition, which is declared above it and so is already set.
      if(position != null) this.position = position;
      else this.position = startPosition.restart();
      this.row = parentRowIndex;
    }
  }
}
