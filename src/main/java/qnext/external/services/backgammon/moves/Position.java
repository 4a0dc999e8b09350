/*
 * Holds move-generation state over a Board and sends every rules query to one of three engines
 * chosen by the controller's matchType: 4 uses the short engine, 5 the long engine, and any other
 * value the standard one. countMovable fills movable with the points that can be moved from, and
 * countPossible fills reachable with the destinations of one source point. Both also add points
 * taken from entries in the board's moveList. tryMove applies one step to the board, updating
 * point counts, owners and per-point moveMarks, and returns true when the side has no further
 * move. The engines receive this instance and work through its shared arrays.
 */
package qnext.external.services.backgammon.moves;

import qnext.external.services.backgammon.BackgammonPanel;
import qnext.external.services.backgammon.board.Board;

public class Position
{
  Board model;
  /**
   * Indexed by point 0 to 27.
   */
  public boolean[] movable;
  /**
   * Filled for one source by countPossible; marked is set alongside it by countIncoming.
   */
  public boolean[] reachable;
  public boolean[] marked;
  public byte[] dice;
  public String[] labels;
  public MoveFinder standardEngine;   //mainGame
  public MoveGenerator shortEngine; //shortenedGame
  public HomeGameMoveGenerator longEngine; //longGame
  public boolean autoMove;
  public boolean sameSide;
  BackgammonPanel frame;

  /**
   * The engines are created after the arrays and labels, so each receives a fully initialised
   * Position.
   */
  public Position(Board board, BackgammonPanel backgammonPanel)
  { this.standardEngine =  null;
    this.shortEngine     =  null;
    this.longEngine      =  null;
    this.autoMove        =  true;
    this.sameSide        =  true;
    this.model         =  board;
    this.frame         =  backgammonPanel;
    this.movable       =  new boolean[28];
    this.reachable     =  new boolean[28];
    this.marked        =  new boolean[28];
    this.dice          =  new byte[4] ;
    this.labels        =  new String[4];

    for(byte i = 0; i < 4; ++i)
      this.labels[i] = "";

    this.standardEngine = new MoveFinder(this);
    this.shortEngine    = new MoveGenerator(this);
    this.longEngine     = new HomeGameMoveGenerator(this, this.frame);
  }

  /**
   * Validates move text with the engine for the current matchType; the other dispatch methods
   * below follow the same three-way choice.
   */
  public boolean isValidMove(String move, boolean side) {
    if(this.frame.gameController.matchType == 4) {
      return this.shortEngine.applyMoveText(move, side);
    } else if(this.frame.gameController.matchType == 5) {
      return this.longEngine.parseMove(move, side);
    } else {
      return this.standardEngine.parseAndCheckMove(move, side);
    }
  }

  /**
   * True when point 27 or point 25 holds more than one checker; e.g. point 27 with count 2 gives
   * true, and any other point gives false.
   */
  public boolean isBarStacked(byte point) {
    if((point == 27) && model.points[27].count > 1) {
      return true;
    } else return (point == 25) && model.points[25].count > 1;
  }

  public int countPointMoves(byte point) {
    if(this.frame.gameController.matchType== 4){
        return this.shortEngine.countForwardMovesFrom(point);
    } else if(this.frame.gameController.matchType== 5) {
        return this.longEngine.countDestinations(point);
    } else {
        return this.standardEngine.countDestinations(point);
    }
}

