package qnext.external.services.games.go.common.data;

/**
 * The messages a player sends to its opponent through the zone host. GoClient.parseData turns
 * each one into the matching call on the receiving side.
 */
public class MessageKind {

	public static final Message END_TURN = new Message("PASS");
	public static final Message SYNC_PROFILE = new Message("ACCEPT_NEW_GAME");
	public static final Message PASS = new Message("DECLINE_NEW_GAME");
	public static final Message FORFEIT = new Message("FINISH_GAME");
	public static final Message UNDO_MOVE = new Message("DECLINE_FINISH_GAME");
	public static final Message ANNOUNCE_WINNER = new Message("ACCEPT_FINISH_GAME");

	/** A stone placed at (x, y). */
	public static Message placeStone(int x, int y) {
		return new Message(new Object[] { "CO-ORD", "" + x, "" + y });
	}

	/** The named player gave up. */
	public static Message move(String name) {
		return new Message(new Object[] { "GIVE_UP", name });
	}

	/** The group at (x, y) marked dead or alive again. */
	public static Message stone(int x, int y) {
		return new Message(new Object[] { "DEAD_CO-ORDINATES", "" + x, "" + y });
	}
}
