package qnext.external.services.backgammon.board;

import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;
import qnext.external.services.backgammon.BackgammonPanel;

/**
 * A representation of the backgammon board.
 * Sequential board values are set up where
 * index   | what
 *  0 to 23  | represent the playable board
 * 	24 to 25 | belong to black   (player 0)
 * 	26 to 27 | belong to white   (player 1)
 * 	
 * 	pipCounts[][] - The values at [0][x] hold the dice of the black player
 * 			   whereas the values for white are held at [1][x].
 * 
 * 	moveList - while both players still have dice values, further dice
 * 			   values and the moves made with them are recorded here.
 * 
 * 	stage 	 - selects the starting layout of the board.
 * 
 */
public class Board
{
	/**
	 * Entries 0 to 23 are the playable board and 24 to 27 are the player-owned points listed
	 * above. A point with owner -1 has no owner.
	 */
	public DoublingCube points[];
	public byte pipCounts[][] = null;
	public int stage;
	public boolean diceEntered = true;
	public TurnState moveList = null;
	/** The move engines' names for points and for moveList. */
	public DoublingCube Points[];
	public TurnState dice, roll;

	public Board()
	{
		pipCounts = new byte[2][2];
		new WeakReference<>(pipCounts);
		moveList = new TurnState();
		new WeakReference<>(moveList);
		points = new DoublingCube[28];
		new WeakReference<>(points);
		for (byte x=0; x<points.length; x++)
		{
			points[x] = new DoublingCube();
			new WeakReference<>(points[x]);
		}
		Points = points;
		dice = roll = moveList;
		// This must come after the loop, because reset() reads every one of the 28 entries.
		reset();
	}
	
	public void setStage(int n)
	{
		stage = n;
		// Clearing the board first means each setup method only has to place checkers on an empty
		// board.
		reset();
		if (stage == 1) 
			setupStandardPosition();
		else if (stage == 2) 
			setupNackgammonPosition();
		else if (stage == 3) 
			setupHypergammonPosition();
		else if (stage == 4) 
			setupFifteenStackPosition();
		else
			setupOffBoardStartPosition();
	}

	public void clearDice()
	{
		pipCounts[0][0] = 0;
		pipCounts[0][1] = 0;
		pipCounts[1][0] = 0;
		pipCounts[1][1] = 0;
	}
	
	/**
	 * @return true if the first die of either player is not set.
	 */
	public boolean isOutOfDice()
	{
		// A die value of 0 means not yet set. One unset first die is enough to count as out of
		// dice.
		return pipCounts[0][0] == 0 || pipCounts[1][0] == 0;
	}
	
	public boolean isDoubles()
	{
		// This compares black's first die with white's first die, not one player's pair.
		return pipCounts[0][0] == pipCounts[1][0];
	}
	
	/**
	 * @param playerIndex - either 0 (black) or 1 (white).
	 */
	public void replayMove(byte playerIndex)
	{
		moveList.set(playerIndex, pipCounts[playerIndex][0], pipCounts[playerIndex][1]);
		diceEntered = false;
	}
	
	/**
	 * @param playerIndex - either 0 (black) or 1 (white).
	 */
	public void setDiceValues(byte playerIndex, byte die1, byte die2)
	{
		// While either first die is still 0, new values go into that player's dice. After that
		// they go into moveList, and diceEntered tells the two cases apart.
		if (isOutOfDice())
		{
			diceEntered = true;
			pipCounts[playerIndex][0] = die1;
			pipCounts[playerIndex][1] = die2;
		}
		else
		{
			moveList.set(playerIndex, die1, die2);
			diceEntered = false;
		}
	}
	
	/**
	 * Rolls two dice with values 1 through 6, returned as
	 * the x and y of the point.
	 */
	public Point rollDice()
	{
		Point pt = new Point();
		new WeakReference<>(pt);
		byte dir[] = new byte[2];
		new WeakReference<>(dir);
		int j;
		for (int x=0; x<dir.length; x++)
		{
			// j is in 0 to 59, and each band of 10 maps to one face, so each face has a 1 in 6
			// chance. For example, j = 37 gives 4.
			j = (int)(Math.random() * 60);
			if (j < 10)
				dir[x] = 1;
			else if (j < 20)
				dir[x] = 2;
			else if (j < 30)
				dir[x] = 3;
			else if (j < 40)
				dir[x] = 4;
			else if (j < 50)
				dir[x] = 5;
			else
				dir[x] = 6;
		}
		pt.x = dir[0];
		pt.y = dir[1];
		return pt;
	}
	
