/*
 * Front end for one Go game. The constructor builds a square grid sized from the profile and
 * shares that same array with a new GoEngine and the BoardView, then copies komi and rules into
 * the engine. Moves, passes, scoring and group marking are passed on to the engine. The controller
 * itself keeps the board size and a flag saying whether the previous action was a pass.
 */
package qnext.external.services.games.go.engine;

import qnext.external.services.games.go.board2.BoardMouseHandler;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.common.config.Profile;

public class GoController
{
   private static final boolean DEBUG_ENABLED = false;

   public static final int EMPTY = 0;

   public static final int BLACK = 1;
   public static final int WHITE = 2;

   public static final int BLACK_TERRITORY = 4;
   public static final int WHITE_TERRITORY = 5;
   public static final int NEUTRAL_TERRITORY = 6;

   public static final int BLACK_MARKED = 7;
   public static final int WHITE_MARKED = 8;

   public static final int RESULT_OK = 20;
   public static final int RESULT_KO = 21;
   public static final int RESULT_SUICIDE = 22;
   public static final int RESULT_OCCUPIED = 23;
   public static final int RESULT_INVALID = 24;
   public static final int RESULT_OFF_BOARD = 25;

   private GoEngine engine;
   private BoardView view;
   private int size;
   private boolean dirty = false;

   public int[][] grid;

   public GoController(Profile profile, BoardView view)
   {
      size = profile.getBoardSize();
      grid = new int[size][size];

      engine = new GoEngine(view, grid, profile.getHandicap());
      engine.setKomi(profile.getKomi());
      engine.setRules(profile.getRules());

      view.setBoard(grid);
      this.view = view;
   }

   public int play(int x, int y)
   {
      return playMove(x, y, true);
   }

   public int playMove(int x, int y, boolean drawCursor)
   {
      // Any move attempt, legal or not, breaks a run of passes.
      dirty = false;

      return engine.play(x, y, drawCursor);
   }

   public int getSize()
   {
      return size;
   }

   public void setKomi(double k)
   {
      engine.setKomi(k);
   }

   /**
    * Return the score of this board.
    *
    * @return double array containing the score
    */
   public double[] getScore()
   {
      return engine.getScorePosition();
   }

   public void pass()
   {
      // On a second pass with no move in between, clicking is switched off and the cursor goes to
      // (size, size), one past the last index on each axis.
      if (dirty)
      {
         dirty = false;

         disableScoring();
         view.moveCursor(size, size);
      }
      else
      {
         dirty = true;
      }

      engine.switchTurn();
   }

   public void setViewState(BoardMouseHandler state)
   {
      view.setMouseHandler(state);
   }

   public void enableScoring()
   {
      view.setClickEnabled(true);
   }

   public void disableScoring()
   {
      view.setClickEnabled(false);
   }

   public void reset(Profile profile)
   {
      // Only size is refreshed here; the engine allocates a new grid and gives it to the view, and
      // this class's grid field is not reassigned.
      size = profile.getBoardSize();
      engine.loadProfile(profile);
   }

   public int getCurrentColor()
   {
      // Returns the engine's otherColor. Colors swap after each move or pass, so this is the color
      // that acted last, or BLACK in a new game without handicap stones.
      return engine.getOtherColor();
   }

   public void toggleMark(int x, int y)
   {
      engine.toggleMark(x, y);
   } // end method tM

   public void unmarkAll()
   {
      engine.unmarkAll();
   } // end method uA
} // end class GoController
