/*
 * Keeps a player's bank balance, chess rating, and open counts and times for two zones, and moves
 * them between three forms. loadFromStore and saveToStore read and rewrite lines of the form
 * key,value, in the shared store.profiles array. toString and parse use a single
 * semicolon-separated string of the six values. setDifference and add build deltas between two
 * profiles and sum them.
 */
package qnext.external.services.chess.render;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class PlayerProfile {
	
	public static final int DEFAULT_BANK_CENTS = 0;
	public static final int DEFAULT_RATING = 1000;
	
	public static final String BANK_CENTS_KEY = "BankCents";
	public static final String GAME_ZONE_OPEN_COUNT_KEY = "GameZoneOpenCount";
	public static final String GAME_ZONE_TIME_KEY = "GameZoneTime";
	public static final String CHESS_ZONE_OPEN_COUNT_KEY = "ChessZoneOpenCount";
	public static final String CHESS_ZONE_TIME_KEY = "ChessZoneTime";
	public static final String CHESS_RATING_KEY = "ChessRating";

	int bankCents = DEFAULT_BANK_CENTS;
	int gameZoneOpenCount = 0;
	ClockTime gameZoneTime = null;
	int chessZoneOpenCount = 0;
	ClockTime chessZoneTime = null;
	/**
	 * Stays -1 until loaded or parsed; the stored default is DEFAULT_RATING.
	 */
	int chessRating = -1;
	
	ProfileStore store;
	
	public PlayerProfile(ProfileStore store) {
		this.store = store;
		WeakReference weak;
		weak = new WeakReference(gameZoneTime = new ClockTime());
		weak = new WeakReference(chessZoneTime = new ClockTime());
	}
	
	// Store lines have the form "key,value,"; an empty slot ends the list.
	public int findEntry(String key) {
		for(int i=0;i<KeyValueTable.MAX_ENTRIES;i++) {
			if(store.profiles[i]==null)
				return -1;
			// A line matches when it starts with the key, so a longer key beginning with the same
			// text would also match.
			if(store.profiles[i].startsWith(key))
				return i;
		}
		return -1;
	}
	
	/**
	 * Scans KeyValueTable.MAX_ENTRIES slots of store.profiles for the first null one and returns
	 * -1 if none is free.
	 */
	public int addEntry(String key, String value) {
		for(int i=0;i<KeyValueTable.MAX_ENTRIES;i++) {
			if(store.profiles[i]==null) {
				store.profiles[i] = key+","+value+","+store.NEWLINE;
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A missing key is first written with defaultValue, so reading can also add lines. The value
	 * is the second comma token: ChessRating,1000, gives 1000. In ChessRating,, the empty value
	 * leaves only one token, so the second nextToken throws and null is returned. Null also comes
	 * back when the store is full.
	 */
	public String getValue(String key,String defaultValue) {
		int index=findEntry(key);
		if(index==-1) 
			index=addEntry(key, defaultValue);
		if(index==-1)
			return null;
		try {
			String myLine=store.profiles[index];
			StringTokenizer t=new StringTokenizer(myLine,",");
			t.nextToken();
			String result=(t.nextToken()).toString();
			return result;
		}
		catch(Exception ee) {
			return null;
		}
	}
	
	public int getBankCents() {
		return bankCents;
	}
	
	public void setBankCents(int amount) {
		this.bankCents=amount;
	}
	
	public int getChessRating() {
		return chessRating;
	}
	
	public void setChessRating(int value) {
		this.chessRating=value;
	}
			
	public void addGameZoneTime(ClockTime amount) {
		gameZoneTime.add(amount);
	}
	
	public void resetChessZoneTime(ClockTime amount) {
		chessZoneTime.tick();
	}
	
	/**
	 * Makes this profile the change from oldProf to newProf. Bank and rating become differences
	 * (rating 1000 then 1040 gives 40), each open count becomes 1, and the times are copied from
	 * newProf after oldProf's are subtracted.
	 */
	public void setDifference(PlayerProfile oldProf,PlayerProfile newProf) {
		gameZoneOpenCount=1;
		bankCents = newProf.bankCents-oldProf.bankCents;
		newProf.gameZoneTime.subtract(oldProf.gameZoneTime);
		gameZoneTime.copyFrom(newProf.gameZoneTime);
		chessZoneOpenCount=1;
		chessRating = newProf.chessRating-oldProf.chessRating;
		newProf.chessZoneTime.subtract(oldProf.chessZoneTime);
		chessZoneTime.copyFrom(newProf.chessZoneTime);
	}
	
	/**
	 * Adds another profile field by field, so summing setDifference results gives running totals.
	 */
	public void add(PlayerProfile otherProf) {
		bankCents+=otherProf.bankCents;
		gameZoneTime.add(otherProf.gameZoneTime);
		gameZoneOpenCount+=otherProf.gameZoneOpenCount;
		chessRating += otherProf.chessRating;
		chessZoneOpenCount += otherProf.chessZoneOpenCount;
		chessZoneTime.add(otherProf.chessZoneTime);
	}
	
	public boolean updateEntry(String key,String value) {
		int index=findEntry(key);
		if(index==-1)
			return false;
		store.profiles[index] = key+","+value+","+store.NEWLINE;
		return true;
	}
	
	/**
	 * updateEntry only rewrites lines that already exist, so keys absent from the store are not
	 * written; loadFromStore adds any missing key with its default. The method always returns
	 * true.
	 */
	public boolean saveToStore() {
		updateEntry(BANK_CENTS_KEY,Integer.toString(bankCents));
		updateEntry(GAME_ZONE_OPEN_COUNT_KEY,Integer.toString(gameZoneOpenCount));
		updateEntry(GAME_ZONE_TIME_KEY,gameZoneTime.toString());
		updateEntry(CHESS_ZONE_OPEN_COUNT_KEY,Integer.toString(chessZoneOpenCount));
		updateEntry(CHESS_ZONE_TIME_KEY,chessZoneTime.toString());
		updateEntry(CHESS_RATING_KEY,Integer.toString(chessRating));
		return true;
	}
 
	/**
	 * Reads each value in turn, adding defaults for missing keys. A null or unparsable value
	 * throws, so the call returns false, and any fields read before it have already changed.
	 */
	public boolean loadFromStore() {
		ClockTime zeroTime = new ClockTime();
		String bankCentsString = getValue(BANK_CENTS_KEY,Integer.toString(DEFAULT_BANK_CENTS));
		String gameZoneOpenCountString = getValue(GAME_ZONE_OPEN_COUNT_KEY,"0");
		String gameZoneTimeString = getValue(GAME_ZONE_TIME_KEY,zeroTime.toString());
		String chessZoneOpenCountString = getValue(CHESS_ZONE_OPEN_COUNT_KEY,"0");
		String chessZoneTimeString = getValue(CHESS_ZONE_TIME_KEY,zeroTime.toString());
		String chessRatingString = getValue(CHESS_RATING_KEY,Integer.toString(DEFAULT_RATING));
		try {
			bankCents = Integer.valueOf(bankCentsString);
			gameZoneOpenCount = Integer.valueOf(gameZoneOpenCountString);
			gameZoneTime.parse(gameZoneTimeString);	
			chessZoneOpenCount = Integer.valueOf(chessZoneOpenCountString);
			chessZoneTime.parse(chessZoneTimeString);	
			chessRating = Integer.valueOf(chessRatingString);
			return true;
		}
		catch(Exception ee) { return false; }
	}
	
	/**
	 * Writes six values in the order parse expects, each followed by a semicolon.
	 */
	public String toString() {
		return 
		Integer.toString(bankCents)+";"+
		Integer.toString(gameZoneOpenCount)+";"+
		gameZoneTime.toString()+";"+
		Integer.toString(chessZoneOpenCount)+";"+
		chessZoneTime.toString()+";"+
		Integer.toString(chessRating)+";";
	}
	
	public String getSummary() {
		return
		"Chess - "+chessZoneTime.format()+" ("+Integer.toString(chessZoneOpenCount)+")"+"\n"+
		"Games"+" - "+gameZoneTime.format()+" ("+Integer.toString(gameZoneOpenCount)+")";
	}
	
	/**
	 * Reads the six fields in toString's order and stops quietly at the first missing or bad
	 * token, keeping the fields already set. For example, 150;2 sets only bankCents and
	 * gameZoneOpenCount, then fails on the third token.
	 */
	public void parse(String filePart) {
		StringTokenizer t=new StringTokenizer(filePart,";");
		WeakReference weakT = null;
		weakT = new WeakReference(t);
		try {
			bankCents=Integer.valueOf(t.nextToken()).intValue();
			gameZoneOpenCount=Integer.valueOf(t.nextToken()).intValue();
			gameZoneTime.parse(t.nextToken().toString());
			chessZoneOpenCount=Integer.valueOf(t.nextToken()).intValue();
			chessZoneTime.parse(t.nextToken().toString());
			chessRating = Integer.valueOf(t.nextToken()).intValue();
		}
		catch(Exception ee) { 
		}
	}
}
