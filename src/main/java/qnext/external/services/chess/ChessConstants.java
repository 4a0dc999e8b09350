/*
 * Integer codes shared by the chess classes. BoardMouseListener does no hover or drag handling
 * unless the controller status equals MODE_TWO_B. The option groups reuse the values 0, 1 and 2,
 * so a value alone cannot tell which group it came from.
 */
package qnext.external.services.chess;

//A class for collecting various constants necessary for the game
public class ChessConstants {
	
	public static final int SQUARE_WIDTH = 30;
	public static final int SQUARE_HEIGHT = 30;
	public static final byte BOARD_ROWS = 6;
	public static final byte BOARD_COLUMNS = 6;
	/**
	 * MODE_ONE is a byte, while the other modes are int; it has the same value as MODE_TWO_A.
	 */
	public static final byte MODE_ONE = 1;
	
	public static final int MODE_ZERO = 0;
	public static final int MODE_TWO_A = 1;
	public static final int MODE_TWO_B = 2;
	
	public static final int OPTION_ZERO_A = 0;
	public static final int OPTION_ONE_A = 1;
	
	public static final int OPTION_ZERO_B = 0;
	public static final int OPTION_ONE_B = 1;
	
	public static final int OPTION_ZERO_C = 0;
	public static final int OPTION_ONE_C = 1;
	
	public static final int OPTION_ZERO_D = 0;
	public static final int OPTION_ONE_D = 1;
	
	public static final int OPTION_ZERO_E = 0;
	public static final int OPTION_ONE_E = 1;
	public static final int OPTION_TWO_A = 2;

	public static final int OPTION_TWO_B = 2;
	
	public static final int OPTION_ZERO_F = 0;
	public static final int OPTION_ONE_F = 1;
	public static final int OPTION_TWO_C = 2;
	
	public static final int OPTION_THREE = 3;

	public static final int OPTION_FOUR = 4;
	
}
