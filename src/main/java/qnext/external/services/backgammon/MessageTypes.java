/*
 * Defines the message prefixes exchanged between the backgammon service and its clients, plus
 * player and thread limits. A message is a prefix followed by its payload, and every prefix is
 * eight characters, so code and payload split at a fixed offset. BackgammonService sends MyUID___
 * and MyName__ to the node's active thread, then PlayCLR_, the PlayAdd_ entries and PlayDon_ to
 * every thread.
 */
package qnext.external.services.backgammon;

public class MessageTypes
{
	public static final byte PLAYER_ONE = 1;
	public static final byte PLAYER_TWO = 2;
	public static final int MAX_THREADS = 8;

	/**
	 * The payload is the thread id, a comma and the user name, for example PlayAdd_7,name.
	 */
	public static final String MSG_PLAY_ADD = "PlayAdd_";
	// report a new user to client user list
	public static final String MSG_READY = "PlReady_";
	public static final String MSG_RESIGN_ASK = "PlResAs_";
	public static final String MSG_RESIGN_CANCEL = "PlResCu_";
	public static final String MSG_RESIGN_OK = "PlResOk_";
	public static final String MSG_RESIGN_NO = "PlResNo_";
	public static final String MSG_MULTI_RESIGN = "PlMResg_";
	public static final String MSG_DOUBLE_CLOSE = "DoublCl_";
	public static final String MSG_DOUBLE_OK = "DoublOK_";
	public static final String MSG_NEW_AGAIN = "PlNewAg_";
	public static final String MSG_NEW_APPROVE = "PlNewAp_";
	public static final String MSG_NEW_CANCEL = "PlNewCa_";
	public static final String MSG_PLAY_MOVE = "PlayMov_";
	public static final String MSG_MY_UID = "MyUID___";
	// fixup user id return
	public static final String MSG_MY_NAME = "MyName__";
	// fixup user name return
	public static final String MSG_PLAY_CLEAR = "PlayCLR_";
	// fixup clear all users
	public static final String MSG_PLAY_DONE = "PlayDon_";
	// fixup is completed
	public static final String MSG_BLACK_NAME = "BlaName_";
	public static final String MSG_OBSERVER_UPDATE = "ObserUp_";
	public static final String MSG_OBSERVER_MOVE = "ObsSMov_";
	public static final String MSG_OBSERVER_OUT = "ObsSOut_";
	public static final String MSG_ROLL_DICE = "RollDic_";
	public static final String MSG_WHITE_PROFILE = "WhitePr_";
	public static final String MSG_BLACK_PROFILE = "BlackPr_";
}
