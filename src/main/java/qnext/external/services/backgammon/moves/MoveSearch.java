/*
 * Chooses a move for the side passed as false by searching every legal sequence of steps. It
 * copies the live board into a private Board that Position operates on. searchDepth then
 * recursively tries each movable source and each reachable destination, storing the step for each
 * depth in path. When a step leaves the side with no further move, the engine for the current
 * match type scores the position, and the first step of the best-scoring sequence is kept. Shared
 * board and flag state is rebuilt by replaying path from the live board before each alternative,
 * so the replay order matters.
 */
package qnext.external.services.backgammon.moves;

import qnext.external.services.backgammon.BackgammonPanel;
import qnext.external.services.backgammon.board.Board;

public class MoveSearch {
  BackgammonPanel frame;
  Position position;
  Board model;
  byte[][] path;
  public int bestScore;
  String result;
  byte startFrom;
  byte startTo;
  byte bestFrom;
  byte bestTo;
  int depth;

  /**
   * bestScore starts at -10000 so the first evaluated sequence replaces it; path rows are indexed
   * by depth starting at 1.
   */
  public MoveSearch(BackgammonPanel backgammonPanel)
  { bestScore   = -10000;
    result      = "";
    this.bestFrom    =  -1;
    this.bestTo      =  -1;
    this.depth       =  0;
    this.frame       =  backgammonPanel;
    this.path        =  new byte[5][2];
    this.model       =  new Board();
    this.position    =  new Position(model, frame);
  }

  /**
   * Concatenates the two decimal strings, e.g. (3, 12) gives "312".
   */
  public String joinCoords(int first, int second)
  {  return Integer.toString(first, 10) + Integer.toString(second, 10); }

  /**
   * Scans from point 27 downward for the first movable point and returns its lowest-numbered
   * reachable destination, formatted by the panel; returns "" when no point is movable.
   */
  public String findFirstMove()
  { byte from,to;
    result =  "";
    model.copyFrom(this.frame.gameController.board);
    this.position.countMovable(false);
    for( from = 27; from >= 0; --from)
      if(this.position.movable[from])
      { this.position.countPossible(false, from);
        for(to = 0; to < 28; ++to)
          if(this.position.reachable[to])
            return this.frame.formatMove((int)from, (int)to);
      }
    return result;
  }

  public void evaluateMove(byte statFrom,byte statTo)
  { int score;
    // matchType 4 uses the short engine, 5 the long engine, any other value the standard one.
    if(this.frame.gameController.matchType == 4)
      score = this.position.shortEngine.evaluatePosition(this.frame.gameController.gameTypeIndex);
    else if(this.frame.gameController.matchType == 5)
      score = this.position.longEngine.evaluatePosition(this.frame.gameController.gameTypeIndex);
    else
      score = this.position.standardEngine.evaluatePosition(this.frame.gameController.gameTypeIndex);
    // The comparison is strict, so on equal scores the sequence found first is kept.
    if(score > this.bestScore)
    { this.bestScore = score;
      this.bestFrom    =  this.startFrom;
      this.bestTo      =  this.startTo;
    }
  }

  /**
   * Resets the private board from the live board and replays path rows 1 to count; count 0 just
   * resets. The return value also refreshes the movable flags for side false.
   */
  public int applyMoves(int count)
  { int i;
    this.model.copyFrom(this.frame.gameController.board);
    for(i = 1; i <= count; ++i)
      this.position.tryMove(this.path[i][0], this.path[i][1], false);
    return this.position.countMovable(false);
  }

  /**
   * Each call goes one step deeper, returns false on every path, and restores depth before
   * returning. If replaying the earlier steps leaves nothing movable, it backs out without
   * evaluating, so at depth 1 bestFrom stays -1.
   */
  public boolean searchDepth()
  { byte from;
    byte to;
    ++this.depth;
    if( applyMoves(this.depth - 1) == 0)
    { --this.depth;
      return false;
    }

    for(from = 0; from < 28; ++from)
      if(this.position.movable[from] )
      { this.position.countPossible(false, from);
        for(to = 0; to < 28; ++to)
          if(this.position.reachable[to])
          { if(this.depth == 1)
            { this.startFrom    =  from;
              this.startTo      =  to;
            }
            this.path[this.depth][0] =  from;
            this.path[this.depth][1] =  to;
            // tryMove returns true when the side has no further move, so the finished position is
            // scored; otherwise the search continues one level deeper.
            if(this.position.tryMove( from, to, false))
            {  evaluateMove( from, to); }
            else
            {  searchDepth();    }
            // The move and any recursion changed the shared board and flags, so the earlier steps
            // are replayed and movable and reachable are recomputed for this source before the
            // next destination is tried.
            this.applyMoves(this.depth - 1);
            this.position.countMovable(false);
            this.position.countPossible(false, from);
          }
        // Resets the board before the next source point, because countPossible for that point
        // reads the board state.
        applyMoves(this.depth - 1);
      }
    --this.depth;
    return false;
  }

  /**
   * gameTypeIndex 3 takes the first legal move. Otherwise the best state is reset and a full
   * search is run, returning the first step of the best sequence, or "" if none was scored.
   */
  public String findBestMove()
  { if(this.frame.gameController.gameTypeIndex == 3)
      return findFirstMove();
    this.bestScore    =  -10000;
    this.bestFrom     =  -1;
    this.bestTo       =  -1;
    String move = "";
    this.model.copyFrom(this.frame.gameController.board);
    this.depth        =  0;
    this.searchDepth();
    if(this.bestFrom != -1 && this.bestTo != -1)
      return this.frame.formatMove((int)bestFrom, (int)bestTo);
    else
      return "";
  }

  /**
   * Performs the same steps as findBestMove.
   */
  public String findBestMoveCopy()
  { if(this.frame.gameController.gameTypeIndex == 3)
      return findFirstMove();
    this.bestScore    =  -10000;
    this.bestFrom     =  -1;
    this.bestTo       =  -1;
    String move = "";
    this.model.copyFrom(this.frame.gameController.board);
    this.depth        =  0;
    this.searchDepth();
    if(this.bestFrom != -1 && this.bestTo != -1)
      return this.frame.formatMove((int)bestFrom, (int)bestTo);
    else
      return "";
  }

}