  public int countFromPoint(byte point) {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.countBackwardMovesFrom(point);
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.countDestinationsOpponent(point);
    } else {
        return this.standardEngine.countFromBar(point);
    }
}

  /**
   * clearMarks runs first, so reachable reflects this source alone. Side true uses countPointMoves
   * and false uses countFromPoint. moveList destinations are added unless the opponent is the PC
   * and side is false; e.g. against the PC with side false and 2 engine destinations, the result
   * is 2.
   */
  public int countPossible(boolean side, byte point) {
    clearMarks();
    int  count;
    if(side) {
        count = this.countPointMoves(point);
    } else {
        count = this.countFromPoint(point);
    }

    if(this.frame.gameController.isPcOpponent && !side) {
        return count;
    } else {
        return count + this.countIncoming(point);
    }
  }

  /**
   * Resets reachable and marked but leaves movable untouched.
   */
  public void clearMarks() {
    for(byte i = 0; i < 28; ++i)
    { this.reachable[i] = false;
      this.marked[i] =  false;
    }
  }

  public boolean hasAnyMove(boolean side) {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.isRaceOrdered(side);
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.hasBackCheckers(side);
    } else {
        return this.standardEngine.hasCheckersBack(side);
    }
}

  public void clearMovable() {
    for(byte i = 0; i < 28; ++i)
      this.movable[i] = false ;
  }

  public boolean isLegalStep(byte from, byte to, boolean side) {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.isForwardMove(from, to, side);
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.isDirectionAllowed(from, to, side);
    } else {
        return this.standardEngine.isReverseMove(from, to, side);
    }
}

  public boolean canBearOff(boolean side) {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.allInHome(side);
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.allHome(side);
    } else {
        return this.standardEngine.allCheckersHome(side);
    }
}

  public int getBarCount() {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.countForwardMoves();
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.markMoves();
    } else {
        return this.standardEngine.countForwardMoves();
    }
}

  public int getHomeCount() {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.countBackwardMoves();
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.markMovesOpponent();
    } else {
        return this.standardEngine.countBackwardMoves();
    }
}

  /**
   * movable is cleared before the rollPending check, so while a roll is pending no point is
   * flagged and 0 is returned. As in countPossible, moveList entries are added unless the opponent
   * is the PC and side is false.
   */
  public int countMovable(boolean side) {
    this.clearMovable();
    if (this.frame.gameController.rollPending)
       return 0;

    int  count;
    if(side) {
        count = this.getBarCount();
    } else {
        count = this.getHomeCount();
    }

    if(this.frame.gameController.isPcOpponent && !side) {
        return count;
    } else {
        return count + this.countReachable();
    }
}

  /**
   * Side true zeroes moveMarks on owner-1 points, and side false on owner-0 points. The source
   * mark is then decremented and the destination mark incremented, each clamped at 0; e.g. source
   * 0 becomes -1 and then 0, and destination 0 becomes 1.
   */
  public void moveChecker(byte from, byte to, boolean side, boolean legal) {
    if(side) {
        this.markOwnChecks(false);
    } else {
        this.markOwnChecks(true);
    }

    this.model.points[from].moveMarks = (byte)(this.model.points[from].moveMarks - 1);
    this.model.points[to].moveMarks = (byte)(this.model.points[to].moveMarks + 1);
    if(this.model.points[from].moveMarks < 0) {
        this.model.points[from].moveMarks = 0;
    }

    if(this.model.points[to].moveMarks < 0) {
        this.model.points[to].moveMarks = 0;
    }

  }

  /**
   * Side true hits an occupied owner-1 point by emptying it, adding one to point 27 and giving 27
   * owner 1. Side false does the same to an owner-0 point using point 25 with owner 0. It returns
   * false when there is nothing to hit.
   */
  public boolean sendToBar(byte point, boolean side) {
    if(side) {
        if((this.model.points[point].owner == 1) && (this.model.points[point].count > 0)) {
            this.model.points[point].count = 0;
            this.model.points[point].owner = -1;
            Board board = this.model;
            board.points[27].count+=1;
            this.model.points[27].owner = 1;
            return true;
        }
    } else if((this.model.points[point].owner == 0) && (this.model.points[point].count > 0)) {
        this.model.points[point].count = 0;
        this.model.points[point].owner = -1;
        Board board = this.model;
        board.points[25].count+=1;
        this.model.points[25].owner = 0;
        return true;
    }

    return false;
  }

  /**
   * A count that reaches zero sets owner -1; otherwise side true sets owner 0 and side false owner
   * 1, the opposite of the owner that sendToBar hits.
   */
  public void updatePoint(byte point, byte delta, boolean side) {
    this.model.points[point].count+=delta;
    if(this.model.points[point].count == 0) {
        this.model.points[point].owner = -1;
    } else if(side) {
        this.model.points[point].owner = 0;
    } else {
        this.model.points[point].owner = 1;
    }

  }

  public boolean canPlayDie() {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.hasLegalMove();
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.hasHomeMove();
    } else {
        return this.standardEngine.canEnterHome();
    }
}

  public boolean canMoveLater() {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.hasLegalMoveBackward();
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.hasOpponentMove();
    } else {
        return this.standardEngine.canEnterOpponentHome();
    }
  }

  public boolean canMoveWith(boolean side) {
    if(side) {
        return this.canPlayDie();
    } else {
        return this.canMoveLater();
    }
  }

  /**
   * blackSide true zeroes moveMarks on every owner-0 point, and false on every owner-1 point.
   */
  public void markOwnChecks(boolean blackSide) {
    if(blackSide) {
        for(byte i = 0; i < 28; ++i)
            if(this.model.points[i].owner == 0) {
                this.model.points[i].moveMarks = 0;
            }
    } else {
        for(byte j = 0; j < 28; ++j) {
            if(this.model.points[j].owner == 1) {
                this.model.points[j].moveMarks = (byte)0;
            }
        }
    }

  }

  /**
   * The hit check runs before the counts are updated, while the destination still shows the
   * opponent as owner; it is skipped for match types 4 and 5. After updating, both checker totals
   * are compared with 3 for matchType 3 or 15 otherwise. A mismatch is printed to stderr, but the
   * move still goes ahead. The board then records the step with its hit flag.
   */
  public boolean tryMove(byte from, byte to, boolean side) {
    boolean legal = isLegalStep(from, to, side);
    moveChecker(from, to, side, legal);
    boolean hit = false;
    if(this.frame.gameController.matchType != 4 && this.frame.gameController.matchType != 5) {
        hit = this.sendToBar(to, side);
    }

    this.updatePoint(from, (byte)-1, side);
    this.updatePoint(to, (byte)1, side);
    byte ownCount = this.model.countCheckers(true);
    byte otherCount = this.model.countCheckers(false);
    if((this.frame.gameController.matchType == 3 && (ownCount != 3 || otherCount != 3)) || (this.frame.gameController.matchType != 3 && (ownCount != 15 || otherCount != 15))) {
        String counts = Integer.toString(ownCount) + ":" + Integer.toString(otherCount);
        System.err.println(counts + " Stones number Error:");
    }

    this.model.applyMove(from, to, side, hit, frame);
    return !this.canMoveWith(side);
  }

  /**
   * Returns 0 when the point has no moveMarks. Otherwise it scans the four moveList slots for
   * entries whose hit flag is set, whose points value is above 0 and whose destination is this
   * point. Sources 25 and 27 are excluded, and for matchType 5 also 24 and 26. Each matching
   * source is flagged in reachable and marked; e.g. a slot 8→5 with point 5 marked gives
   * reachable[8] and returns 1.
   */
  public byte countIncoming(byte point) {
    byte found = 0;
    if(this.model.points[point].moveMarks <= 0) {
        return 0;
    } else {
        for(byte i = 0; i < 4; ++i) {
            if(this.model.moveList.hit[i] && (this.model.moveList.points[i] > 0) && (this.model.moveList.pairs[i][1] == point) && (this.model.moveList.pairs[i][0] != 27) && (this.model.moveList.pairs[i][0] != 25) && ((this.frame.gameController.matchType != 5) || (this.model.moveList.pairs[i][0] != 24) && (this.model.moveList.pairs[i][0] != 26))) {
                this.reachable[this.model.moveList.pairs[i][0]] = true;
                this.marked[this.model.moveList.pairs[i][0]] = true;
                ++found;
            }
        }

        return found;
    }
  }

  /**
   * For each moveList slot with hit set, points above 0 and a source other than 25 or 27, flags
   * that slot's destination as movable.
   */
  public byte countReachable() {
    byte found = 0;

    for(byte i = 0; i < 4; ++i) {
        if(this.model.moveList.hit[i] && (this.model.moveList.points[i] > 0) && (this.model.moveList.pairs[i][0] != 27) && (this.model.moveList.pairs[i][0] != 25)) {
            this.movable[this.model.moveList.pairs[i][1]] = true;
            ++found;
        }
    }

    return found;
  }

  /**
   * The id is passed unchanged to the engine for the current matchType.
   */
  public boolean canPlay(int _id) {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.isCubeAffordable(_id);
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.isWithinLimit(_id);
    } else {
        return this.standardEngine.isWithinLimit(_id);
    }
  }

  public boolean canBearOffNext(){
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.isRedoubleWanted();
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.isWinning();
    } else {
        return this.standardEngine.isWinning();
    }
  }

  public boolean decide(){
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.isDoubleOffered();
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.isAcceptable();
    } else {
        return this.standardEngine.isMoveAcceptable();
    }
  }

  /**
   * Returns the engine's total for the given side; the long engine's method for this is
   * pipCountFor.
   */
  public int countAllMoves(boolean blackSide) {
    if(this.frame.gameController.matchType == 4){
        return this.shortEngine.computeRaceCount(blackSide);
    } else if(this.frame.gameController.matchType == 5) {
        return this.longEngine.pipCountFor(blackSide);
    } else {
        return this.standardEngine.pipTotal(blackSide);
    }
  }

}
