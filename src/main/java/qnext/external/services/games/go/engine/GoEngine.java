/*
 * Rule engine for a Go board held as grid[y][x] of the color codes from GoController. play asks
 * tryMove to judge a point: off-board and filled points are refused, then each of the four
 * neighbours is walked by the recursive hasNoLiberties. That walk gathers the mover's stones in
 * currentGroup and opponent stones in libertyCandidates, and opponent groups left with no liberty
 * become removedStones, from which ko and suicide are judged. A legal move is written, its
 * captures are cleared and counted into the score offsets, and the turn passes by swapping
 * currentColor and otherColor. Handicap placement, scoring through ScoreCalculator and flood-fill
 * marking of groups all work on the same shared grid and refresh the view.
 */
package qnext.external.services.games.go.engine;

import static qnext.external.services.games.go.engine.GoController.*;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import qnext.external.services.games.go.model.BoardPoint;
import qnext.external.services.games.go.client.model.handicap.HandicapLayout;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.common.config.Profile;

class GoEngine
{
   private static final boolean DEBUG = false;

   private int boardSize = 9; // default size 9
   public int grid[][];
   /**
    * The color to move next, with 2 being WHITE and 1 being BLACK. loadProfile restores this pair,
    * and placeHandicap swaps it when it places stones.
    */
   private int currentColor = 2;
   private int otherColor = 1;

   private double komi = 0f;

   /**
    * Scratch lists for one tryMove call. Through containsPoint, currentGroup and libertyCandidates
    * also serve as the sets of stones already walked, so they must be empty when a new call
    * starts.
    */
   private LinkedList currentGroup;
   private LinkedList libertyCandidates;
   /**
    * Opponent stones the tried move would capture. The list is cleared at the start of tryMove,
    * and play reads it afterwards to erase and count them.
    */
   private LinkedList removedStones;
   /**
    * Point of the single stone taken by the last move that got past the occupancy checks, or null.
    * Retaking there with a one-stone capture gives RESULT_KO.
    */
   private BoardPoint koPoint;
   /**
    * Capture counts that rules 2 adds to: offsetX for WHITE and offsetY for BLACK.
    * getScorePosition sums them into the score.
    */
   private int offsetX, offsetY;
   private int originX, originY;
   /**
    * The point being tried, which isEmptyAndNotKo treats as filled. Between calls both are set to
    * boardSize, an index off the board, so no point is excluded.
    */
   private int lastX, lastY;

   private ScoreCalculator territory; // used to compute scoring

   private int handicap; // number of handicap stones
   private int handicapPoints[][]; // handicap stone positions
   private int rules;

   private BoardView view;


   public GoEngine(BoardView view, int[][] newGrid, int handicap)
   {
      boardSize = newGrid.length;
      this.handicap = handicap;
      this.view = view;
      grid = newGrid;
      // boardSize must already be set here, because placeHandicap asks HandicapLayout for the
      // points of that board size.
      placeHandicap(handicap);
      currentGroup = new LinkedList();
      libertyCandidates = new LinkedList();
      removedStones = new LinkedList();

      lastX = boardSize;
      lastY = boardSize;
   }

   /**
    * Replace the board grid.
    */
   public void setBoard(int[][] newGrid)
   {
      // setBoardSize also moves lastX and lastY to the new off-board value.
      grid = newGrid;
      setBoardSize(grid.length);
   }

   /**
    * @return the score offsets
    */
   public int[] getOffset()
   {
      // Sums the capture offsets with originX and originY; loadProfile zeroes all four.
      return new int[] {((offsetX + originX)), ((offsetY + originY))};
   }

   /**
    * Stub
    */
   public int getCell(int x, int y)
   {
      return 0;
   }

