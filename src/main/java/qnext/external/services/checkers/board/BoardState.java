/*
 * Holds a checkers position as 64 signed bytes indexed by row * 8 + column. Negative values are
 * black, positive values are white, and a magnitude of 2 marks a king. getPiece and setPiece map
 * coordinates through toIndex and check the result against the top of the array. setupStart puts
 * black on the dark squares of rows 0 to 2 and white on those of rows 5 to 7, and copyFrom copies
 * another board square by square.
 */
package qnext.external.services.checkers.board;

public class BoardState {
	public static final byte EMPTY = 0;
	public static final byte BLACK = -1;
	public static final byte BLACK_KING = -2;
	public static final byte WHITE = 1;
	public static final byte WHITE_KING = 2;

	public byte[] squares;

	public BoardState() {
		squares = new byte[64];
	}

	/**
	 * Example: column 3, row 2 gives 2 * 8 + 3 = 19. Only getPiece and setPiece check the upper
	 * limit of the result.
	 */
	public byte toIndex(byte column, byte row) {
		byte result = (byte) (row * 8 + column);
		return result;
	}

	public byte getPiece(byte column, byte row) {
		byte index = toIndex(column, row);
		if (index > 63) {
			return EMPTY;
		}
		return squares[index];
	}

	public void setPiece(byte column, byte row, byte piece) {
		byte index = toIndex(column, row);
		if (index < 64) {
			squares[index] = piece;
		}
	}

	public void setupStart() {
		// initSample clears the board and returns false, so the standard layout below always
		// replaces what it placed.
		if (initSample()) {
			return;
		}

		// clear all
		for (byte i = 0; i < 64; i++) {
			squares[i] = EMPTY;
		}

		// set black pieces
		for (byte j = 0; j < 8; j++) {
			for (byte i = 0; i < 3; i++) {
				// The column goes in as the first argument, but the parity test adds both values,
				// so the order does not change the result.
				if (isDarkSquare(j, i)) {
					byte index = toIndex(j, i);
					squares[index] = BLACK;
				}
			}
		}

		// set white
		for (byte j = 0; j < 8; j++) {
			for (byte i = 5; i < 8; i++) {
				if (isDarkSquare(j, i)) {
					byte index = toIndex(j, i);
					squares[index] = WHITE;
				}
			}
		}
	}

	public boolean isDarkSquare(byte row, byte column) {
		if ((row + column) % 2 == 0) {
			return true;
		}
		return false;
	}

	public void copyFrom(BoardState board0) {
		for (byte i = 0; i < 64; i++) {
			squares[i] = board0.squares[i];
		}
	}

	/** Clears the board and places three kings; always returns false. */
	public boolean initSample() {
		for (byte i = 0; i < 64; i++) {
			squares[i] = EMPTY;
		}

		squares[59] = WHITE_KING;
		squares[32] = WHITE_KING;
		squares[57] = BLACK_KING;
		
		return false;
	}
}