	/**
	 * Clears every point and gives points 24 to 27 back to their players.
	 */
	public void reset()
	{
		for (byte x=0; x<28; x++)
		{
			points[x].count = 0;
			points[x].owner = -1;
			points[x].moveMarks = 0;
		}
		// These points always get their owners back, even though their levels were cleared.
		points[27].owner = 1;
		points[25].owner = 0;
		points[26].owner = 1;
		points[24].owner = 0;
	}
	
	/**
	 * Black and white each start with all 15 checkers on a single point.
	 */
	public void setupFifteenStackPosition()
	{
		points[0].set(0, 15);
		points[12].set(1, 15);
	}
	
	/**
	 * Black and white each start with all 15 checkers off the playable board.
	 */
	public void setupOffBoardStartPosition()
	{
		points[24].set(0, 15);
		points[26].set(1, 15);
	}
	
	public void setupShiftedStandardPosition()
	{
		points[0].set(0, 2);
		points[5].set(1, 5);
		points[7].set(1, 3);
		points[11].set(0, 5);
		points[12].set(1, 5);
		points[16].set(0, 7);
		points[17].set(0, 1);
		points[23].set(1, 2);
	}
	
	/**
	 * Basic starting standard position
	 */
	public void setupStandardPosition()
	{
		points[0].set(0, 2);
		points[11].set(0, 5);
		points[16].set(0, 3);
		points[18].set(0, 5);
		points[5].set(1, 5);
		points[7].set(1, 3);
		points[12].set(1, 5);
		points[23].set(1, 2);
	}
	
	public void setupHypergammonPosition()
	{
		points[0].set(0, 1);
		points[1].set(0, 1);
		points[2].set(0, 1);
		points[21].set(1, 1);
		points[22].set(1, 1);
		points[23].set(1, 1);
	}
	
	public void setupNackgammonPosition()
	{
		points[0].set(0, 2);
		points[1].set(0, 2);
		points[11].set(0, 4);
		points[16].set(0, 3);
		points[18].set(0, 4);
		points[5].set(1, 4);
		points[7].set(1, 3);
		points[12].set(1, 4);
		points[22].set(1, 2);
		points[23].set(1, 2);
	}	
	
	public void setupBlackOnBarPosition()
	{
		points[25].set(0, 2);
		points[0].set(0, 1);
		points[11].set(0, 4);
		points[16].set(0, 3);
		points[18].set(0, 5);
		points[5].set(1, 5);
		points[7].set(1, 3);
		points[12].set(1, 5);
		points[23].set(1, 2);
	}
	
	public void setupWhiteOnBarPosition()
	{
		points[0].set(0, 2);
		points[11].set(0, 7);
		points[21].set(0, 1);
		points[19].set(0, 4);
		points[17].set(0, 1);
		points[27].set(1, 1);
		points[12].set(1, 9);
		points[5].set(1, 5);
	}
	
	public void setupBlackBearingOffPosition()
	{
		points[24].set(0, 2);
		points[23].set(0, 5);
		points[22].set(0,3);
		points[21].set(0, 4);
		points[19].set(0, 1);
		points[13].set(1, 1);
		points[16].set(1, 1);
		points[15].set(1, 1);
		points[7].set(1, 12);
	}
	
	public void setupWhiteHomeBoardPosition()
	{
		points[23].set(0, 2);
		points[22].set(0, 2);
		points[21].set(0, 2);
		points[20].set(0, 3);
		points[19].set(0, 2);
		points[18].set(0, 2);
		points[11].set(0, 1);
		points[9].set(0, 1);
		points[5].set(1, 6);
		points[3].set(1, 2);
		points[2].set(1, 3);
		points[1].set(1, 4);
	}
	
	public void setupWhiteBearingOffPosition()
	{
		points[0].set(1, 5);
		points[1].set(1, 5);
		points[2].set(1, 4);
		points[26].set(1, 1);
		points[10].set(0, 5);
		points[18].set(0, 10);
	}
	
	public void setupBlackHomeBoardPosition()
	{
		points[7].set(1, 14);
		points[6].set(1, 1);
		points[18].set(0, 3);
		points[21].set(0, 2);
		points[22].set(0, 5);
		points[23].set(0, 5);		
	}
	
	public void setupBlackGammonPosition()
	{
		points[10].set(1, 14);
		points[2].set(1, 1);
		points[24].set(0, 10);
		points[21].set(0, 2);
		points[22].set(0, 3);
	}
	
	public void setupSharedPointPosition()
	{
		points[5].set(1, 14);
		points[2].set(1, 1);
		points[24].set(0, 10);
		points[1].set(0, 2);
		points[2].set(0, 3);
	}
	
	public void setupWhiteBarGammonPosition()
	{
		points[27].set(1, 14);
		points[2].set(1, 1);
		points[24].set(0, 10);
		points[21].set(0, 2);
		points[22].set(0, 3);
	}
	
