/*
 * Runs the betting at an eight-seat poker table: it seats players from the game settings, chooses
 * who acts, applies each bet, fold or check, and moves chips into pots. All amounts are whole chip
 * counts, and chipsToValue turns them into money through chipUnit only for display. The methods
 * share the seats array and a few cursor fields. currentSeat and actingSeat say whose turn it is,
 * and lastBetSeat marks where the round closes. roundOver is set as a side effect of findNextSeat,
 * and so of every method that calls it. endRound starts a hand through beginRound, turns run
 * through actOnTurn, applyAction and moveToNextSeat, and settleSidePots and distributePots clear
 * pending bets, with most changes announced through client.broadcast.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import qnext.external.services.poker.PokerPanel;

public class BettingController
{
	PokerPanel client;
	PokerGameState state;
	NumberFormatter tableData = null;
	/**
	 * One SeatState per seat, indexed 0 to 7; a seat's slot holds its pending bet for this round
	 * and its status holds its stack, both in chips.
	 */
	public SeatState[] seats;
	/**
	 * Chips already moved into pots, indexed by pot level; potIndex selects the level being
	 * filled, and each seat's amount records the level it reached.
	 */
	public int[] sidePots;
	int[] seatFlags;
	public int activeCount = 0;
	public int previousSeat = -1;
	public int lastRaiser = -1;
	public boolean bettingClosed = false;
	public int currentSeat = -1;
	public int actingSeat = -1;
	/**
	 * Seat at which action closes: findNextSeat sets roundOver when its scan passes this seat, and
	 * -1 means nothing has been recorded this round.
	 */
	public int lastBetSeat = -1;
	public int potIndex = 0;
	public boolean roundOver = false;
	/**
	 * Highest slot of any seat in this betting round, in chips; settleSidePots does nothing while
	 * it is 0 and sets it back to 0.
	 */
	public int currentBet;
	public int heroSeat = 0;
	/**
	 * minRaise, maxRaise and chipUnit come from setBlindLevel, and raiseStep is always twice
	 * minRaise.
	 */
	public int minRaise;
	public int raiseStep;
	public int maxRaise;
	public double chipUnit;


	/**
	 * The blind level is set before setupSeats because seats are loaded with getSeatStake, which
	 * falls back to twenty times raiseStep.
	 */
	public BettingController(PokerPanel client, PokerGameState state1)
	{
		this.client = client;
		state = state1;
		WeakReference weDummy;
		tableData = new NumberFormatter();
		weDummy = new WeakReference(tableData);
		seatFlags = new int[8];
		weDummy = new WeakReference(seatFlags);
		sidePots = new int[8];
		weDummy = new WeakReference(sidePots);
		for (byte byte0 = 0; byte0 < 8; byte0++)
			sidePots[byte0] = 0;

		seats = new SeatState[8];
		weDummy = new WeakReference(seats);
		for (byte byte1 = 0; byte1 < 8; byte1++)
		{
			seats[byte1] = new SeatState(null);
			weDummy = new WeakReference(seats[byte1]);
			seatFlags[byte1] = 0;
		}

		setBlindLevel(this.client.settings.getSmallBlind());
		setupSeats();
		for (byte byte2 = 0; byte2 < 5; byte2++)
			state.boardCards[byte2] = -1;

	}

	/**
	 * Each seat's type from the settings decides what happens. Type 2 sets the seat's state to -1,
	 * and type -1 leaves the seat unloaded. Any other type loads the seat with getSeatStake chips
	 * and adds it to activeCount. Types 5 and 6 also get a random unused name, state 6 for an
	 * index below 50 and 5 otherwise, and join the hand. activeCount is only ever added to here,
	 * so reset zeroes it first.
	 */
	public void setupSeats()
	{
		for (byte byte1 = 0; byte1 < 8; byte1++)
		{
			int j = client.settings.getSeatType(byte1);
			String s = client.settings.getSeatName(byte1);
			seats[byte1].setTag(s);
			if (j != 2)
			{
				if (j == -1)
					continue;
				activeCount++;
				seats[byte1].load(j, "_", "", getSeatStake(byte1), 0, null);
				if (j == 5 || j == 6)
				{
					int k = pickFreeNameSlot();
					seats[byte1].setText(state.gameInfo.playerNames[k]);
					if (k < 50)
						seats[byte1].state = 6;
					else
						seats[byte1].state = 5;
					seats[byte1].setPhaseOne();
				}
			}
			else
			{
				seats[byte1].state = -1;
			}
		}

	}

	/**
	 * Seats the table again from the current game settings, after the game was changed.
	 */
	public void reset()
	{
		activeCount = 0;
		setBlindLevel(client.settings.getSmallBlind());
		setupSeats();
	}

	/**
	 * Draws up to 1000 random indices from 0 to 99 and returns the first whose name exists and is
	 * not already the text of a seat; returns -1 if every draw fails.
	 */
	public int pickFreeNameSlot()
	{
		for (int i = 0; i < 1000; i++)
		{
			int k = randomBelow(100);
			if (k >= 100 || state.gameInfo.playerNames[k] == null)
				continue;
			boolean flag = false;
			String s = state.gameInfo.playerNames[k];
			for (byte byte0 = 0; byte0 < 8; byte0++)
				if (seats[byte0].getText() != null && seats[byte0].getText().compareTo(s) == 0)
					flag = true;

			if (!flag)
				return k;
		}

		return -1;
	}

	/**
	 * foldActingSeat sets checked, so a folded seat drops out of this count and out of
	 * findFirstActiveSeat.
	 */
	public int countActiveSeats()
	{
		int i = 0;
		for (byte byte0 = 0; byte0 < 8; byte0++)
			if (seats[byte0].isPhaseOne() && !seats[byte0].checked)
				i++;

		return i;
	}

	public int findFirstActiveSeat()
	{
		for (byte byte0 = 0; byte0 < 8; byte0++)
			if (seats[byte0].isPhaseOne() && !seats[byte0].checked)
				return byte0;

		return -1;
	}

	/**
	 * Each isLastRaiser call runs findNextSeat and may therefore set roundOver.
	 */
	public boolean hasUnmatchedSeat()
	{
		for (byte byte0 = 0; byte0 < 8; byte0++)
			if (seats[byte0].isPhaseOne() && seats[byte0].sitting && !isLastRaiser(byte0))
				return true;

		return false;
	}

	/**
	 * With exactly one active seat, every positive slot, folded seats included, goes to that
	 * seat's stack. Example: slots 4 and 6 give the winner 10.
	 */
	public void awardUncontested()
	{
		if (countActiveSeats() == 1)
		{
			int i = findFirstActiveSeat();
			if (i < 0)
				return;
			for (byte byte0 = 0; byte0 < 8; byte0++)
			{
				if (seats[byte0].slot <= 0)
					continue;
				seats[i].status += seats[byte0].slot;
				seats[byte0].slot = 0;
			}

		}
		client.tableView.refreshPots();
	}

	/**
	 * Unlike countActiveSeats, this also counts checked seats.
	 */
	public int countSeatsInHand()
	{
		int i = 0;
		for (byte byte0 = 0; byte0 < 8; byte0++)
			if (seats[byte0].isPhaseOne())
				i++;

		return i;
	}

	/**
	 * Walks forward from the first non-sitting seat after currentSeat, one findNextSeat step at a
	 * time, and returns true if it reaches i while every step lands on a sitting seat.
	 */
	boolean isWrappedBehind(int i)
	{
		if (currentSeat < 0)
			return false;
		int j = findNextSeat(currentSeat, true);
		for (int k = 0; k < 8; k++)
		{
			j = findNextSeat(j, false);
			if (j < 0 || !seats[j].sitting)
				return false;
			if (j == i)
				return true;
		}

		return false;
	}

	/**
	 * Walks like isWrappedBehind but stops at the first step that gives -1 or a non-sitting seat,
	 * then returns whether the seat after that one is i.
	 */
	boolean isBehindCurrent(int i)
	{
		if (currentSeat < 0)
			return false;
		int j = findNextSeat(currentSeat, true);
		for (int k = 0; k < 8; k++)
		{
			j = findNextSeat(j, false);
			if (j < 0 || !seats[j].sitting)
			{
				int l = findNextSeat(j, false);
				if (l == i)
					return true;
				else
					return false;
			}
		}

		return false;
	}

	/**
	 * True when i is exactly two findNextSeat steps after currentSeat, counting sitting seats too.
	 */
	public boolean isLastRaiser(int i)
	{
		if (currentSeat < 0)
			return false;
		int j = findNextSeat(currentSeat, false);
		j = findNextSeat(j, false);
		if (j == i)
			return true;
		else
			return false;
	}

	void sendChipCount(int i)
	{
		String s = "PcDollars_" + Integer.toString(i) + "," + Integer.toString(seats[i].getStatus());
		client.broadcast(s);
	}

	public int countLiveSeats()
	{
		int i = 0;
		for (int j = 0; j < 8; j++)
			if (seats[j].isAllIn())
				i++;
			else if ((seats[j].isPhaseTwo() || seats[j].isPhaseOne()) && !seats[j].isIdle() && !seats[j].sitting)
				i++;

		return i;
	}

	/**
	 * Prepares seats for a hand and returns how many will play. Idle seats for which isAllIn is
	 * true get their stake back and count, other idle seats are folded, and non-idle seats rejoin
	 * phase one and count. A second pass moves sitting seats to phase two and removes them from
	 * the count, either when isWrappedBehind holds or when they are waiting and not directly
	 * behind.
	 */
	public int beginRound(boolean flag)
	{
		int i = 0;
		state.clearHands();
		potIndex = 0;
		state.clearSeatSelection();
		// Both conditions can hold, and then the flush runs twice.
		if (flag)
			state.flushSeatUpdates();
		if (countLiveSeats() < 2)
			state.flushSeatUpdates();
		for (int j = 0; j < 8; j++)
			if (seats[j].isPhaseTwo() || seats[j].isPhaseOne())
				if (seats[j].isIdle())
				{
					if (seats[j].isAllIn())
					{
						seats[j].setStatus(getSeatStake(j));
						client.tableView.updateSeat(j);
						seats[j].checked = false;
						sendChipCount(j);
						i++;
					}
					else
					{
						foldSeat(j);
					}
				}
				else
				{
					seats[j].setPhaseOne();
					seats[j].checked = false;
					i++;
				}

		for (int k = 0; k < 8; k++)
		{
			if (!seats[k].isPhaseOne() || !seats[k].sitting)
				continue;
			if (isWrappedBehind(k) || seats[k].waiting && !isBehindCurrent(k))
			{
				seats[k].setPhaseTwo();
				i--;
			}
		}

		return i;
	}

	/**
	 * Truncating means that for a positive i the result lies between 0 and i-1.
	 */
	public int randomBelow(int i)
	{
		return (int) (Math.random() * (double) i);
	}

	/**
	 * Makes the lowest-index phase-one seat that is not sitting both current and acting, and sets
	 * its allIn marker; returns false without moving either cursor when no seat qualifies.
	 */
	public boolean selectFirstSeat()
	{
		previousSeat = -1;
		int i = 0;
		int j = countActiveSeats();
		int k = randomBelow(j);
		if (k > j)
			i = j;
		for (byte byte0 = 0; byte0 < 8; byte0++)
			if (seats[byte0].isPhaseOne() && !seats[byte0].sitting)
			{
				seats[byte0].allIn = true;
				currentSeat = byte0;
				actingSeat = byte0;
				i++;
				return true;
			}

		return false;
	}

	/**
	 * Scans upward from currentSeat and then from 0, skipping the seat just left. Example: if
	 * current is 6 and only seat 2 also qualifies, the second scan finds 2. When no other seat
	 * qualifies, it returns false with the marker cleared.
	 */
	public boolean advanceToNextSeat()
	{
		if (currentSeat < 0)
			selectFirstSeat();
		previousSeat = currentSeat;
		seats[currentSeat].allIn = false;
		for (int i = currentSeat; i < 8; i++)
			if (seats[i].isPhaseOne() && i != previousSeat && !seats[i].sitting)
			{
				seats[i].allIn = true;
				currentSeat = i;
				actingSeat = i;
				return true;
			}

		for (int j = 0; j < 8; j++)
			if (seats[j].isPhaseOne() && j != previousSeat && !seats[j].sitting)
			{
				seats[j].allIn = true;
				currentSeat = j;
				actingSeat = j;
				return true;
			}

		return false;
	}

	/**
	 * actOnTurn uses this to choose between decideAction and the timer value.
	 */
	public boolean isActingSeatSet()
	{
		if (seats[actingSeat].isAllIn())
			return true;
		else
			return false;
	}

	public int findActingSeat()
	{
		for (byte byte0 = 0; byte0 < 8; byte0++)
			if (seats[byte0].allIn)
				return byte0;

		return -1;
	}

	/**
	 * If beginRound yields more than one seat, the next hand starts in phase 3; otherwise the
	 * table waits in phase 4. beginRound runs before startingHands.clear(), so stakes restored
	 * through getSeatStake read the entries from before the clear.
	 */
	public void endRound()
	{
		if (beginRound(false) > 1)
		{
			advanceToNextSeat();
			state.phase = 3;
			resetRaiseState();
			currentBet = 0;
			state.handNumber++;
			state.startingHands.clear();
			state.sendLeaderUpdate();
			String s = "AnimationOn_" + Integer.toString(1);
			client.broadcast(s);
			s = "TextHistory_" + state.gameInfo.threeStarHandText + Integer.toString(state.handNumber) + state.gameInfo.startsText;
			client.broadcast(s);
			s = "TxtWinerOff_";
			client.broadcast(s);
		}
		else
		{
			state.phase = 4;
			state.sendLeaderUpdate();
			client.tableView.hideAllCardBacks();
			client.tableView.hideAllCards();
			String message = "TxtWiner1_" + state.gameInfo.waitingTwoPlayersText;
			client.broadcast(message);
		}
	}

	public int totalSidePot()
	{
		int i = 0;
		for (int j = 0; j < 8; j++)
			i += sidePots[j];

		return i;
	}

	/**
	 * Seats with lastToAct set, other than the local seat and those for which isAllIn is true, put
	 * their slot into the current pot and are reset, and the turn moves on first if such a seat is
	 * current.
	 */
	void closeBettingRound()
	{
		for (int i = 0; i < 8; i++)
			if (seats[i].isAllIn() || i == state.localSeat)
			{
				seats[i].lastToAct = false;
			}
			else if (seats[i].lastToAct)
			{
				if (seats[i].slot > 0.0D)
					sidePots[potIndex] += seats[i].slot;
				if (currentSeat == i)
					advanceToNextSeat();
				seats[i].resetState();
			}

		client.tableView.repaintTable(true);
		if (countSeatsInHand() < 2)
			state.messageHandler.handleInitHand();
	}

	/**
	 * With lastBetSeat at -1, the next checkTurn makes the checking seat the point where the round
	 * closes.
	 */
	public void resetRaiseState()
	{
		roundOver = false;
		lastBetSeat = -1;
	}

	/**
	 * One above the highest pot level any active seat holds, capped at 7, the last index of
	 * sidePots. Example: levels 0 and 2 give 3.
	 */
	public int nextPotLevel()
	{
		int i = 0;
		for (int j = 0; j < 8; j++)
			if (!seats[j].checked && seats[j].isPhaseOne() && seats[j].amount > i)
				i = seats[j].amount;

		if (++i > 7)
			i = 7;
		return i;
	}

	public boolean isZero(double d)
	{
		if (Math.abs(d) < 0.001D)
			return true;
		else
			return false;
	}

	/**
	 * Example: 0.25 gives minRaise 5, maxRaise 2, chipUnit 0.05 and raiseStep 10, so the default
	 * stake of 200 chips is worth 10.0. A value that matches no level leaves the three fields
	 * unchanged.
	 */
	void setBlindLevel(double d)
	{
		if (isZero(d - 0.050000000000000003D))
		{
			minRaise = 5;
			maxRaise = 2;
			chipUnit = 0.01D;
		}
		else if (isZero(d - 0.10000000000000001D))
		{
			minRaise = 2;
			maxRaise = 1;
			chipUnit = 0.050000000000000003D;
		}
		else if (isZero(d - 0.25D))
		{
			minRaise = 5;
			maxRaise = 2;
			chipUnit = 0.050000000000000003D;
		}
		else if (isZero(d - 0.5D))
		{
			minRaise = 5;
			maxRaise = 2;
			chipUnit = 0.10000000000000001D;
		}
		else if (isZero(d - 1.0D))
		{
			minRaise = 2;
			maxRaise = 1;
			chipUnit = 0.5D;
		}
		else if (isZero(d - 2D))
		{
			minRaise = 2;
			maxRaise = 1;
			chipUnit = 1.0D;
		}
		else if (isZero(d - 3D))
		{
			minRaise = 3;
			maxRaise = 1;
			chipUnit = 1.0D;
		}
		else if (isZero(d - 5D))
		{
			minRaise = 5;
			maxRaise = 2;
			chipUnit = 1.0D;
		}
		else if (isZero(d - 10D))
		{
			minRaise = 2;
			maxRaise = 1;
			chipUnit = 5D;
		}
		else if (isZero(d - 15D))
		{
			minRaise = 3;
			maxRaise = 2;
			chipUnit = 5D;
		}
		else if (isZero(d - 25D))
		{
			minRaise = 5;
			maxRaise = 2;
			chipUnit = 5D;
		}
		else if (isZero(d - 30D))
		{
			minRaise = 6;
			maxRaise = 3;
			chipUnit = 5D;
		}
		else if (isZero(d - 50D))
		{
			minRaise = 2;
			maxRaise = 1;
			chipUnit = 25D;
		}
		else if (isZero(d - 100D))
		{
			minRaise = 2;
			maxRaise = 1;
			chipUnit = 50D;
		}
		raiseStep = minRaise * 2;
	}

	/**
	 * A non-negative entry is the stake in chips; a negative one gives twenty times raiseStep.
	 */
	public int getSeatStake(int i)
	{
		if (state.startingHands.playerIndices[i] < 0)
			return raiseStep * 20;
		else
			return state.startingHands.playerIndices[i];
	}

	/**
	 * Each contender whose level is at least i takes the pot at its own level plus its slot. When
	 * two contenders share a level, the lower-index seat takes that pot.
	 */
	public void distributePots(int i)
	{
		for (int j = 0; j < 8; j++)
			if (seats[j].contender)
			{
				int k = seats[j].amount;
				if (k >= i)
				{
					seats[j].status += sidePots[k];
					seats[j].status += seats[j].slot;
					seats[j].slot = 0;
					sidePots[k] = 0;
					client.tableView.setChips(k, 0);
					client.tableView.updateSeat(j);
					if (state.gameStarted && state.enabled)
						state.sendRollUpdate(j);
				}
			}

	}

	// Moves the seats' pending bets into the main pot and side pots, one level per pass.
	public void settleSidePots()
	{
		if (currentBet == 0)
			return;
		// Each pass finds the largest and smallest non-zero slot. Uneven slots take the smallest
		// amount from every seat holding chips. Example: slots 10, 4 and 4 from idle seats put 12
		// in the pot, and awardToSingleSeat returns the leftover 6, so potIndex stays.
		for (int i = 0; i < 8; i++)
		{
			int j = 0;
			int k = 1000;
			for (int l = 0; l < 8; l++)
				if (!seats[l].checked && seats[l].isPhaseOne() && seats[l].slot != 0.0D)
				{
					if (seats[l].slot > (double) j)
						j = seats[l].slot;
					if (seats[l].slot < (double) k)
						k = seats[l].slot;
				}

			if (k < j && k > 0)
			{
				int i1 = 0;
				for (int j1 = 0; j1 < 8; j1++)
					if (seats[j1].slot != 0.0D)
					{
						if (seats[j1].slot <= (double) k)
						{
							i1 += seats[j1].slot;
							seats[j1].slot = 0;
						}
						else
						{
							i1 += k;
							seats[j1].slot -= k;
						}
						seats[j1].amount = potIndex;
					}

				sidePots[potIndex] += i1;
				if (!awardToSingleSeat())
					potIndex++;
			}
			else if (k > 0)
			{
				int k1 = 0;
				for (int i2 = 0; i2 < 8; i2++)
					if (seats[i2].slot > 0)
					{
						sidePots[potIndex] += seats[i2].slot;
						seats[i2].slot = 0;
						seats[i2].amount = potIndex;
						if (seats[i2].isIdle())
							k1 = 1;
					}

				// Equal slots open a new pot level only when a contributing seat is idle.
				if (k1 != 0)
					potIndex++;
			}
		}

		currentBet = 0;
		for (int l1 = 0; l1 < 8; l1++)
			client.tableView.setChips(l1, sidePots[l1]);

		client.tableView.updateAllChipStacks();
	}

	public void foldSeat(int i)
	{
		seats[i].clearPhase();
		String message = "ButtonOut_" + Integer.toString(i);
		client.broadcast(message);
		message = "TextHistory_" + seats[i].getText() + " " + state.gameInfo.seatsOutText;
		client.broadcast(message);
	}

	public void expelIdlePlayers()
	{
		for (int i = 0; i < 8; i++)
		{
			if (seats[i].isAllIn() || !seats[i].isPhaseOne() || !seats[i].sitting || isLastRaiser(i))
				continue;
			if (seats[i].waiting)
			{
				seats[i].setPhaseTwo();
				continue;
			}
			seats[i].clearPhase();
			String s = seats[i].getText();
			String message = "PlayerOut_" + Integer.toString(i);
			client.broadcast(message);
			message = "TextHistory_" + s + " " + state.gameInfo.seatOutText;
			client.broadcast(message);
		}

	}

	/**
	 * Unlike foldSeat, this only sets checked, so the seat keeps its phase but leaves turn order.
	 */
	public void foldActingSeat()
	{
		seats[actingSeat].checked = true;
		String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.foldText;
		client.broadcast(message);
		message = "DoFold_" + Integer.toString(actingSeat);
		client.broadcast(message);
	}

	/**
	 * Example: 11 chips at a chipUnit of 0.05 give 0.55 before rounding.
	 */
	public double chipsToValue(int i)
	{
		double d = (double) i * chipUnit;
		return client.roundAmount(d);
	}

	/**
	 * Example: with currentBet 10, slot 4 and stack 20, it pays 6, announced as a call; a stack of
	 * 3 pays 3, announced with betText. currentBet is left unchanged.
	 */
	public void callBet()
	{
		boolean flag = false;
		int i = seats[actingSeat].getStatus();
		int j = currentBet - seats[actingSeat].slot;
		if (i >= j)
		{
			i = j;
			flag = true;
		}
		seats[actingSeat].slot += i;
		seats[actingSeat].status -= i;
		client.tableView.updateSeat(actingSeat);
		state.sendRollUpdate(actingSeat);
		double d = chipsToValue(i);
		if (!flag)
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.betText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
		else
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.callText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
	}

	/**
	 * Adds the limit to the slot without first covering the call. Example: slot 4 and limit 5 give
	 * 9, so a currentBet of 10 stays 10.
	 */
	public void raiseBet()
	{
		boolean flag = false;
		int i = seats[actingSeat].getStatus();
		int j = getMaxBetAllowed();
		if (i - j >= 0)
		{
			i = j;
			flag = true;
		}
		seats[actingSeat].slot += i;
		seats[actingSeat].status -= i;
		if (currentBet < seats[actingSeat].slot)
			currentBet = seats[actingSeat].slot;
		client.tableView.updateSeat(actingSeat);
		lastBetSeat = actingSeat;
		roundOver = false;
		client.tableView.updateSeat(actingSeat);
		state.sendRollUpdate(actingSeat);
		double d = chipsToValue(i);
		if (!flag)
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.betText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
		else
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.raiseText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
	}

	/**
	 * Pays minRaise chips or the whole stack, clears sitting, and makes the seat both lastBetSeat
	 * and lastRaiser.
	 */
	public void betLimit()
	{
		boolean flag = false;
		int i = seats[actingSeat].getStatus();
		int j = minRaise;
		if (i - j >= 0)
		{
			i = j;
			flag = true;
		}
		seats[actingSeat].slot += i;
		seats[actingSeat].status -= i;
		seats[actingSeat].sitting = false;
		if (currentBet < seats[actingSeat].slot)
			currentBet = seats[actingSeat].slot;
		client.tableView.updateSeat(actingSeat);
		client.tableView.showButtonForSeat(actingSeat);
		lastBetSeat = actingSeat;
		lastRaiser = actingSeat;
		roundOver = false;
		state.sendRollUpdate(actingSeat);
		double d = chipsToValue(i);
		if (!flag)
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.betText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
		else
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.postBigBlindText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
	}

	/**
	 * Unlike betLimit, this leaves lastBetSeat, lastRaiser and sitting untouched.
	 */
	public void raiseCapped()
	{
		boolean flag = false;
		int i = seats[actingSeat].getStatus();
		int j = maxRaise;
		if (i - j >= 0)
		{
			i = j;
			flag = true;
		}

		seats[actingSeat].slot += i;
		seats[actingSeat].status -= i;
		if (currentBet < seats[actingSeat].slot)
			currentBet = seats[actingSeat].slot;
		client.tableView.updateSeat(actingSeat);
		state.sendRollUpdate(actingSeat);
		double d = chipsToValue(i);
		if (!flag)
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.betText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
		else
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.postSmallBlindText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
	}

	/**
	 * The first check after no bet becomes the point where findNextSeat ends the round.
	 */
	public void checkTurn()
	{
		if (lastBetSeat == -1)
		{
			lastBetSeat = actingSeat;
			roundOver = false;
		}
		if (bettingClosed)
			roundOver = true;
		String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.checkText;
		client.broadcast(message);
	}

	/**
	 * Pays the call amount plus getMaxBetAllowed. Example: currentBet 10, slot 4, limit 5 gives
	 * 11, announced as a raise. A shorter stack goes in whole, announced as all-in.
	 */
	public void allInBet()
	{
		boolean flag = false;
		int i = seats[actingSeat].getStatus();
		int j = getMaxBetAllowed();
		int k = currentBet - seats[actingSeat].slot;
		k += j;
		if (i - k >= 0)
		{
			i = k;
			flag = true;
		}
		seats[actingSeat].slot += i;
		seats[actingSeat].status -= i;
		if (currentBet < seats[actingSeat].slot)
			currentBet = seats[actingSeat].slot;
		lastBetSeat = actingSeat;
		// Clearing bettingClosed means a later checkTurn no longer ends the round at once.
		lastRaiser = -1;
		bettingClosed = false;
		roundOver = false;
		client.tableView.updateSeat(actingSeat);
		state.sendRollUpdate(actingSeat);
		double d = chipsToValue(i);
		if (!flag)
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.allInText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
		else
		{
			String message = "TextHistory_" + seats[actingSeat].getText() + " " + state.gameInfo.raiseText + " [" + tableData.formatDouble(d) + "]";
			client.broadcast(message);
		}
	}

	// Dispatches an action code for the acting seat and announces it.
	public void applyAction(int i)
	{
		// Codes: 8 foldSeat, 1 foldActingSeat, 0 check, 2 call, 3 raiseBet, 4 allInBet, 5
		// raiseCapped, 6 betLimit. Any other code changes nothing but is still announced.
		state.showdownPending = false;
		if (i == 8)
		{
			foldSeat(actingSeat);
			state.showdownPending = true;
		}
		else if (i == 1)
			foldActingSeat();
		else if (i == 0)
			checkTurn();
		else if (i == 5)
			raiseCapped();
		else if (i == 6)
			betLimit();
		else if (i == 3)
			raiseBet();
		else if (i == 2)
			callBet();
		else if (i == 4)
			allInBet();
		state.sendLeaderUpdate();
		String message = "DisplayMove_" + Integer.toString(actingSeat) + "," + Integer.toString(i);
		client.broadcast(message);
	}

	/**
	 * Counts unchecked phase-one seats that are not idle or still hold a slot. If only one
	 * remains, its slot goes back to its stack, which stops settleSidePots from opening a new pot
	 * level.
	 */
	boolean awardToSingleSeat()
	{
		int i = 0;
		int j = -1;
		for (int k = 0; k < 8; k++)
			if (!seats[k].checked && seats[k].isPhaseOne() && (!seats[k].isIdle() || seats[k].getSlot() != 0))
			{
				j = k;
				i++;
			}

		if (i > 1)
		{
			return false;
		}
		else
		{
			seats[j].status += seats[j].getSlot();
			seats[j].slot = 0;
			return true;
		}
	}

	/**
	 * With state.state 2, idle seats are expelled instead of acting; otherwise the action code
	 * comes from decideAction or from stateTimer.
	 */
	public void actOnTurn()
	{
		if (actingSeat < 0)
			return;
		if (state.state == 2)
		{
			expelIdlePlayers();
			state.sendLeaderUpdate();
		}
		else if (isActingSeatSet())
			applyAction(state.betting.decideAction());
		else
			applyAction(state.stateTimer);
	}

	/**
	 * Example: at the 0.25 level, state 11 allows raiseStep, which is 10 chips.
	 */
	public int getMaxBetAllowed()
	{
		int i = state.state;
		if (i == 4)
			return maxRaise;
		if (i == 5)
			return minRaise;
		if (i == 2)
			return minRaise;
		if (i == 6 || i == 8 || i == 7 || i == 9)
			return minRaise;
		if (i == 10 || i == 12 || i == 11 || i == 13 || i == -1)
			return raiseStep;
		else
			return 0;
	}

	void disableSeatActions()
	{
		for (int i = 0; i < 8; i++)
		{
			if (!seats[i].isPhaseOne() || seats[i].checked)
				continue;
			for (int j = 0; j < state.seatCount; j++)
				client.tableView.setSeatButton(i, j, false);

		}

	}

	/**
	 * Until five board cards are dealt, or while fewer than two seats are active, the local seat
	 * is prompted when eligible and the other active seats are enabled.
	 */
	void updateActionButtons()
	{
		if (state.countDealtCards() != 5 || countActiveSeats() < 2)
		{
			if (state.localSeat >= 0 && seats[state.localSeat].counters[0] != -1 && !state.seatRevealed[state.localSeat] && !seats[state.localSeat].folded && seats[state.localSeat].isPhaseOne() && !seats[state.localSeat].checked)
			{
				client.tableView.showCommand(0, 12);
				client.gameState.sitOutPending = true;
			}
			for (int k = 0; k < 8; k++)
			{
				if (k == state.localSeat || !seats[k].isPhaseOne() || seats[k].checked)
					continue;
				for (int l = 0; l < state.seatCount; l++)
					client.tableView.setSeatButton(k, l, true);

			}

			return;
		}
		int i = getMaxBetAllowed();
		boolean flag = false;
		// Set when currentBet equals four times the limit, for example limit 5 and currentBet 20;
		// in that case all buttons are disabled.
		if ((double) i * 4D - (double) currentBet == 0.0D)
			flag = true;
		if (countPlayersToAct() >= 2 && !flag)
		{
			for (int j = 0; j < 8; j++)
			{
				// Handles non-contender, unchecked, non-local seats in phase one, plus
				// lastBetSeat.
				if (seats[j].contender || seats[j].checked || state.localSeat == j || !seats[j].isPhaseOne() && j != lastBetSeat)
					continue;
				for (int i1 = 0; i1 < state.seatCount; i1++)
					if (seats[j].isAllIn())
						client.tableView.setSeatButton(j, i1, false);
					else
						client.tableView.setSeatButton(j, i1, true);

			}

			if (state.localSeat >= 0 && seats[state.localSeat].counters[0] != -1 && !seats[state.localSeat].folded && seats[state.localSeat].isPhaseOne() && state.localSeat != lastBetSeat && !seats[state.localSeat].checked && !state.seatRevealed[state.localSeat])
			{
				client.tableView.showCommand(0, 12);
				client.gameState.sitOutPending = true;
			}
		}
		else
		{
			disableSeatActions();
		}
	}

	// Finds the next seat after i that can still act, wrapping around; passing the last bettor ends the round.
	public int findNextSeat(int i, boolean flag)
	{
		// Example: starting from 5 with lastBetSeat 7 and seat 6 ineligible, it returns 7 with
		// roundOver already set.
		if (i < 0)
		{
			roundOver = true;
			return -1;
		}
		// The upward scan accepts sitting seats unless flag is set; the wrapped scan never accepts
		// them.
		for (int j = i; j < 8; j++)
		{
			if (j != i && lastBetSeat == j)
				roundOver = true;
			if (flag && seats[j].sitting)
				continue;
			if (seats[j].isPhaseOne() && !seats[j].checked && !seats[j].isIdle() && j != i)
				return j;
		}

		for (int k = 0; k < 8; k++)
		{
			if (k != i && lastBetSeat == k)
				roundOver = true;
			if (flag && seats[k].sitting)
				continue;
			if (seats[k].isPhaseOne() && !seats[k].checked && !seats[k].isIdle() && !seats[k].sitting && k != i)
				return k;
		}

		roundOver = true;
		return -1;
	}

	public int countPlayersToAct()
	{
		int i = 0;
		for (int j = 0; j < 8; j++)
			if (seats[j].isPhaseOne() && !seats[j].checked && !seats[j].isIdle())
				i++;

		return i;
	}

	/**
	 * Example: currentBet 10 with a limit of 5 gives 15.
	 */
	public int getCallAmount()
	{
		int i = getMaxBetAllowed();
		return currentBet + i;
	}

	/**
	 * Seat i's own state is not examined, so the result is true even when i is out.
	 */
	public boolean isOnlyActiveSeat(int i)
	{
		for (int j = 0; j < 8; j++)
			if (j != i && seats[j].isPhaseOne() && !seats[j].checked && !seats[j].isIdle())
				return false;

		return true;
	}

	/**
	 * The round ends when no seat follows, when nobody can act, or when a lone player's slot
	 * covers currentBet; otherwise needsReset is set.
	 */
	public void moveToNextSeat()
	{
		client.tableView.amountBars[0].setVisible(false);
		actingSeat = findNextSeat(actingSeat, false);
		if (actingSeat >= 0)
			if (countPlayersToAct() == 0)
			{
				roundOver = true;
			}
			else if (countPlayersToAct() == 1 && seats[actingSeat].slot >= currentBet)
			{
				roundOver = true;
			}
			else
			{
				state.needsReset = true;
			}
		else
			roundOver = true;
	}

	public void clearSeatHand(int i)
	{
		seats[i].actionLog.reset();
	}

	/**
	 * For seats marked isNone that are neither allIn nor unset, it ticks the action log. Once the
	 * log equals waitLimit after the start, the seat is announced, unless its caption or text is
	 * empty.
	 */
	public void promoteLeader()
	{
		for (int i = 0; i < 8; i++)
		{
			if (!seats[i].isNone() || seats[i].isAllIn() || seats[i].isUnset())
				continue;
			seats[i].actionLog.tick();
			// Ticking comes before the started check, so logs advance even before the game starts.
			if (state.waitLimit.compareTo(seats[i].actionLog) != 0 || !state.gameStarted)
				continue;
			String s = seats[i].getCaption();
			String s2 = seats[i].getText();
			if (s.compareTo("") == 0 || s2.compareTo("") == 0)
			{
				System.err.println((new StringBuffer("Error: UID-Name")).append(s).append("-").append(s2).toString());
				continue;
			}
			seats[i].resetPartial();
			state.sendLeaderUpdate();
			String message = "LeaderNewSeatOk_" + Integer.toString(i) + ";" + s + ";" + s2;
			client.broadcast(message);
			message = "TextHistory_" + s2 + " " + state.gameInfo.pickedUpTableText;
			client.broadcast(message);
		}

	}

}
