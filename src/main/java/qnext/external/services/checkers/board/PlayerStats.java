/*
 * Loads, holds and writes back one player's account figures as rows in the shared entries array of
 * an AccountStore: bank cents, open counts and clocks for two zones, and a checkers rating. Each
 * row has the form "Key,value,\n". load reads every key through getValue, adding missing rows with
 * defaults. save rewrites those rows in place through updateRow, so load must run first for the
 * rows to exist. computeDelta and add apply the difference between two PlayerStats to a third, and
 * toString and parse carry all six fields as one ';'-separated string.
 */
package qnext.external.services.checkers.board;

import java.util.StringTokenizer;

public class PlayerStats
{
	public static final int ZERO = 0;

	public static final int DEFAULT_RATING = 1000;

	/**
	*    keys of the rows in the account file
	*/
	public static final String KEY_BANK_CENTS = "BankCents";
	/**
	 * No key is a prefix of another, which matters because findRow matches rows with startsWith.
	 */
	public static final String KEY_GAME_ZONE_OPEN_COUNT = "GameZoneOpenCount";
	public static final String KEY_GAME_ZONE_TIME = "GameZoneTime";
	public static final String KEY_CHECKERS_ZONE_OPEN_COUNT = "CheckersZoneOpenCount";
	public static final String KEY_CHECKERS_ZONE_TIME = "CheckersZoneTime";
	public static final String KEY_CHECKERS_RATING = "CheckersRating";

	AccountStore store = null;

	int bankCents = ZERO;

	int gameZoneOpenCount = ZERO;
	GameClock gameZoneTime = null;

	int checkersZoneOpenCount = ZERO;
	GameClock checkersZoneTime = null;

	/**
	 * Stays -1 until load or parse sets it; load gives a missing row DEFAULT_RATING.
	 */
	int checkersRating = -1;

	/**
	*    * @param           file the account store holding the rows
	*	* @exception 	none
	******************************************************/
	public PlayerStats(AccountStore file)
	{
		this.store = file;

		gameZoneTime = new GameClock();
		checkersZoneTime = new GameClock();
	}

	/**
	*    * @param           token is the start of the row to find
	*    * @return  the row index, or -1 if not found
	*	* @exception 	none
	******************************************************/
	public int findRow(String token)
	{
		// Scanning stops at the first null slot, so rows must be packed from index 0 with no gaps;
		// a row after a gap is never found.
		for(int i=0; i<store.MAX_ENTRIES; i++)
		{
			if(store.entries[i] == null)
				return -1;

			if(store.entries[i].startsWith(token))
				return i;
		}

		return -1;
	}

	/**
	*    * @param           the row name and its value
	*    * @return  the row index, or -1 if the table is full
	*	* @exception 	none
	******************************************************/
	public int addRow(String valueTitle, String value)
	{
		// The new row goes into the first null slot, which with packed rows is right after the
		// last one; -1 means all MAX_ENTRIES slots are taken.
		for(int i=0; i<store.MAX_ENTRIES; i++)
		{
			if(store.entries[i] == null)
			{
				store.entries[i] = valueTitle + "," + value + "," + store.NEWLINE;
				return i;
			}
		}

		return -1;
	}

	/**
	*    * @param           token is the name like BankCents
	*    * @return  value as a string that must be converted
	*	* @exception 	calling method must check for null
	******************************************************/
	public String getValue(String valueTitle, String defaultValue)
	{
		int index;
		String value;

		index = findRow(valueTitle);

		// A missing row is created with the default, so the first load against an empty table
		// fills in every key.
		if(index == -1)
			index = addRow(valueTitle, defaultValue);

		if(index == -1)
			return null;

		try
		{
			// The row is split on commas and the second token taken; e.g. "BankCents,250,\n"
			// yields "250". A row with no value token throws and gives null.
			StringTokenizer st = new StringTokenizer(store.entries[index], ",");
			st.nextToken();
			value = st.nextToken().toString();
		}

		catch (Exception ex)
		{
			return null;
		}

		return value;
	}

	public int getBankCents()
	{
		return bankCents;
	}
	public void setBankCents(int bankCents)
	{
		this.bankCents = bankCents;
	}

	public int getCheckersRating()
	{
		return checkersRating;
	}
	public void setCheckersRating(int checkersRating)
	{
		this.checkersRating = checkersRating;
	}

	public void addGameZoneTime(GameClock timeDelta)
	{
		gameZoneTime.add(timeDelta);
	}
	public void tickCheckersZoneTime(GameClock timeDelta)
	{
		checkersZoneTime.tick();
	}
	public void computeDelta(PlayerStats earlier, PlayerStats later)
	{
		// Open counts in the result are set to 1 rather than computed as a difference.
		gameZoneOpenCount = 1;

		bankCents = later.bankCents - earlier.bankCents;

		// The subtraction happens in place, so later's clock is left holding the difference as
		// well as this object's copy. AccountStore.merge calls this with its totals as earlier and
		// its snapshot as later.
		later.gameZoneTime.subtract(earlier.gameZoneTime);
		gameZoneTime.copy(later.gameZoneTime);

		checkersZoneOpenCount = 1;
		checkersRating = later.checkersRating - earlier.checkersRating;

		later.checkersZoneTime.subtract(earlier.checkersZoneTime);
		checkersZoneTime.copy(later.checkersZoneTime);
	}