   private void placeHandicap(int h)
   {
      // The layout is looked up before the count check, so handicapPoints matches boardSize after
      // every call, even when no stones are placed.
      handicapPoints = HandicapLayout.getHandicapPoints(boardSize);

      // Counts of zero, one, a negative number or more than nine place nothing and leave the turn
      // unchanged.
      if ((h <= 0) || (h > 9) || (h == 1))
      {
         return;
      }

      // Odd counts above 3 leave their last stone to the last layout point below.
      int loopCount = (((h % 2) == 1) && (h != 3)) ? (h - 1) : h;

      // Each layout entry is {x, y}, so index 1 selects the row.
      for (int i = 0; i < loopCount; i++)
      {
         grid[handicapPoints[i][1]][handicapPoints[i][0]] = WHITE;
      }

      // For 3 stones, point 2 is written again. Other odd counts also fill the last layout point,
      // e.g. 5 stones fill points 0 to 3 plus the last one.
      if (h == 3)
      {
         grid[handicapPoints[2][1]][handicapPoints[2][0]] = WHITE;
      }
      else if ((h % 2) == 1)
      {
         grid[handicapPoints[handicapPoints.length - 1][1]]
            [handicapPoints[handicapPoints.length - 1][0]] = WHITE;
      }

      // hand the turn to the other color
      swapColors();

      view.refresh();
   }

