/*
 * Holds the shared constants of the poker protocol: two state bytes, the seat limit, and string
 * prefixes that name each kind of message. A message is a prefix followed by its payload. For
 * example, PokerService builds MyNameUID_ plus the user ID, a comma and the thread ID, and it
 * sends SetLeader_ with no payload at all.
 */
package qnext.external.services.poker;

public class PokerMessages
{
	// Constant Values
	public static final byte STATE_ACTIVE = 1;
	/**
	 * The states are bytes rather than ints, so they fit a byte field or array without a cast.
	 */
	public static final byte STATE_INACTIVE = 2;
	/**
	 * Eight seats, the same count that PokerPropertyDialog loops over with a literal 8.
	 */
	public static final int MAX_SEATS = 8;
	
	// Message Prefixes
	public static final String MY_NAME_UID_PREFIX = "MyNameUID_";
	/**
	 * Session and leader coordination prefixes; of these, PokerService sends only
	 * MY_NAME_UID_PREFIX and SET_LEADER_PREFIX.
	 */
	public static final String MY_UID_PREFIX = "MyUID_";
	public static final String SET_LEADER_PREFIX = "SetLeader_";
	public static final String MY_PLAY_TIME_PREFIX = "MyPlayTime_";
	public static final String LEADER_GAME_UPDATE_PREFIX = "LeaderGameUpdate_";
	public static final String LIST_UPDATE_PREFIX = "ListUpdate_";

	// Poker Messages
	public static final String PC_DOLLARS_PREFIX = "PcDollars_";
	/**
	 * Table-play prefixes. Each value ends with an underscore that separates the kind from the
	 * payload that follows.
	 */
	public static final String PLAYER_SEAT_TAKE_PREFIX = "PlayerSeatTake_";
	public static final String LEADER_SEAT_TAKE_OK_PREFIX = "LeaderSeatTakeOk_";
	public static final String I_AM_BACK_PREFIX = "IAmBack_";
	public static final String OTHER_SEAT_PREFIX = "AthotherSeat_";
	public static final String GET_CHIPS_PREFIX = "GetChips_";
	public static final String PAY_ENTRY_PREFIX = "PayEntry_";

	public static final String LEADER_PAY_ENTRY_PREFIX = "LeaderPayEnt_";
	public static final String BUTTON_OUT_PREFIX = "ButtonOut_";
	public static final String BUTTON_GAME_PREFIX = "ButtonGame_";
	public static final String WAIT_BB_PREFIX = "WaitBB_";
	public static final String DEAL_DONE_PREFIX = "DealDone_";
	public static final String SHOW_CARD_PREFIX = "ShowCard_";
	public static final String PLAYER_OUT_PREFIX = "PlayerOut_";
	public static final String PLAYER_IN_PREFIX = "PlayerIn_";
	public static final String LEADER_NEW_SEAT_OK_PREFIX = "LeaderNewSeatOk_";
	public static final String TEXT_HISTORY_PREFIX = "TextHistory_";
	public static final String DO_FOLD_PREFIX = "DoFold_";
	public static final String DISPLAY_MOVE_PREFIX = "DisplayMove_";
	public static final String INIT_HAND_PREFIX = "InitHand_";
	public static final String HIDE_MOVES_PREFIX = "HideMoves_";
	public static final String PLAYERS_UPDATE_PREFIX = "PlayersUpdate_";
	public static final String SET_TURN_BUTTONS_PREFIX = "SetTurnButtons_";
	public static final String TXT_WINNER_0_PREFIX = "TxtWiner0_";
	public static final String TXT_WINNER_1_PREFIX = "TxtWiner1_";
	public static final String TXT_WINNER_OFF_PREFIX = "TxtWinerOff_";
	public static final String ANIMATION_ON_PREFIX = "AnimationOn_";
	public static final String AUTO_MUCK_PREFIX = "AutoMuck_";
	public static final String HISTORY_UPDATE_PREFIX = "HistoryUpdate_";
	public static final String ROLL_UPDATE_PREFIX = "RollUpdate_";
	public static final String DOLLAR_UPDATE_PREFIX = "DollarUpdate_";
}
