package qnext.external.services.chess;

public class ChessProtocol {
	//Bytes
	public final static byte STATE_ACTIVE = 1;
	public final static byte STATE_WAITING = 2;

	//Integers
	public final static int GRID_SIZE = 8;
	/**
	 * 64 squares. squareAt scans GRID_SIZE by GRID_SIZE, so the board's squares array must be at
	 * least 8 by 8.
	 */
	public final static int SQUARE_COUNT = GRID_SIZE*GRID_SIZE;

	//Server class protocols
	public final static String PLAY_ADD	= "PlayAdd_"; //Adding a new player/admin/observer to the table
    /**
     * Each message code is eight characters long, and the payload follows right after it. For
     * example, PLAY_ADD + id + "," + name. Codes must stay distinct.
     */
    public final static String PLAYER_READY	= "PlReady_"; //Move to the ready state
    public final static String PLAYER_RESIGN = "PlResig_"; //Resign from the game
    public final static String DRAW_CLAIM = "PlDrawC_"; //Claim a draw
    public final static String DRAW_DECLINE = "PlDrawD_"; //Decline a claimed draw
    public final static String DRAW_ACCEPT = "PlDrawE_"; //Accepts the claim of draw
    public final static String NEW_GAME_AGAIN = "PlNewAg_"; //Plays a new game
    public final static String NEW_GAME_APPROVE = "PlNewAp_"; //Approves playing a new game
    public final static String NEW_GAME_CANCEL = "PlNewCa_"; //Cancels a new game request
    public final static String PLAY_MOVE = "PlayMov_"; //Player moves on his board
	//Client class protocols:
	public final static String MY_UID 	= "MyUID___";
	/**
	 * These client codes are sent from ChessService in the order MY_UID, MY_NAME, PLAY_CLEAR,
	 * PLAY_ADD..., PLAY_DONE.
	 */
	public final static String MY_NAME	= "MyName__";
	public final static String PLAY_CLEAR = "PlayCLR_";//clear the table
	public final static String ALL_MOVES = "AllMove_";//All moves to get "sync" with new zone
	public final static String PLAY_DONE = "PlayDon_"; //The client knows the completed table status
	public final static String BLACK_NAME ="BlaName_"; //Displays the Black's name 
	public final static String OBSERVER_UPDATE ="ObserUp_"; //Observer update
	//Timer class protocol's
	public final static String TIMER_SHOW = "TimerSH_"; //Visible or not
	public final static String TIMER_UPDATE = "TimerUp_"; //continuous timer updates
	public final static String WHITE_PROMPT = "WhitePr_"; //White prompt present
    public final static String BLACK_PROMPT = "BlackPr_"; //Black prompt present


}