	public void setupWhiteGammonPosition()
	{
		points[10].set(0, 14);
		points[2].set(0, 1);
		points[26].set(1, 10);
		points[2].set(1, 2);
		points[1].set(1, 3);
	}
	
	public void setupWhiteBackgammonPosition()
	{
		points[5].set(0, 14);
		points[2].set(0, 1);
		points[26].set(1, 10);
		points[2].set(1, 2);
		points[1].set(1, 3);
	}
	
	public void setupBlackBarGammonPosition()
	{
		points[25].set(0, 14);
		points[18].set(0, 1);
		points[26].set(1, 10);
		points[2].set(1, 2);
		points[1].set(1, 3);
	}
	
	public void setupWhiteEnteringPosition()
	{
		points[2].set(1, 1);
		points[6].set(1, 13);
		points[27].set(1, 1);
		points[18].set(0, 8);
		points[19].set(0, 7);
	}
	
	public void setupClosedBoardPosition()
	{
		points[0].set(1, 2);
		points[1].set(1, 2);
		points[2].set(1, 2);
		points[3].set(1, 2);
		points[4].set(1, 4);
		points[5].set(1, 2);	
		points[27].set(1, 1);
		points[25].set(0, 4);
		points[18].set(0, 6);
		points[19].set(0, 5);
	}
	
	public void setupHomeStackPosition()
	{
		points[4].set(1, 15);
		points[18].set(0, 15);
	}
	
	public void setupLastCheckerPosition()
	{
		points[26].set(1, 14);
		points[24].set(0, 14);
		points[23].set(1, 1);
		points[17].set(0, 1);
	}
	
