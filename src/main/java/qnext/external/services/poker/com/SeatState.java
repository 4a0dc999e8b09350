/*
 * Holds one seat's state during a hand and turns it into and out of a single comma-separated
 * record. The ProfileStore constructor builds a GameTime action log and a PlayerStats section.
 * load and the reset methods clear most fields and the log. toString and parseRecord write and
 * read the same 24 fields in the same order, so a field added to one must go in the other at the
 * same position. state and phase are separate codes that both use NONE for unset, and the
 * isSeated, isWaiting and isAllIn tests read state only.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class SeatState {

	/**
	 * Shared unset value for both state and phase: isUnset compares state against it, isNone
	 * compares phase.
	 */
	public static final int NONE = -1;

	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;

	public int state;
	/**
	 * Starts unset, and only the phase setters, resetState, resetPartial and parseRecord change
	 * it; it is the tenth record field.
	 */
	int phase = -1;
	public int handRank;
	public int primaryRank;
	public boolean folded;
	public boolean allIn;
	public boolean checked;
	/**
	 * toString does not write it, parseRecord does not read it and no reset touches it; isActive
	 * reads flag instead.
	 */
	public boolean active = true;
	public int[] counters;
	public int chosenCard = -1;
	public int dealtCount = -1;
	public int secondaryRank = -1;
	public boolean contender;
	public boolean lastToAct;
	public int amount;
	public boolean flag;
	public boolean sitting = false;
	public boolean waiting = false;
	int status;
	int count;
	int slot;
	String text;
	String caption;
	String tag;
	GameTime actionLog;
	/**
	 * setText and load strip these characters from text, so text holds no comma and cannot split
	 * the record that toString writes.
	 */
	String delimiters = ",;&#";
	public PlayerStats section;
	ProfileStore profiles;

	public SeatState(ProfileStore profileStore) {

		profiles = profileStore;
		WeakReference<GameTime> log;

		actionLog = new GameTime();
		log = new WeakReference<GameTime>(actionLog);
		counters = new int[4];
		WeakReference<int[]> ints = new WeakReference<int[]>(counters);
		for (int i = 0; i < 4; i++)
			counters[i] = -1;
		section = new PlayerStats(profiles);
		WeakReference<PlayerStats> stats = new WeakReference<PlayerStats>(section);
		amount = 0;
		status = 0;
		count = 0;
		slot = 0;
		handRank = -1;
		chosenCard = -1;
		dealtCount = -1;
		secondaryRank = -1;
		state = NONE;
		allIn = false;
		checked = false;
		lastToAct = false;
		flag = false;
		folded = false;
		caption = "";
		sitting = false;
		waiting = false;
	}

	/**
	 * actionLog and section stay null here, so resetState, load, parseRecord and toString throw
	 * NullPointerException on such an object. handRank keeps 0, not -1.
	 */
	public SeatState(int seatState) {

		WeakReference<int[]> ints;

		counters = new int[4];
		ints = new WeakReference<int[]>(counters);
		for (int i = 0; i < 4; i++)
			counters[i] = -1;
		amount = 0;
		status = 0;
		count = 0;
		slot = 0;
		state = seatState;
		allIn = false;
		checked = false;
		folded = false;
		caption = "";
		sitting = false;
		waiting = false;
	}

	public String getCaption() {return caption;}

	public String getText() {return text;}

	public void setText(String newText) {this.text = stripDelimiters(newText, delimiters);}

	public String getTag() {return tag;}

	public void setTag(String newTag) {this.tag = newTag;}

	/**
	 * Idle means status is exactly zero, the value every constructor and reset leaves.
	 */
	public boolean isIdle() {
		if (status == 0) return true;
		return false;
	}

	public int getStatus() {return status;}

	public void setStatus(int newStatus) {this.status = newStatus;}

	public int getCount() {return count;}

	public void setCount(int newCount) {this.count = newCount;}

	public boolean isNone() {return phase == NONE;}

	public boolean isPhaseOne() {return phase == STATE_ONE;}

	public boolean isPhaseTwo() {return phase == STATE_TWO;}

	public void setPhaseTwo() {this.phase = STATE_TWO;}

	public void clearPhase() {this.phase = NONE;}

	public void setPhaseOne() {this.phase = STATE_ONE;}

	public boolean isUnset() {return state == NONE;}

	/**
	 * Reports flag, not the active field.
	 */
	public boolean isActive() {return flag;}

	public void setFlag(boolean newFlag) {this.flag = newFlag;}

	/**
	 * Codes come from state alone: 3 and 5 count as seated, 4 and 6 as waiting, and 5 and 6 also
	 * as all-in, so state 5 is both seated and all-in; the sitting, waiting and allIn booleans are
	 * not consulted.
	 */
	public boolean isSeated() {return (state == 3) || (state == 5);}

	public boolean isWaiting() {return (state == 4) || (state == 6);}

	public boolean isAllIn() {return (state == 5) || (state == 6);}

	/**
	 * Tokenizes on each delimiter character and joins the pieces without them, so "a,b;;c" becomes
	 * "abc" and input made only of delimiters becomes ""; a null input throws NullPointerException
	 * from StringTokenizer.
	 */
	public String stripDelimiters(String input, String delims) {

		String words = "";
		String lastToken = "";
		StringTokenizer tokens = new StringTokenizer(input, delims);
		WeakReference<StringTokenizer> tok = new WeakReference<StringTokenizer>(tokens);

		while (tokens.hasMoreTokens())
		{
			String nextToken = tokens.nextToken().toString();
			words += nextToken;
		}

		return words;

	}  // end of stripDelimiters()

	/**
	 * resetState does not touch flag, folded, contender, amount or chosenCard, so those carry over from
	 * before. flag is only set here when newState is 1.
	 */
	public void load(int newState, String newText, String newCaption, int newStatus, int newCount, PlayerStats newData) {

		resetState();

		// section takes the text form of newData through parseFrom, not the newData reference; a
		// null newData leaves section as it was.
		if (newData != null)
		{
			section.parseFrom(newData.toString());
		}

		state = newState;

		if (state == 1)
		{
			state = NONE;       // state 1 is stored as NONE with the flag set
			flag = true;
		}

		// A null newText throws here, after state and flag have already been changed.
		text = stripDelimiters(newText, delimiters);
		caption = newCaption;
		status = newStatus;
		count = newCount;
		allIn = false;
		checked = false;
		actionLog.reset();
	}

	public void resetState() {

		for (int i = 0; i < 4; i++)
			counters[i] = -1;
		status = 0;
		count = 0;
		slot = 0;
		handRank = -1;
		state = NONE;
		allIn = false;
		checked = false;
		phase = NONE;

		caption = "";
		sitting = false;
		waiting = false;

		actionLog.reset();      // reset the action log

	}

	public void resetPartial() {

		// same as resetState() but keeps allIn and caption

		for (int i = 0; i < 4; i++)
			counters[i] = -1;
		status = 0;
		count = 0;
		slot = 0;
		handRank = -1;
		state = NONE;
		checked = false;
		phase = NONE;
		sitting = false;
		waiting = false;
		actionLog.reset();      // reset the action log

	}

	public int getSlot() {return slot;}

	public void setSlot(int newSlot) {this.slot = newSlot;}

	/**
	 * Unlike the reset methods, also zeroes amount, and leaves state, phase and status alone.
	 */
	public void clearCounters() {
		slot = 0;
		handRank = -1;
		amount = 0;
		for (int i = 0; i < 4; i++) counters[i] = -1;
	}

	/**
	 * Fields must come in exactly the order toString writes them: 24 fields. An empty text or tag
	 * (",,") is read back as an empty string. A comma inside tag, actionLog or section output
	 * shifts every later field. Too few tokens throws NoSuchElementException,
	 * and non-numeric text throws NumberFormatException.
	 */
	public void parseRecord(String record) {

		// Delimiters come back as tokens, so an empty field shows up as a lone comma instead of
		// vanishing.
		StringTokenizer tokens = new StringTokenizer(record, ",", true);
		WeakReference<StringTokenizer> toks = new WeakReference<StringTokenizer>(tokens);

		actionLog.parse(nextField(tokens));
		text = nextField(tokens);
		tag = nextField(tokens);
		counters[0] = Integer.valueOf(nextField(tokens));
		counters[1] = Integer.valueOf(nextField(tokens));
		counters[2] = Integer.valueOf(nextField(tokens));
		counters[3] = Integer.valueOf(nextField(tokens));
		handRank = Integer.valueOf(nextField(tokens));
		state = Integer.valueOf(nextField(tokens));
		phase = Integer.valueOf(nextField(tokens));
		amount = Integer.valueOf(nextField(tokens));
		chosenCard = Integer.valueOf(nextField(tokens));
		allIn = Boolean.valueOf(nextField(tokens));
		checked = Boolean.valueOf(nextField(tokens));
		lastToAct = Boolean.valueOf(nextField(tokens));
		contender = Boolean.valueOf(nextField(tokens));
		flag = Boolean.valueOf(nextField(tokens));
		folded = Boolean.valueOf(nextField(tokens));
		sitting = Boolean.valueOf(nextField(tokens));
		waiting = Boolean.valueOf(nextField(tokens));
		status = Integer.valueOf(nextField(tokens));
		count = Integer.valueOf(nextField(tokens));
		slot = Integer.valueOf(nextField(tokens));
		section.parseFrom(nextField(tokens));
	}

	/**
	 * Returns one field and swallows the comma after it: for "a,,b" the tokens are a , , b, so
	 * calls return "a", then "" for the second comma, then "b"; the last field has no comma after
	 * it, which the hasMoreTokens check allows for.
	 */
	private String nextField(StringTokenizer tokens) {
		String field = tokens.nextToken();
		if (field.equals(",")) return "";
		if (tokens.hasMoreTokens()) tokens.nextToken();
		return field;
	}

	/**
	 * Booleans are written as true or false, which Boolean.valueOf reads back; a null text or tag
	 * is written as the word null and read back as that string.
	 */
	public String toString() {

		// Comma-separated record, in the order read back by parseRecord().

		String rec = actionLog.toString() + "," +
		text + "," +
		tag + "," +
		Integer.toString(counters[0]) + "," +
		Integer.toString(counters[1]) + "," +
		Integer.toString(counters[2]) + "," +
		Integer.toString(counters[3]) + "," +
		Integer.toString(handRank) + "," +
		Integer.toString(state) + "," +
		Integer.toString(phase) + "," +
		Integer.toString(amount) + "," +
		Integer.toString(chosenCard) + "," +
		Boolean.toString(allIn) + "," +
		Boolean.toString(checked) + "," +
		Boolean.toString(lastToAct) + "," +
		Boolean.toString(contender) + "," +
		Boolean.toString(flag) + "," +
		Boolean.toString(folded) + "," +
		Boolean.toString(sitting) + "," +
		Boolean.toString(waiting) + "," +
		Integer.toString(status) + "," +
		Integer.toString(count) + "," +
		Integer.toString(slot) + "," +
		section.toString();

		return rec;
	}
}
