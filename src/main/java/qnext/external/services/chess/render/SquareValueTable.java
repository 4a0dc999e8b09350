/*
 * Fills a values[x][y][slot] table of 8 by 8 cells with 8 numbers each. initTables writes the same
 * literal numbers for either orientation but passes both cell coordinates through an index map, so
 * true mirrors the table along both axes. Slots 2 and 3 come from a per-column loop, and the other
 * six slots come from one setEntry call per cell.
 */
package qnext.external.services.chess.render;

import java.lang.ref.WeakReference;

public class SquareValueTable
{
	/**
	 * Names for the third index of values; initTables and setEntry use the same numbers as
	 * literals.
	 */
	public static final int SLOT_0 = 0;

	public static final int SLOT_1 = 1;

	public static final int SLOT_2 = 2;

	public static final int SLOT_3 = 3;

	public static final int SLOT_4 = 4;

	public static final int SLOT_5 = 5;

	public static final int SLOT_6 = 6;

	public static final int SLOT_7 = 7;

	public int[][][] values;

	public SquareValueTable()
	{
		// The table is built with orientation true, so the other layout needs a later
		// initTables(false) call.
		WeakReference weakref = new WeakReference(values = new int[8][8][8]);

		initTables(true);
	}

	/**
	 * Every cell and slot is written on each call, so switching orientation fully replaces the old
	 * contents.
	 */
	public void initTables(boolean orientation)
	{
		int b;
		int[] newIndex = new int[8];

		// Index map so the 0 and 7 ends can be swapped while the values
		// below stay laid out the same.
		newIndex[0] = 0;
		newIndex[1] = 1;
		newIndex[2] = 2;
		newIndex[3] = 3;
		newIndex[4] = 4;
		newIndex[5] = 5;
		newIndex[6] = 6;
		newIndex[7] = 7;

		// Reversed map: newIndex[b] is 7 - b, so an entry written at newIndex[0], newIndex[7]
		// lands in values[7][0].
		if ( orientation )
		{
			newIndex[0] = 7;
			newIndex[1] = 6;
			newIndex[2] = 5;
			newIndex[3] = 4;
			newIndex[4] = 3;
			newIndex[5] = 2;
			newIndex[6] = 1;
			newIndex[7] = 0;
		}

		// Within a column x, slots 2 and 3 get the same value for each y; with orientation true, y
		// = 0 gets 79 and y = 7 gets 338.
		for ( b = 0; b < 8; b++ )
		{
			// Slots 2 and 3 depend only on the row.
			values[newIndex[b]][newIndex[7]][2] = 79;
			values[newIndex[b]][newIndex[6]][2] = 110;
			values[newIndex[b]][newIndex[5]][2] = 143;
			values[newIndex[b]][newIndex[4]][2] = 178;
			values[newIndex[b]][newIndex[3]][2] = 215;
			values[newIndex[b]][newIndex[2]][2] = 254;
			values[newIndex[b]][newIndex[1]][2] = 295;
			values[newIndex[b]][newIndex[0]][2] = 338;

			values[newIndex[b]][newIndex[7]][3] = 79;
			values[newIndex[b]][newIndex[6]][3] = 110;
			values[newIndex[b]][newIndex[5]][3] = 143;
			values[newIndex[b]][newIndex[4]][3] = 178;
			values[newIndex[b]][newIndex[3]][3] = 215;
			values[newIndex[b]][newIndex[2]][3] = 254;
			values[newIndex[b]][newIndex[1]][3] = 295;
			values[newIndex[b]][newIndex[0]][3] = 338;
		}

		// The 64 calls cover every cell once: each group of eight fills one row y, stepping x from
		// newIndex[0] to newIndex[7].
		setEntry(newIndex[0], newIndex[7], 102, 58, 103, 52, 30, 1);
		setEntry(newIndex[1], newIndex[7], 156, 57, 157, 52, 32, 1);
		setEntry(newIndex[2], newIndex[7], 210, 54, 212, 53, 30, 2);
		setEntry(newIndex[3], newIndex[7], 265, 54, 265, 53, 32, 3);
		setEntry(newIndex[4], newIndex[7], 318, 54, 318, 53, 30, 4);
		setEntry(newIndex[5], newIndex[7], 371, 56, 371, 53, 32, 5);
		setEntry(newIndex[6], newIndex[7], 425, 57, 424, 54, 30, 6);
		setEntry(newIndex[7], newIndex[7], 476, 59, 475, 54, 31, 7);

		setEntry(newIndex[0], newIndex[6], 96, 60, 97, 54, 33, 1);
		setEntry(newIndex[1], newIndex[6], 151, 59, 153, 54, 32, 1);
		setEntry(newIndex[2], newIndex[6], 207, 57, 208, 54, 33, 2);
		setEntry(newIndex[3], newIndex[6], 263, 55, 264, 54, 33, 3);
		setEntry(newIndex[4], newIndex[6], 319, 56, 318, 55, 33, 4);
		setEntry(newIndex[5], newIndex[6], 372, 57, 373, 55, 32, 5);
		setEntry(newIndex[6], newIndex[6], 427, 59, 426, 56, 33, 6);
		setEntry(newIndex[7], newIndex[6], 482, 58, 481, 56, 33, 7);

		setEntry(newIndex[0], newIndex[5], 90, 60, 91, 55, 34, 1);
		setEntry(newIndex[1], newIndex[5], 147, 61, 149, 55, 35, 1);
		setEntry(newIndex[2], newIndex[5], 204, 59, 205, 55, 35, 2);
		setEntry(newIndex[3], newIndex[5], 261, 59, 261, 55, 36, 3);
		setEntry(newIndex[4], newIndex[5], 318, 57, 318, 56, 35, 4);
		setEntry(newIndex[5], newIndex[5], 374, 59, 374, 56, 36, 5);
		setEntry(newIndex[6], newIndex[5], 429, 60, 430, 57, 35, 6);
		setEntry(newIndex[7], newIndex[5], 485, 63, 485, 57, 36, 7);

		setEntry(newIndex[0], newIndex[4], 84, 63, 84, 56, 37, 1);
		setEntry(newIndex[1], newIndex[4], 142, 63, 143, 56, 35, 1);
		setEntry(newIndex[2], newIndex[4], 201, 61, 202, 56, 37, 2);
		setEntry(newIndex[3], newIndex[4], 260, 58, 261, 56, 36, 3);
		setEntry(newIndex[4], newIndex[4], 319, 59, 318, 57, 37, 4);
		setEntry(newIndex[5], newIndex[4], 375, 60, 377, 57, 36, 5);
		setEntry(newIndex[6], newIndex[4], 432, 62, 433, 58, 38, 6);
		setEntry(newIndex[7], newIndex[4], 489, 63, 490, 58, 37, 7);

		setEntry(newIndex[0], newIndex[3], 77, 64, 79, 57, 38, 1);
		setEntry(newIndex[1], newIndex[3], 138, 64, 138, 57, 39, 1);
		setEntry(newIndex[2], newIndex[3], 198, 61, 199, 57, 38, 2);
		setEntry(newIndex[3], newIndex[3], 258, 61, 259, 58, 39, 3);
		setEntry(newIndex[4], newIndex[3], 319, 60, 319, 58, 39, 4);
		setEntry(newIndex[5], newIndex[3], 377, 62, 377, 58, 39, 5);
		setEntry(newIndex[6], newIndex[3], 436, 62, 437, 59, 38, 6);
		setEntry(newIndex[7], newIndex[3], 495, 66, 494, 60, 39, 7);

		setEntry(newIndex[0], newIndex[2], 70, 68, 72, 61, 41, 0);
		setEntry(newIndex[1], newIndex[2], 132, 66, 133, 61, 40, 1);
		setEntry(newIndex[2], newIndex[2], 194, 63, 196, 61, 41, 2);
		setEntry(newIndex[3], newIndex[2], 256, 62, 257, 61, 41, 3);
		setEntry(newIndex[4], newIndex[2], 318, 63, 317, 62, 41, 4);
		setEntry(newIndex[5], newIndex[2], 379, 64, 378, 62, 40, 5);
		setEntry(newIndex[6], newIndex[2], 439, 67, 439, 62, 41, 6);
		setEntry(newIndex[7], newIndex[2], 500, 65, 500, 62, 40, 7);

		setEntry(newIndex[0], newIndex[1], 63, 70, 63, 62, 43, 0);
		setEntry(newIndex[1], newIndex[1], 126, 68, 127, 62, 43, 1);
		setEntry(newIndex[2], newIndex[1], 191, 66, 191, 62, 42, 2);
		setEntry(newIndex[3], newIndex[1], 255, 64, 255, 62, 43, 3);
		setEntry(newIndex[4], newIndex[1], 319, 63, 319, 63, 44, 4);
		setEntry(newIndex[5], newIndex[1], 381, 67, 380, 64, 44, 5);
		setEntry(newIndex[6], newIndex[1], 442, 67, 443, 64, 44, 6);
		setEntry(newIndex[7], newIndex[1], 505, 68, 505, 64, 44, 7);

		setEntry(newIndex[0], newIndex[0], 55, 72, 55, 64, 46, 0);
		setEntry(newIndex[1], newIndex[0], 121, 72, 121, 64, 45, 1);
		setEntry(newIndex[2], newIndex[0], 186, 69, 187, 64, 46, 2);
		setEntry(newIndex[3], newIndex[0], 253, 67, 254, 64, 47, 3);
		setEntry(newIndex[4], newIndex[0], 318, 67, 318, 64, 47, 4);
		setEntry(newIndex[5], newIndex[0], 382, 68, 382, 64, 47, 5);
		setEntry(newIndex[6], newIndex[0], 446, 71, 447, 65, 47, 6);
		setEntry(newIndex[7], newIndex[0], 510, 70, 511, 65, 46, 7);
	}

	/**
	 * Writes slots 0, 5, 1, 4, 6 and 7 of one cell in that argument order: w1 goes to slot 0, b1
	 * to slot 1, b2 to slot 4, w2 to slot 5, pw to slot 6 and pb to slot 7. Slots 2 and 3 keep
	 * what the loop wrote.
	 */
	void setEntry(int x, int y, int w1, int w2, int b1, int b2, int pw, int pb)
	{
		values[x][y][0] = w1;
		values[x][y][5] = w2;
		values[x][y][1] = b1;
		values[x][y][4] = b2;
		values[x][y][6] = pw;
		values[x][y][7] = pb;
	}
}
