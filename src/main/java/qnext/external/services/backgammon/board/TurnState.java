/*
 * Tracks one turn's moves in four parallel slots: a die value in points, a used flag in hit, a
 * pair of bytes, and a blocked flag. set loads a roll, where doubles fill all four slots and other
 * rolls use two. The query methods treat a slot as spent once it is hit or its value is zero.
 * toString and parse carry the whole state as 21 comma-separated tokens.
 */
package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class TurnState {
public byte[] points = null;
public boolean[] hit = null;
public byte[][] pairs = null;
public boolean[] blocked = null;
public byte player = -1;
/** The move engines' name for points. */
public byte[] values;

public TurnState() {
WeakReference ref = null;
ref = new WeakReference(points = new byte[4]);
ref = new WeakReference(hit = new boolean[4]);
ref = new WeakReference(pairs = new byte[4][2]);
ref = new WeakReference(blocked = new boolean[4]);
// values is the same array as points, so a write through either is seen by both. copyFrom copies
// element by element, which keeps the two aliased.
values = points;
}

public void clear() {
int i = 0;
	for (i = 0; i < 4; ++ i) {
		points[i] = 0;
		hit[i] = false;
		pairs[i][0] = -1;
		pairs[i][1] = -1;
		blocked[i] = false;
	}
}

public byte countHit() {
int i = 0;
byte result = 0;
for (i = 0; i < 4; ++ i) {
	if (hit[i] == true) {
		++ result;
	}
}

return result;
}

/**
 * A slot counts as spent when it is hit or its die value is zero. With 3 and 5 rolled and only
 * slot 0 hit, slot 1 still holds 5, so the answer is false.
 */
public boolean allMovesUsed() {
int i = 0;
boolean result = true;
for (i = 0; i < 4; ++ i) {
	if (hit[i] == false) {
		if (points[i] > 0) {
			result = false;
			break;
		}
	}
}

return result;
}

/**
 * clear resets the slots but not player. Slots 2 and 3 stay 0 unless both dice match.
 */
public void set(byte player, byte die1, byte die2) {
	clear();
	this.points[0] = die1;
	this.points[1] = die2;
	this.player = player;
	if (die1 == die2) {
		this.points[2] = points[0];
		this.points[3] = points[0];
	}
}

/**
 * Without doubles the result is 2 if the slot is hit and 0 otherwise. With doubles each of indexes
 * 0 and 1 stands for two hits: the result is countHit minus twice the index, held between 0 and 2.
 * For example, three hits give 2 for index 0 and 1 for index 1.
 */
public byte getMoveStatus(byte moveIndex) {
byte result = 2;
if (points[0] != points[1]) {
	// not doubles
	if (hit[moveIndex]) {
		result = 2;
	}
	else {
		result = 0;
	}		
}
else {
	int countHit = (int) countHit();
	if (countHit == 0) {
		// none used
		result = 0;
	}
	else if (countHit == 1) {
		if (moveIndex == 0) {
			result = 1;
		}
		else if (moveIndex == 1) {
			result = 0;
		}
	}
	else if (countHit == 2) {
		if (moveIndex == 0) {
			result = 2;
		}
		else if (moveIndex == 1) {
			result = 0;	
		}
	}
	else if (countHit == 3) {
		if (moveIndex == 0) {
			result = 2;
		}
		else if (moveIndex == 1) {
			result = 1;
		}		
	}
	else {
		result = 2;
	}
}

return result;
}

public void copyFrom(TurnState ts) {
	int i = 0;
	player = ts.player;
	for (i = 0; i < 4; ++ i) {
		points[i] = ts.points[i];
		hit[i] = ts.hit[i];
		pairs[i][0] = ts.pairs[i][0];
		pairs[i][1] = ts.pairs[i][1];
		blocked[i] = ts.blocked[i];	
	}
}

public boolean isMoveUsed(byte moveIndex) {
	boolean result = false;
	if (hit[moveIndex] == false) {
		if (points[moveIndex] > 0) {
			result = false;
		}
		else {
			result = true;
		}
	}
	else {
		result = true;
	}
	return result;
}

public boolean isUsed(byte moveIndex) {
	return isMoveUsed(moveIndex);
}

/**
 * A missing token or one that is not a byte throws, so true is the only value ever returned.
 */
public boolean parse(String s) {
boolean done = true;
StringTokenizer tokenizer = new StringTokenizer(s, ",");
WeakReference ref = new WeakReference(tokenizer);
int i = 0;
	for (i = 0; i < 4; ++ i) {
		points[i] = Byte.valueOf(tokenizer.nextToken()).byteValue();
		hit[i] = Boolean.valueOf(tokenizer.nextToken()).booleanValue();
		pairs[i][0] = Byte.valueOf(tokenizer.nextToken()).byteValue();
		pairs[i][1] = Byte.valueOf(tokenizer.nextToken()).byteValue();	
		blocked[i] = Boolean.valueOf(tokenizer.nextToken()).booleanValue();
	}
	player = Byte.valueOf(tokenizer.nextToken()).byteValue();
	return done;
}


public String toString() {

	String result = "";

	int i;
	
	for (i = 0; i < 4; ++ i) {
	  result += Byte.toString(points[i]) + ",";
	  result += Boolean.toString(hit[i]) + ",";
	  result += Byte.toString(pairs[i][0]) + ",";
	  result += Byte.toString(pairs[i][1]) + ",";
	  result += Boolean.toString(blocked[i]) + ",";
	}
	result += Byte.toString(player) + ",";
	return result;
}


}
