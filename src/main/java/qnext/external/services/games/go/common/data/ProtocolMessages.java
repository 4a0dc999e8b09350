package qnext.external.services.games.go.common.data;

/**
 * The messages the zone host sends to the clients about seats.
 */
public class ProtocolMessages {

	/** Tells an observer that a new game starts: its board resets as the players' do. */
	public static final Message NEW_GAME = new Message("ACCEPT_NEW_GAME");
	public static final Message FIRST_PLAYER_LEFT = new Message("BLACK_LEAVE");
	public static final Message SECOND_PLAYER_LEFT = new Message("WHITE_LEAVE");

	/** The seat of the receiver, whether it has an opponent, and the opponent's name. */
	public static Message seatMessage(int role, boolean hasOpponent, String opponentName) {
		return new Message(new Object[] { "INIT", "" + role, "" + hasOpponent, opponentName });
	}

	/** An observer's role with the names of the two seated players. */
	public static Message namesMessage(int role, String firstName, String secondName) {
		return new Message(new Object[] { "INIT", "" + role, firstName, secondName });
	}
}
