/*
 * Holds the shared numeric constants for the board: layout sizes, game phases, difficulty levels,
 * sides, pages, orientations, roles, scoring results, turn states and animation speeds. Every
 * member is static and final, so the class is used only for its values and needs no instance.
 */
package qnext.external.services.backgammon;

public class BoardConstants
{
	public static final int CANVAS_WIDTH = 30;
	public static final int CANVAS_HEIGHT = 30;

	/**
	 * Phase codes run from 1 to 5, with no entry for 0.
	 */
	public static final byte PHASE_ROLL = 1;
	public static final byte PHASE_MOVE = 2;
	public static final byte PHASE_DOUBLE = 3;
	public static final byte PHASE_RESIGN = 4;
	public static final byte PHASE_OVER = 5;

	public static final byte LEVEL_EASY = 1;
	public static final byte LEVEL_MEDIUM = 2;
	public static final byte LEVEL_HARD = 3;

	/**
	 * All three spacing sizes are 10 and all three point sizes are 20, so choosing a size among
	 * them changes nothing until these differ.
	 */
	public static final byte SPACING_SMALL = 10;
	public static final byte SPACING_MEDIUM = 10;
	public static final byte SPACING_LARGE = 10;

	public static final byte POINT_SIZE_SMALL = 20;
	public static final byte POINT_SIZE_MEDIUM = 20;
	public static final byte POINT_SIZE_LARGE = 20;

	public static final byte CHECKER_RADIUS = 25;

	public static final byte BAR_HEIGHT = 25;

	public static final byte BORDER_WIDTH = 15;

	public static final byte BOARD_PADDING = 30;
	public static final byte BAR_WIDTH = 30;
	public static final byte CHECKER_GAP = 20;
	public static final byte HOME_GAP = 20;
	public static final byte TEXT_OFFSET = 20;

	/**
	 * Each CELL_WHITE value equals the number in its name, from 0 for empty up to 11.
	 */
	public static final byte CELL_EMPTY = 0;
	public static final byte CELL_WHITE_ONE = 1;
	public static final byte CELL_WHITE_TWO = 2;
	public static final byte CELL_WHITE_THREE = 3;
	public static final byte CELL_WHITE_FOUR = 4;
	public static final byte CELL_WHITE_FIVE = 5;
	public static final byte CELL_WHITE_SIX = 6;
	public static final byte CELL_WHITE_SEVEN = 7;
	public static final byte CELL_WHITE_EIGHT = 8;
	public static final byte CELL_WHITE_NINE = 9;
	public static final byte CELL_WHITE_TEN = 10;
	public static final byte CELL_WHITE_ELEVEN = 11;

	public static final byte SIDE_NONE = 0;
	public static final byte SIDE_WHITE = 1;
	public static final byte SIDE_BLACK = 2;

	public static final int PAGE_MAIN = 0;
	public static final int PAGE_OPTIONS = 1;
	public static final int PAGE_HELP = 2;
	public static final int PAGE_ABOUT = 3;

	public static final int ORIENT_UP = 0;
	public static final int ORIENT_DOWN = 1;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;

	public static final int DIRECTION_BACKWARD = 0;
	public static final int DIRECTION_FORWARD = 1;

	/**
	 * Role codes start at 0 for no role, unlike the phase and level codes, which start at 1.
	 */
	public static final int ROLE_NONE = 0;
	public static final int ROLE_PLAYER = 1;
	public static final int ROLE_OBSERVER = 2;
	public static final int ROLE_COMPUTER = 3;

	public static final int TEXT_ROW_A = 24;
	public static final int TEXT_ROW_B = 25;
	public static final int TEXT_ROW_C = 26;
	public static final int TEXT_ROW_D = 27;

	public static final byte BORDER_TOP = 20;
	public static final byte BORDER_BOTTOM = 30;

	public static final byte ICON_SIZE = 28;

	public static final byte BUTTON_SIZE = 24;

	public static final int SCORE_HOME = 0;
	public static final int SCORE_AWAY = 1;

	/**
	 * ANIM_NORMAL and ANIM_SLOW are both 2, so a comparison against either one matches the other
	 * as well.
	 */
	public static final int ANIM_NONE = 0;
	public static final int ANIM_FAST = 1;
	public static final int ANIM_NORMAL = 2;
	public static final int ANIM_SLOW = 2;

	public static final int RESULT_NONE = 0;
	public static final int RESULT_SINGLE = 1;
	public static final int RESULT_GAMMON = 2;
	public static final int RESULT_BACKGAMMON = 3;

	public static final int TURN_NONE = 0;
	public static final int TURN_WHITE = 1;
	public static final int TURN_BLACK = 2;
	public static final int TURN_ROLLING = 3;

	public static final int DIE_COUNT = 4;
	public static final byte DIE_SIZE = 4;
	public static final byte MARGIN_SMALL = 15;
	/**
	 * Declared as a byte, so any new value above 127 will not compile without a cast.
	 */
	public static final byte MAX_CUBE_VALUE = 56;
}
