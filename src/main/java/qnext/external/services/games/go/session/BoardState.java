package qnext.external.services.games.go.session;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.games.go.common.data.Message;

/**
 * The moves of the game at the zone host, so an observer who joins late can replay them. Stones
 * and dead marks keep their point as four digits, two for x and two for y.
 */
class BoardState {

	private final List moves = new ArrayList();

	public synchronized void reset() {
		moves.clear();
	}

	/** Records the message when it is a move of the game. */
	public synchronized void update(Message message) {
		String command = message.getString(0);
		if (command.equals("CO-ORD") || command.equals("DEAD_CO-ORDINATES")) {
			moves.add(command);
			moves.add(twoDigits(message.getString(1)) + twoDigits(message.getString(2)));
		} else if (command.equals("GIVE_UP")) {
			moves.add(command);
			moves.add(message.getString(1));
		} else if (command.equals("PASS") || command.equals("ACCEPT_FINISH_GAME")) {
			moves.add(command);
		}
	}

	/** The "MADE_MOVES" message fields with the moves so far. */
	public synchronized String[] snapshot() {
		String[] fields = new String[moves.size() + 1];
		fields[0] = "MADE_MOVES";
		for (int i = 0; i < moves.size(); i++) {
			fields[i + 1] = (String) moves.get(i);
		}
		return fields;
	}

	private static String twoDigits(String number) {
		return (number.length() < 2) ? "0" + number : number;
	}
}
