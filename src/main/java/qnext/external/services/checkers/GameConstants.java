package qnext.external.services.checkers;

/**
 * This stores constants for the board game, such as
 * the sizes of the squares.
 */
public class GameConstants
{
        /**Dimensions of the board's squares.*/
		public static final        int SQUARE_WIDTH = 30;
		/**
		 * These sizes are in pixels and apply to every square.
		 */
		public static final 	   int SQUARE_HEIGHT = 30;
		/** The number of rows */
		public static final byte ROW_COUNT = 6;
		/** The number of columns */
		public static final byte COLUMN_COUNT = 6;
		/** The first player */
		public static final byte FIRST_PLAYER     = 1;

		/** Symbols appearing in the state of the game board. */
		public static final int EMPTY = 0;
		/** Symbols appearing in the state of the game board. */
		public static final int RED = 1;
		/** Symbols appearing in the state of the game board. */
		public static final int BLACK = 2;
		/** Status constant for whether the game is being played or not. */
		public final static int STATUS_IDLE = 0;
		/** Status constant for whether the game is being played or not. */
		public final static int STATUS_ACTIVE = 1;
		/** Game mode */
		public final static int MODE_NONE = 0;
		/** Game mode */
		public final static int MODE_SINGLE = 1;
		/** Game orientation */
		public final static int ORIENT_HORIZONTAL = 0;
		/** Game orientation */
		public final static int ORIENT_VERTICAL = 1;
		/** Game level */
		public final static int LEVEL_EASY = 0;
		/** Game level */
		public final static int LEVEL_HARD = 1;		
		/** Player Side indicator. */
		public static final int SIDE_LEFT = 0;
		/** Player Side indicator. */
		public static final int SIDE_RIGHT = 1;
		/** Player Side indicator. */
		public static final int SIDE_BOTH = 2;
		/** Player Side indicator. */
		public static final int SIDE_OTHER = 2;
		/** Player Kind indicator. */
		public static final int KIND_A = 0;
		/** Player Kind indicator. */
		public static final int KIND_B = 1;
		/** Player Kind indicator. */
		public static final int KIND_C = 2;
		/** Player Kind indicator. */
		public static final int KIND_D = 3;
		/** Player Kind indicator. */
		public static final int KIND_E = 4;
}