	/**
	 * Records a move in the first unused slot of the move list whose die
	 * value fits the move. Moves onto point 24 or 26 fall back to the
	 * unused slot with the largest die value.
	 */
	void placeChecker(byte die, byte start, byte end, boolean blocked)
	{
		// These are moves onto point 24 or 26. The die needed is the distance to that point. For
		// example, start 2 toward 26 needs 3, and start 21 toward 24 needs 3.
		if (end == 26 || end == 24)
		{
			int n;
			if (end == 26)
				n = start + 1;
			else
				n = 24 - start;
			for (byte x=0; x<4; x++)
			{
				if (!moveList.isMoveUsed(x))
				{
					if (moveList.points[x] == Math.abs(n))
					{
						moveList.hit[x] = true;
						moveList.pairs[x][0] = start;
						moveList.pairs[x][1] = end;
						moveList.blocked[x] = blocked;
						return;
					}
				}
			}
			// max starts at 0, so only an unused slot with a positive die value can be chosen. If
			// there is none, nothing is recorded.
			byte max = 0,				
				 maxIndex = -1;			
			
			for (byte x=0; x<4; x++)
			{
				if (!moveList.isMoveUsed(x))
					if (moveList.points[x] > max)
					{
						max = moveList.points[x];
						maxIndex = x;
					}
			}		
			if (maxIndex != -1)
			{
				moveList.hit[maxIndex] = true;
				moveList.pairs[maxIndex][0] = start;
				moveList.pairs[maxIndex][1] = end;
				moveList.blocked[maxIndex] = blocked;
			}
		}
		else
		{
			for (byte x=0; x<4; x++)
			{
				if (!moveList.isMoveUsed(x))
				{
					// The absolute value is used because moves in one direction give a negative
					// difference. If no unused slot matches, nothing is recorded.
					if (moveList.points[x] == Math.abs(die))
					{
						moveList.hit[x] = true;
						moveList.pairs[x][0] = start;
						moveList.pairs[x][1] = end;
						moveList.blocked[x] = blocked;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Takes back the latest recorded move that went from end to start.
	 * If that move was blocked, the opponent's checker is put back on
	 * start and taken off the opponent's bar.
	 * @param isBlack - if true, controls black checkers.
	 */
	void removeChecker(byte die, byte start, byte end, boolean isBlack)
	{		
		// Going from slot 3 down to 0 takes back the most recently filled matching slot first.
		for (byte x=3; x>=0; x--)
		{
			if (moveList.isMoveUsed(x))
			{
				if (moveList.pairs[x][0] == end)
				{
					// start and end are swapped compared to the recorded move.
					if (moveList.pairs[x][1] == start)
					{
						moveList.hit[x] = false;
						if (moveList.blocked[x])
						{
							// This restores the opponent's checker that was sent to its bar: 27
							// for white, 25 for black.
							if (isBlack)
							{
								points[start].owner = 1;
								points[27].count--;
							}
							else
							{
								points[start].owner = 0;
								points[25].count--;
							}
							points[start].count++;
						}
						return;
					}
				}		
			}
		}
	}

	/**
	 * Records a move from start to end, or takes it back when it
	 * reverses an earlier move.
	 */
	public void applyMove(byte start, byte end, boolean isBlack, boolean blocked, BackgammonPanel app)
	{				
		// A positive die means a move toward higher points, which is forward for black. A negative
		// die is forward for white.
		byte die = (byte)(end - start);
		int n = 0;
		// Bar points are checked first, so the generic direction test never sees them. Examples:
		// from 25 to 2 uses die 3, and from 27 to 21 uses die 3.
		if (start == 25)
			placeChecker((byte)(end+1), start, end, blocked);
		else if (start == 27)
			placeChecker((byte)(24-end), start, end, blocked);
		else if (end == 25)
			removeChecker((byte)(start+1), start, end, isBlack);
		else if (end == 27)
			removeChecker((byte)(24-start), start, end, isBlack);
		else if (start == 24 && stage == 5 && !app.gameController.moverEntered)
			placeChecker((byte)(end+1), start, end, blocked);
		else if (start == 26 && stage == 5 && !app.gameController.opponentEntered)
			placeChecker((byte)(24-end), start, end, blocked);
		else if ((start == 24) || (start == 26))
			removeChecker(end, start, end, isBlack);
		else if ((end == 24) || (end == 26))
			placeChecker(die, start, end, blocked);
		else if ((die > 0 && isBlack) || (die < 0 && !isBlack))
			placeChecker(die, start, end, blocked);
		else
			removeChecker(die, start, end, isBlack);
	}
	
	/**
	 * @param isBlack
	 * @return the number of checkers owned by the chosen player.
	 */
	public byte countCheckers(boolean isBlack)
	{
		// The counts are bytes, so they hold at most 127 checkers each.
		byte blackCount = 0, 
			 whiteCount = 0;
		for (byte x=0; x<points.length; x++)
		{
			if (points[x].owner == 0)
				blackCount += points[x].count;
			else if (points[x].owner == 1)
				whiteCount += points[x].count;
		}
		if (isBlack)
			return blackCount;
		return whiteCount;
	}
	
	/**
	 * Copy the states of the current board.
	 * @param old
	 */
	public void copyFrom(Board old)
	{
		for (byte x=0; x<points.length; x++)
			points[x].copyFrom(old.points[x]);
		pipCounts[0][0] = old.pipCounts[0][0];
		pipCounts[0][1] = old.pipCounts[0][1];
		pipCounts[1][0] = old.pipCounts[1][0];
		pipCounts[1][1] = old.pipCounts[1][1];
		stage = old.stage;
		moveList.copyFrom(old.moveList);
	}
	
	public boolean parseState(String state)
	{
		String info;
		// The expected input is the layout written by toString(): 28 point tokens, four dice,
		// diceEntered, then moveList. The moveList token cannot contain ';'.
		StringTokenizer t = new StringTokenizer(state, ";");
		new WeakReference<>(t);
		for (byte x=0; x<28; x++)
		{
			// Too few tokens throw NoSuchElementException. Fields set before the failure stay
			// overwritten.
			info = t.nextToken().toString();
			points[x].parse(info);
		}
		// A token that is not a number between -128 and 127 throws NumberFormatException.
		pipCounts[0][0] = Byte.valueOf(t.nextToken()).byteValue();
		pipCounts[0][1] = Byte.valueOf(t.nextToken()).byteValue();
		pipCounts[1][0] = Byte.valueOf(t.nextToken()).byteValue();
		pipCounts[1][1] = Byte.valueOf(t.nextToken()).byteValue();
		diceEntered = Boolean.valueOf(t.nextToken()).booleanValue();
		info = t.nextToken().toString();
		moveList.parse(info);
		// If the method returns at all, it returns true. Any failure surfaces as an exception
		// instead.
		return true;
	}

	public String serializePoints()
	{
		// There are no separators here, so this output cannot be read back by parseState().
		String s = "";
		for (byte x=0; x<28; x++)
			s += points[x].toString();
		return s;
	}
	
	/**
	 * Return a string representation of the Board structure.
	 */
	public String toString()
	{
		String s = "";
		for (byte x=0; x<28; x++)
			s += (points[x].toString() + ";");
		// The field order here must match the order that parseState() reads.
		s += (Byte.toString(pipCounts[0][0]) + ";");
		s += (Byte.toString(pipCounts[0][1]) + ";");
		s += (Byte.toString(pipCounts[1][0]) + ";");
		s += (Byte.toString(pipCounts[1][1]) + ";");
		s += (Boolean.toString(diceEntered) + ";");
		s += (moveList.toString() + ";");
		return s;
	}
}// end class Board
