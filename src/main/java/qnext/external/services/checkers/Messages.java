package qnext.external.services.checkers;

/**
 * Every message tag is exactly eight characters long, so a receiver can split the tag from its
 * payload at a fixed length.
 */
public class Messages
{
    /**
     * Piece codes start at 1. No piece code uses 0.
     */
    public static final byte PIECE_MAN      = (byte) 1;
    public static final byte PIECE_KING     = (byte) 2;

    /**
     * Declared as int but cast from byte. An 8 by 8 board has 64 squares, matching the 8 by 8 scan
     * in BoardMouseListener.
     */
    public static final int BOARD_SIZE		= (byte) 8;
    public static final int SQUARE_COUNT    = (byte) 64;

	/** This message lets a new player know who the other players are. */
	public static final String MSG_PLAY_ADD = "PlayAdd_";
	/** This message lets a player not on your team know you're ready to start. */
	public static final String MSG_PL_READY = "PlReady_";
	/** This message lets a player not on your team know you've resigned the game. */
	public static final String MSG_PL_RESIG = "PlResig_";
	/** This message lets a player not on your team know you've offered/responded to offer a draw. */
	public static final String MSG_DRAW_C = "PlDrawC_";
	/** This message lets a player not on your team know you've refused a draw. */
	public static final String MSG_DRAW_D = "PlDrawD_";
	/** This message lets a player not on your team know you've accepted a draw. */
	public static final String MSG_DRAW_E = "PlDrawE_";
	public static final String MSG_NEW_AG = "PlNewAg_";
	public static final String MSG_NEW_AP = "PlNewAp_";
	/** This message is used to cancel a broadcast to start a new game. */
	public static final String MSG_NEW_CA = "PlNewCa_";
	/** This message is used to broadcast one player's move to other players for synchronization. */
	public static final String MSG_PLAY_MOV = "PlayMov_";
	/** This message lets a new user know who you are. */
	public static final String MSG_MY_UID = "MyUID___";
	/** This is the second message in the series to describe who you are. */
	public static final String MSG_MY_NAME = "MyName__";
	/** This message clears all user colors so that we can refresh the board with new players. */
	public static final String MSG_PLAY_CLR = "PlayCLR_";
	/** This message indicates no more messages about users are coming. */
	public static final String MSG_PLAY_DON = "PlayDon_";

	public static final String MSG_BLA_NAME = "BlaName_";
	public static final String MSG_OBSER_UP = "ObserUp_";
	public static final String MSG_ALL_MOVE = "AllMove_";
	public static final String MSG_TIMER_SH = "TimerSH_";
	public static final String MSG_TIMER_UP = "TimerUp_";
	public static final String MSG_DRAW_CNT = "DrawCnt_";
	public static final String MSG_WHITE_PR = "WhitePr_";
	public static final String MSG_BLACK_PR = "BlackPr_";
}