   /**
    * Judges a move for currentColor at (x, y) without writing the grid. Each side sets its OK flag
    * when it gives the new stone no liberty: it is off the board, an opponent stone, or a friendly
    * group with no other liberty. Its move flag is set when it is an opponent group left with no
    * liberty at all.
    */
   private int tryMove(int x, int y)
   {
      boolean leftOK = false, upOK = false, rightOK = false, downOK = false;
      boolean moveLeft = false, moveUp = false, moveRight = false, moveDown = false;

      // Index where the current side's entries begin in libertyCandidates, so a side that captures
      // nothing can drop only its own entries.
      int start = 0;

      if (!isOnBoard(x, y))
      {
         return RESULT_OFF_BOARD;
      }

      // Any non-zero cell, including marked or territory codes, counts as filled. lastX and lastY
      // are off the board whenever play calls this, so the check refuses only filled points.
      if (!isEmptyAndNotKo(x, y))
      {
         return RESULT_OCCUPIED;
      }

      // From here on (x, y) reads as filled, so a neighbouring group cannot count the new stone's
      // own point as its liberty.
      lastX = x;
      lastY = y;
      removedStones.clear();

      // left

      if (isOnBoard(x - 1, y))
      {
         // An empty neighbour is a liberty for the new stone, so this side neither blocks the
         // stone nor captures anything.
         if (isEmptyAndNotKo((x - 1), y))
         {
            moveLeft = leftOK = false;
         }
         else if (grid[y][x - 1] == currentColor) // same color
         {
            // leftOK becomes true only when the friendly group has no liberty besides (x, y), so
            // the new stone gains none through it.
            if (!containsPoint((x - 1), y, currentColor))
            {
               leftOK = hasNoLiberties((x - 1), y, currentColor);
            }
            else
            {
               leftOK = true;
            }
         }
         else // different
         {
            // Any value other than currentColor lands here, marked stones included; hasNoLiberties
            // reports those as having a liberty, so they are never captured. The side counts as
            // blocking whether or not the group is taken.
            if (!containsPoint((x - 1), y, getOtherColor())) // opposite color
            {
               moveLeft = hasNoLiberties((x - 1), y, otherColor);
            }
            else
            {
               moveLeft = false;
            }

            leftOK = true;
         }
      }
      else // x-1 point is off the board
      {
         leftOK = true;
      }

      // move any liberty candidates into removedStones
      if (moveLeft)
      {
         for (int i = start; i < libertyCandidates.size(); i++)
         {
            removedStones.add(libertyCandidates.get(i));
         } // end for
      }
      else // stones are not murdered
      {
         // Left is the first side walked, so clearing the whole list drops only this side's
         // entries.
         libertyCandidates.clear(); // null out candidates
      } // end if-else

      // Later sides start after this index, so their own additions can be told apart from stones
      // already slated for removal.
      if (!libertyCandidates.isEmpty()) // begin where the next loop should start
      {
         start = libertyCandidates.size();
      }

      // up

      if (isOnBoard(x, y + 1))
      {
         if (isEmptyAndNotKo(x, y + 1))
         {
            moveUp = upOK = false;
         }
         else
         {
            if (grid[y + 1][x] == currentColor) // same color
            {
               // A stone already in currentGroup belongs to a group walked from an earlier side,
               // so it is not walked twice and the side simply counts as blocking.
               if (!containsPoint(x, (y + 1), currentColor))
               {
                  upOK = hasNoLiberties(x, (y + 1), currentColor);
               }
               else
               {
                  upOK = true;
               }
            }
            else // different color
            {
               // An opponent stone already in libertyCandidates belongs to a group captured from
               // an earlier side. moveUp therefore stays false, and those stones are not added to
               // removedStones twice.
               if (!containsPoint(x, (y + 1), getOtherColor()))
               {
                  moveUp = hasNoLiberties(x, (y + 1), otherColor);
               }
               else
               {
                  moveUp = false;
               }

               upOK = true;
            }
         }
      }
      else // x,y+1 point is off the board
      {
         upOK = true;
      }

      // move any liberty candidates into removedStones
      try
      {
         if (moveUp)
         {
            for (int i = start; i < libertyCandidates.size(); i++)
            {
               removedStones.add(libertyCandidates.get(i));
            } // end for
         }
         else // stones are not murdered
         {
            // Drops only the entries added by the up walk and keeps any group already captured
            // from the left.
            while (libertyCandidates.size() > start)
            {
               libertyCandidates.removeLast();
            }
         } // end if-else
      }
      catch (NoSuchElementException e)
      {
         libertyCandidates.clear();
      }

      if (!libertyCandidates.isEmpty()) // begin where the next loop should start
      {
         start = libertyCandidates.size();
      }
      else
      {
         start = 0;
      }

      // right

      if (isOnBoard(x + 1, y))
      {
         if (isEmptyAndNotKo((x + 1), y))
         {
            moveRight = rightOK = false;
         }
         else
         {
            if (grid[y][x + 1] == currentColor) // same color
            {
               if (!containsPoint((x + 1), y, currentColor))
               {
                  rightOK = hasNoLiberties((x + 1), y, currentColor);
               }
               else
               {
                  rightOK = true;
               }
            }
            else // different color
            {
               if (!containsPoint((x + 1), y, getOtherColor()))
               {
                  moveRight = hasNoLiberties((x + 1), y, otherColor);
               }
               else
               {
                  moveRight = false;
               }

               rightOK = true;
            }
         }
      }
      else // x+1 point is off the board
      {
         rightOK = true;
      }

      // move any liberty candidates into removedStones
      try
      {
         if (moveRight)
         {
            for (int i = start; i < libertyCandidates.size(); i++)
            {
               removedStones.add(libertyCandidates.get(i));
            } // end for
         }
         else // stones are not murdered
         {
            while (libertyCandidates.size() > start)
            {
               libertyCandidates.removeLast();
            }
         } // end if-else
      }
      catch (NoSuchElementException e)
      {
         libertyCandidates.clear();
      }

      if (!libertyCandidates.isEmpty()) // begin where the next loop should start
      {
         start = libertyCandidates.size();
      }
      else
      {
         start = 0;
      }

      // down

      if (isOnBoard(x, (y - 1)))
      {
         if (isEmptyAndNotKo(x, (y - 1)))
         {
            moveDown = downOK = false;
         }
         else
         {
            if (grid[y - 1][x] == currentColor) // same color
            {
               if (!containsPoint(x, (y - 1), currentColor))
               {
                  downOK = hasNoLiberties(x, (y - 1), currentColor);
               }
               else
               {
                  downOK = true;
               }
            }
            else // different color
            {
               if (!containsPoint(x, (y - 1), getOtherColor()))
               {
                  moveDown = hasNoLiberties(x, (y - 1), otherColor);
               }
               else
               {
                  moveDown = false;
               }

               downOK = true;
            }
         }
      }
      else // x,y-1 point is off the board
      {
         downOK = true;
      }

      // move any liberty candidates into removedStones
      try
      {
         if (moveDown)
         {
            for (int i = start; i < libertyCandidates.size(); i++)
            {
               removedStones.add(libertyCandidates.get(i));
            } // end for
         }
         else // stones are not murdered
         {
            // Down is the last side, so a failed walk can clear the whole list; captured stones
            // have already been copied into removedStones.
            libertyCandidates.clear();
         } // end if-else
      }
      catch (NoSuchElementException e)
      {
         libertyCandidates.clear();
      }

      // check ko rule

      int algo = 0;
      int size = removedStones.size();

      if (koPoint != null)
      {
         // The retake is refused only when it captures exactly one stone, so a larger capture at
         // the ko point stays legal. Example: BLACK plays (4,4) and takes one WHITE stone at
         // (3,4), so koPoint becomes (3,4). If WHITE then plays (3,4) and takes only (4,4), the
         // result is RESULT_KO.
         if ((koPoint.getX() == x) && (koPoint.getY() == y) && (size == 1))
         {
            currentGroup.clear();
            libertyCandidates.clear();
            return RESULT_KO;
         }
         else // clear koPoint
         {
            // Any other move that gets this far ends the ko, including one later judged suicide. A
            // pass only swaps colors and leaves koPoint in place.
            koPoint = null;
         } // end if-else
      }

      if (koPoint == null) // ko not in effect
      {
         // A single capture makes the captured stone's point the ko point for the opponent's
         // reply.
         if (size == 1)
         {
            koPoint = new BoardPoint();
            int x1 = ((BoardPoint) removedStones.getFirst()).getX();
            int y1 = ((BoardPoint) removedStones.getFirst()).getY();
            koPoint.setX(x1);
            koPoint.setY(y1);
         } // end if
      } // end if-else

      // Both lists are emptied here because containsPoint would treat their leftovers as already
      // walked in the next call.
      currentGroup.clear();
      libertyCandidates.clear();

      // Suicide means every side blocks and nothing is captured; a move that captures is legal
      // even with no liberty of its own.
      if (leftOK && !moveLeft && rightOK && !moveRight && upOK && !moveUp && downOK
         && !moveDown)
      {
         return RESULT_SUICIDE;
      }

      return RESULT_OK;
   }