	public void add(PlayerStats delta)
	{
		bankCents += delta.bankCents;

		gameZoneTime.add(delta.gameZoneTime);
		gameZoneOpenCount += delta.gameZoneOpenCount;

		checkersRating += delta.checkersRating;

		checkersZoneOpenCount += delta.checkersZoneOpenCount;
		checkersZoneTime.add(delta.checkersZoneTime);
	}

	/**
	*    * @param           the row name like BankCents and its new value
	*    * @return  false if the row does not exist
	*	* @exception 	none
	******************************************************/
	public boolean updateRow(String valueTitle, String value)
	{
		int index = findRow(valueTitle);

		if(index == -1)
		{
			return false;
		}
		store.entries[index] = valueTitle + "," + value + "," + store.NEWLINE;

		return true;
	}

	/**
	*    * @param           none
	*    * @return  always true
	*	* @exception 	none
	******************************************************/
	public boolean save()
	{
		// updateRow results are ignored, so a key without a row is skipped silently and true is
		// still returned.
		updateRow(KEY_BANK_CENTS, Integer.toString(bankCents));

		updateRow(KEY_GAME_ZONE_OPEN_COUNT, Integer.toString(gameZoneOpenCount));
		updateRow(KEY_GAME_ZONE_TIME, gameZoneTime.toString());

		updateRow(KEY_CHECKERS_ZONE_OPEN_COUNT, Integer.toString(checkersZoneOpenCount));
		updateRow(KEY_CHECKERS_ZONE_TIME, checkersZoneTime.toString());

		updateRow(KEY_CHECKERS_RATING, Integer.toString(checkersRating));

		return true;
	}

	/**
	*    * @param           none
	*    * @return  false if a value could not be parsed
	*	* @exception 	none
	******************************************************/
	public boolean load()
	{
		GameClock gc = new GameClock();

		// Defaults are "0" for cents and counts, "0&0&0" from a fresh GameClock for times, and
		// DEFAULT_RATING for the rating.
		String sBank = getValue(KEY_BANK_CENTS, Integer.toString(ZERO));
		String sGzOpenCount = getValue(KEY_GAME_ZONE_OPEN_COUNT, "0");
		String sGzTime = getValue(KEY_GAME_ZONE_TIME, gc.toString());

		String sCzOpenCount = getValue(KEY_CHECKERS_ZONE_OPEN_COUNT, "0");
		String sCzTime = getValue(KEY_CHECKERS_ZONE_TIME, gc.toString());

		String sCheckersRating = getValue(KEY_CHECKERS_RATING, Integer.toString(DEFAULT_RATING));


		// A null or non-numeric value makes Integer.valueOf throw, returning false with earlier
		// fields already assigned. Clock text never causes false, because GameClock.parse swallows
		// its own errors.
		try
		{
			bankCents = (Integer.valueOf(sBank)).intValue();

			gameZoneOpenCount = (Integer.valueOf(sGzOpenCount)).intValue();
			gameZoneTime.parse(sGzTime);

			checkersZoneOpenCount = (Integer.valueOf(sCzOpenCount)).intValue();
			checkersZoneTime.parse(sCzTime);

			checkersRating = (Integer.valueOf(sCheckersRating)).intValue();
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}

	public String toString()
	{
		// Produces six ';'-terminated fields, e.g. "250;3;1&5&0;2;0&40&12;1000;", which parse
		// reads back in the same order.
		StringBuffer values = new StringBuffer();

		values.append(Integer.toString(bankCents));
		values.append(";");

		values.append(Integer.toString(gameZoneOpenCount));
		values.append(";");
		values.append(gameZoneTime.toString());
		values.append(";");

		values.append(Integer.toString(checkersZoneOpenCount));
		values.append(";");
		values.append(checkersZoneTime.toString());
		values.append(";");

		values.append(Integer.toString(checkersRating));
		values.append(";");

		return values.toString();
	}

	public String title()
	{
		StringBuffer title = new StringBuffer();

		// Two lines: the checkers time and open count, then the games time and open count, e.g.
		// "Checkers -  00:40:12 (2)".
		title.append("Checkers -  ");
		title.append(checkersZoneTime.format());
		title.append(" (");
		title.append(Integer.toString(checkersZoneOpenCount));
		title.append(")");

		title.append("\n");

		title.append("Games");
		title.append(" - ");
		title.append(gameZoneTime.format());
		title.append(" (");
		title.append(Integer.toString(gameZoneOpenCount));
		title.append(")");

		return title.toString();
	}

	public void parse(String str)
	{
		StringTokenizer sToken = new StringTokenizer(str, ";");

		// A missing or bad token stops parsing silently, leaving the remaining fields at their
		// earlier values.
		try
		{
			bankCents = ((Integer.valueOf(sToken.nextToken())).intValue());

			gameZoneOpenCount = ((Integer.valueOf(sToken.nextToken())).intValue());
			gameZoneTime.parse(sToken.nextToken().toString());

			checkersZoneOpenCount = ((Integer.valueOf(sToken.nextToken())).intValue());
			checkersZoneTime.parse(sToken.nextToken().toString());

			checkersRating = ((Integer.valueOf(sToken.nextToken())).intValue());
		}
		catch (Exception e)
		{
		}
	}
}
