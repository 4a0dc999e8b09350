/*
 * Keeps one player's totals: bank cents, open counts and clocked time for the game zone and the
 * backgammon zone, and a skill value. These are stored as "key,value," lines in the
 * ProfileManager's lines array. load reads each key, adding a default line for any key that is
 * absent. save rewrites only lines that already exist, so calling load first ensures every key has
 * a line. toString and parse carry the same six fields as one semicolon-separated string.
 * setDifference and add combine records, so sessions can be subtracted and then summed into
 * totals.
 */
package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class PlayerStats {
   public static final int ZERO = 0;
   public static final int DEFAULT_SKILL = 1000;
	public static final String KEY_BANK_CENTS = "BankCents";
	public static final String KEY_GAME_ZONE_OPEN_COUNT = "GameZoneOpenCount";
	public static final String KEY_GAME_ZONE_TIME = "GameZoneTime";
	public static final String KEY_BACKGAMMON_ZONE_OPEN_COUNT = "BackgammonZoneOpenCount";
	public static final String KEY_BACKGAMMON_ZONE_TIME = "BackgammonZoneTime";
	public static final String KEY_BACKGAMMON_SKILL = "BackgammonSkill";
	
	int bankCents = ZERO;
	int gameZoneOpenCount = ZERO;
	ClockTime gameZoneTime = null;
	
	int backgammonZoneOpenCount = ZERO;
	ClockTime backgammonZoneTime = null;


	/**
	 * Stays -1 until load or parse sets it; a profile without the key loads DEFAULT_SKILL.
	 */
	int skill = -1;
   ProfileManager storage;

	
	public PlayerStats(ProfileManager storage) {
	  this.storage = storage;
  	  WeakReference ref = null;
  	  ref = new WeakReference(gameZoneTime = new ClockTime());
	  ref = new WeakReference(backgammonZoneTime = new ClockTime());
	}

	/**
	 * Lines are filled from the front, so the first null ends the search. Matching is by prefix:
	 * the first line starting with key is returned, or -1 if none does.
	 */
	public int findSlot(String key) {
	  int i = 0;
 	  int result = -1;
	  for (i = 0; i < storage.MAX_PROFILE_LINES; i++) {
			if (storage.lines[i] == null) {
			  break;
		 }				
			if (storage.lines[i].startsWith(key)) {
			 result = i;
			 break;								
			}					
	  }
	  return result;
   }  
	
	/**
	 * Writes into the first empty line. It returns -1 when all MAX_PROFILE_LINES are taken.
	 */
	public int addSlot(String key, String value) {
	int i = 0;
	int result = -1;
  	for (i = 0; i < storage.MAX_PROFILE_LINES; i++) {
			if (storage.lines[i] == null) {
				storage.lines[i] = key + "," + value + "," + "\n";
				result = i;
				break;
		}					
	}
	return result;
	}



	
	/**
	 * A missing key is first stored with defaultValue, so a fresh profile gains a line for each
	 * key read. The value is the second comma token. null comes back when storage is full or the
	 * line has fewer than two tokens.
	 */
	public String getValue(String key, String defaultValue) {
	String result = null;
  	int i = findSlot(key);
	if (i == -1) {
	  i = addSlot(key, defaultValue);
	  if (i == -1) return null;
	}
	try {
     StringTokenizer tokenizer = new StringTokenizer(storage.lines[i], ",");
     String skipKey = tokenizer.nextToken();
	  String value = tokenizer.nextToken();
	  result = value.toString();
	} catch (Exception e) {
	  result = null;
	}
	return result;
	}	

	
	public int getBankCents() {
		return this.bankCents;
	}
	
	public void setBankCents(int cents) {
		this.bankCents = cents;
	}
	

	
	public int getSkill() {
		return skill;
	}
	
	public void setSkill(int skill) {
		this.skill = skill;
	}
	
	public void addGameTime(ClockTime ct) {
		gameZoneTime.add(ct);
	}
	
	public void resetBackgammonTime(ClockTime ct) {
		backgammonZoneTime.tick();
	}
	
	/**
	 * Open counts are set to 1, so add() of this difference raises each total by one. Time comes
	 * from calling subtract on b's clocks with a's and then copying b's clock.
	 */
	public void setDifference(PlayerStats a, PlayerStats b) {
		gameZoneOpenCount = 1;
		bankCents = b.bankCents - a.bankCents;
		b.gameZoneTime.subtract(a.gameZoneTime);
		gameZoneTime.copyFrom(b.gameZoneTime);
		
		backgammonZoneOpenCount = 1;

		skill = b.skill - a.skill;

		b.backgammonZoneTime.subtract(a.backgammonZoneTime);
		backgammonZoneTime.copyFrom(b.backgammonZoneTime);	
		
	}
	
	public void add(PlayerStats ps) {
		bankCents += ps.bankCents;
		gameZoneTime.add(ps.gameZoneTime);
		gameZoneOpenCount += ps.gameZoneOpenCount;
		
		skill += ps.skill;

		backgammonZoneOpenCount += ps.backgammonZoneOpenCount;
		backgammonZoneTime.add(ps.backgammonZoneTime);
	}


	public boolean updateSlot(String key, String value) {
		boolean result = false;
		int i = findSlot(key);
		if (i == -1) return result;
		result = true;
		String line = key + "," + value + "," + "\n";
		storage.lines[i] = line;
		return result;
	}



	
	/**
	 * Returns true whatever updateSlot reports, so keys without a line are skipped silently.
	 */
	public boolean save() {
		updateSlot(KEY_BANK_CENTS, Integer.toString(bankCents));
		updateSlot(KEY_GAME_ZONE_OPEN_COUNT, Integer.toString(gameZoneOpenCount));
		updateSlot(KEY_GAME_ZONE_TIME, gameZoneTime.toString());
		updateSlot(KEY_BACKGAMMON_ZONE_OPEN_COUNT, Integer.toString(backgammonZoneOpenCount));
		updateSlot(KEY_BACKGAMMON_ZONE_TIME, backgammonZoneTime.toString());
		updateSlot(KEY_BACKGAMMON_SKILL, Integer.toString(skill));
		return true;
	}
	
	/**
	 * Any parse failure returns false and leaves the fields set before it unchanged. A null value
	 * from getValue fails in Integer.valueOf and is caught the same way.
	 */
	public boolean load() {
	ClockTime temp = new ClockTime();
   String strBankCents = getValue(KEY_BANK_CENTS, Integer.toString(ZERO));
   String str_game_zone_open_count = getValue(KEY_GAME_ZONE_OPEN_COUNT, Integer.toString(ZERO));
   String str_game_zone_total_time = getValue(KEY_GAME_ZONE_TIME, temp.toString());
   String str_backgammon_zone_open_count = getValue(KEY_BACKGAMMON_ZONE_OPEN_COUNT, Integer.toString(ZERO));
   String str_backgammon_zone_total_time = getValue(KEY_BACKGAMMON_ZONE_TIME, temp.toString());
   String str_backgammon_zone_skill = getValue(KEY_BACKGAMMON_SKILL, Integer.toString(DEFAULT_SKILL));
   boolean result = true;
   try {
	   bankCents = Integer.valueOf(strBankCents).intValue();
			gameZoneOpenCount = Integer.valueOf(str_game_zone_open_count);
			gameZoneTime.parse(str_game_zone_total_time);
			backgammonZoneOpenCount = Integer.valueOf(str_backgammon_zone_open_count);
			backgammonZoneTime.parse(str_backgammon_zone_total_time);
			skill = Integer.valueOf(str_backgammon_zone_skill);
   } catch (Exception e) {
		 result = false;
   }
	return result;	
	}	
	
	public String toString() {

		String result = "";

	  result += Integer.toString(bankCents) + ";";
	  result += Integer.toString(gameZoneOpenCount) + ";";
	  result += gameZoneTime.toString() + ";";
	  result += Integer.toString(backgammonZoneOpenCount) + ";";
	  result += backgammonZoneTime.toString() + ";";
	  result += Integer.toString(skill) + ";";
	  return result;
	}

	
	public String getSummary() {
		return "Backgammon - " + backgammonZoneTime.format() + " (" + Integer.toString(backgammonZoneOpenCount) + ")\n" + "Games - " + gameZoneTime.format() + " (" + Integer.toString(gameZoneOpenCount) + ")";
	}

	
	/**
	 * Fields are read in toString order. A short or malformed string stops at the bad field, keeps
	 * the earlier ones and is ignored silently.
	 */
	public void parse(String s) {
		StringTokenizer tokenizer = new StringTokenizer(s, ";");
		WeakReference ref = new WeakReference(tokenizer);
		
		try {
			bankCents = Integer.valueOf(tokenizer.nextToken()).intValue();
			gameZoneOpenCount = Integer.valueOf(tokenizer.nextToken()).intValue();
  	         gameZoneTime.parse(tokenizer.nextToken().toString());
			backgammonZoneOpenCount = Integer.valueOf(tokenizer.nextToken()).intValue();
  	         backgammonZoneTime.parse(tokenizer.nextToken().toString());
			skill = Integer.valueOf(tokenizer.nextToken()).intValue();
		} catch (Exception e) {
		}
		
	}
	
}