   /**
    * True for an empty cell other than the point being tried. When lastX and lastY are off the
    * board, it is a plain emptiness test.
    */
   private boolean isEmptyAndNotKo(int x, int y)
   {
      return (grid[y][x] == 0) && ((x != lastX) || (y != lastY));
   }

   private boolean isOnBoard(int x, int y)
   {
      // Width is read from the first row, so the grid needs at least one row.
      return (x >= 0) && (x < grid[0].length) && (y >= 0) && (y < grid.length);
   }

   /**
    * Depth-first walk of the group holding (x, y). It returns false as soon as it finds an empty
    * neighbour other than the point being tried. Visited stones go into currentGroup when they are
    * currentColor and into libertyCandidates when they are otherColor, and the containsPoint check
    * stops a stone from being walked again. After an early false the lists hold a partial group,
    * which tryMove discards.
    */
   private boolean hasNoLiberties(int x, int y, int color)
   {
      boolean l = true, u = true, r = true, d = true;

      if (grid[y][x] == currentColor) // stone of the current color
      {
         addToCurrentGroup(x, y);
      }
      else if (grid[y][x] == getOtherColor()) // opponent stone
      {
         addToLiberties(x, y);
      }
      else // empty or marked point
      {
         // Empty, marked and territory cells form no group to capture, so they report a liberty.
         return false;
      }

      // left, up, right, down, respectively

      if (isOnBoard((x - 1), y))
      {
         if (isEmptyAndNotKo((x - 1), y))
         {
            return false;
         }
         else
         {
            // Neighbours of another color neither give a liberty nor join the group; only
            // unvisited stones of the same color are walked.
            if ((grid[y][x - 1] == color) && !containsPoint((x - 1), y, color))
            {
               l = hasNoLiberties((x - 1), y, color);

               if (!l)
               {
                  return false;
               }
            }
         }
      }

      if (isOnBoard((x), (y + 1)))
      {
         if (isEmptyAndNotKo((x), (y + 1)))
         {
            return false;
         }
         else
         {
            if ((grid[y + 1][x] == color) && !containsPoint((x), (y + 1), color))
            {
               u = hasNoLiberties((x), (y + 1), color);

               if (!u)
               {
                  return false;
               }
            }
         }
      }

      if (isOnBoard((x + 1), y))
      {
         if (isEmptyAndNotKo((x + 1), y))
         {
            return false;
         }
         else
         {
            if ((grid[y][x + 1] == color) && !containsPoint((x + 1), y, color))
            {
               r = hasNoLiberties((x + 1), y, color);

               if (!r)
               {
                  return false;
               }
            }
         }
      }

      if (isOnBoard((x), (y - 1)))
      {
         if (isEmptyAndNotKo((x), (y - 1)))
         {
            return false;
         }
         else
         {
            if ((grid[y - 1][x] == color) && !containsPoint((x), (y - 1), color))
            {
               d = hasNoLiberties((x), (y - 1), color);

               if (!d)
               {
                  return false;
               }
            }
         }
      }

      return (l && u && r && d);
   }

   private void addToCurrentGroup(int x, int y)
   {
      currentGroup.add(new BoardPoint(x, y));
   }

   /**
    * Records an opponent stone of the group under test. tryMove copies these into removedStones
    * once the whole group proves to have no liberty.
    */
   private void addToLiberties(int x, int y)
   {
      BoardPoint stone = new BoardPoint(x, y);

      if (!libertyCandidates.contains(stone))
      {
         libertyCandidates.add(stone);
      }
   }

   /**
    * Searches currentGroup for currentColor and libertyCandidates for any other color, comparing
    * coordinates entry by entry, so each lookup takes time linear in the list size.
    */
   private boolean containsPoint(int x, int y, int color)
   {
      LinkedList list;

      if (color == currentColor)
      {
         list = currentGroup;
      }
      else
      {
         list = libertyCandidates;
      }

      for (int i = 0; i < list.size(); i++)
      {
         if ((((BoardPoint) list.get(i)).getX() == x)
            && (((BoardPoint) list.get(i)).getY() == y))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Only RESULT_OK changes the board, score and turn. Every result still resets lastX and lastY
    * to boardSize.
    */
   public int play(int x, int y, boolean drawCursor)
   {
      int result = tryMove(x, y);

      if (RESULT_OK == result)
      {
         grid[y][x] = currentColor;

         // removedStones still holds this move's captures, and its size is the capture count
         // passed to updateScore.
         removeStones(removedStones);
         updateScore(removedStones.size());
         swapColors();

         if (drawCursor)
         {
            // The status shows the capture offsets, which stay zero under rules 1.
            this.view.showStatus(offsetX, offsetY);
            this.view.moveCursor(x, y);
         }
      }

      lastX = boardSize;
      lastY = boardSize;

      return result;
   }

   private void removeStones(LinkedList remove)
   {
      for (int i = 0; i < remove.size(); i++)
      {
         final BoardPoint point = ((BoardPoint) remove.get(i));
         grid[point.getY()][point.getX()] = EMPTY;
      }
   }

   /**
    * Rules 2 (Japanese) adds captures, WHITE's to offsetX and BLACK's to offsetY. Rules 1
    * (Chinese, where only the board counts) zeroes both on every move. Other values change nothing. It runs before swapColors, so currentColor is the
    * capturing player.
    */
   private void updateScore(int murdered)
   {
      switch (rules)
      {
      case 2:
         if (currentColor == WHITE)
         {
            offsetX += murdered;
         }
         else if (currentColor == BLACK)
         {
            offsetY += murdered;
         }

         break;
      case 1:
         offsetX = 0;
         offsetY = 0;

         break;
      default:
         break;
      } // end switch
   }

   public void switchTurn()
   {
      swapColors();
   }

   public int getCurrentColor()
   {
      return currentColor;
   }

   public int getOtherColor()
   {
      return otherColor;
   }

   private void swapColors()
   {
      int swap = currentColor;
      currentColor = otherColor;
      otherColor = swap;
   }

   public double getKomi()
   {
      return komi;
   }

   public void setKomi(double k)
   {
      komi = k;
   }

   /**
    * Compute and return the score of the board.
    *
    * @return the score pair
    */
   public double[] getScorePosition()
   {
      // A new ScoreCalculator is built from the grid on every call, so it sees the board as it
      // stands now.
      territory = new ScoreCalculator(grid, rules);

      final int basePosition[] = territory.getBaseOffset();

      int shiftX = territory.getShiftX();
      int shiftY = territory.getShiftY();

      basePosition[0] += shiftX;
      basePosition[1] += shiftY;

      basePosition[0] += offsetX;
      basePosition[1] += offsetY;

      // Komi goes into the second entry only. Example: base offsets 30 and 25, shifts 0, capture
      // offsets 2 and 3 and komi 6.5 give {32, 34.5}.
      final double score[] = {basePosition[0], basePosition[1] + komi};

      // The first entry is cast to int for the status display.
      this.view.showStatus((int) score[0], score[1]);
      this.view.refresh();

      return score;
   }

   public void printBoard()
   {
      for (int i = 0; i < grid.length; i++)
      {
         for (int j = 0; j < grid[i].length; j++)
         {
            System.out.print(grid[i][j]);
         }

         System.out.println();
      }
   }

   /**
    * Recursive four-way flood fill that turns the connected cells equal to fill into to. It ends
    * because each changed cell no longer matches fill, which needs fill and to to differ.
    * Recursion depth can reach the number of cells in the region.
    */
   private void fillRegion(int x, int y, int fill, int to)
   {
      if (!isOnBoard(x, y))
      {
         return;
      }

      if (grid[y][x] != fill)
      {
         return;
      }

      grid[y][x] = to;

      fillRegion(x - 1, y, fill, to);
      fillRegion(x, y + 1, fill, to);
      fillRegion(x + 1, y, fill, to);
      fillRegion(x, y - 1, fill, to);
   }

   public void toggleMark(int x, int y)
   {
      // Clicking any stone flips its whole connected group of the same value between plain and
      // marked. Empty and territory cells return without a refresh.
      switch (grid[y][x])
      {
      case BLACK:
         fillRegion(x, y, BLACK, BLACK_MARKED);

         break;
      case BLACK_MARKED:
         fillRegion(x, y, BLACK_MARKED, BLACK);

         break;
      case WHITE:
         fillRegion(x, y, WHITE, WHITE_MARKED);

         break;
      case WHITE_MARKED:
         fillRegion(x, y, WHITE_MARKED, WHITE);

         break;
      default:
         return; // no refresh necessary
      } // end switch

      this.view.refresh();
   } // end method tM

   public void unmarkAll()
   {
      for (int i = 0; i < grid.length; i++)
      {
         // The inner bound is also grid.length, which relies on the square grid built by
         // loadProfile and the controller.
         for (int j = 0; j < grid.length; j++)
         {
            switch (grid[i][j])
            {
            case BLACK_MARKED:
               grid[i][j] = BLACK;

               break;
            case WHITE_MARKED:
               grid[i][j] = WHITE;

               break;
            default:
               break;
            } // end switch
         } // end inner for
      } // end outer for

      this.view.refresh();
   } // end method uA

   public void setRules(int newRules)
   {
      rules = newRules;
   }

   public void setBoardSize(int size)
   {
      boardSize = size;
      lastX = size;
      lastY = size;
   }

   /**
    * Starts a fresh game on a new grid of the profile's size and clears the ko point, the scratch
    * lists and the score offsets.
    */
   public void loadProfile(Profile profile)
   {
      setKomi(profile.getKomi());
      setRules(profile.getRules());

      int oldBoardSize = boardSize;
      // boardSize must be set before placeHandicap reads the layout; setBoardSize also resets
      // lastX and lastY.
      setBoardSize(profile.getBoardSize());
      // WHITE to move, matching the field defaults; placeHandicap swaps this when it places
      // stones.
      currentColor = 2;
      otherColor = 1;

      grid = new int[boardSize][boardSize];

      // The view gets the new grid before placeHandicap writes stones and calls refresh.
      view.setBoard(grid);
      handicap = profile.getHandicap();
      placeHandicap(handicap);

      currentGroup.clear();
      libertyCandidates.clear();
      removedStones.clear();
      koPoint = null;
      offsetX = 0;
      offsetY = 0;
      originX = 0;
      originY = 0;

      view.showStatus(0, 0);
      // The view is sized for the larger of the old and new boards, so going from 19 to 9 passes
      // 19.
      view.setBoardSize(oldBoardSize > boardSize ? oldBoardSize : boardSize);
   } // end method loadProfile
} // end class GoEngine
