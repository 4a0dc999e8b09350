/*
 * Maps each Go text id to a skin string-table key and an English fallback text, both filled by
 * register as the static constants initialize. A lookup by id first tries the skin's string table,
 * then the English text, and gives the empty string for an id that was never registered. Callers
 * pass around only the Integer ids.
 */
package qnext.external.services.games.go.common.support;

import java.util.HashMap;
import java.util.Map;

import qnext.services.api.SkinAPI;

/**
 * The texts of the Go service: each id names an entry "IDS_GO_<name>" of the skin's string table,
 * with an English text for when the skin has none.
 */
public class GoStrings {

	/**
	 * Both maps are keyed by the Integer that register returns. They must stay declared above the
	 * constants: static fields initialize in text order, so register would otherwise write into
	 * null maps.
	 */
	private static final Map KEYS = new HashMap();
	private static final Map DEFAULTS = new HashMap();

	public static final Integer CONFIGURATION_NAME = register(1, "CONFIGURATION_NAME", "Go");
	public static final Integer FIRST_LOCATION = register(2, "FIRST_LOCATION", "Go Board");
	public static final Integer SECOND_LOCATION = register(3, "SECOND_LOCATION", "Go Client");
	public static final Integer THIRD_LOCATION = register(4, "THIRD_LOCATION", "Go");
	public static final Integer BOARD_SIZE_LABEL = register(5, "BOARD_SIZE_LABEL", "Board size: ");
	public static final Integer KOMI_LABEL = register(6, "KOMI_LABEL", "Komi: ");
	public static final Integer HANDICAP_LABEL = register(7, "HANDICAP_LABEL", "Handicap: ");
	public static final Integer CHINESE_RULES_NAME = register(8, "CHINESE_RULES_NAME", "Chinese rules");
	public static final Integer JAPANESE_RULES_NAME = register(9, "JAPANESE_RULES_NAME", "Japanese rules");
	public static final Integer GAME_OVER_PROMPT = register(10, "GAME_OVER_PROMPT", " Play again?");
	public static final Integer GAME_STARTED_MESSAGE = register(11, "GAME_STARTED_MESSAGE", "The game has started.");
	public static final Integer STANDBY_START_MESSAGE = register(12, "STANDBY_START_MESSAGE", "Waiting for the other player to start.");
	public static final Integer GAME_ENDED_SUFFIX = register(13, "GAME_ENDED_SUFFIX", " The game has ended.");
	public static final Integer NO_WINNER_MESSAGE = register(14, "NO_WINNER_MESSAGE", "The game ended without a winner.");
	public static final Integer WINNER_SUFFIX = register(15, "WINNER_SUFFIX", " wins.");
	public static final Integer RESULT_SUFFIX = register(16, "RESULT_SUFFIX", " is the result.");
	public static final Integer ERROR_SUFFIX = register(17, "ERROR_SUFFIX", " (error)");
	public static final Integer WARNING_SUFFIX = register(18, "WARNING_SUFFIX", " to play.");
	public static final Integer WAIT_SUFFIX = register(19, "WAIT_SUFFIX", " Please wait.");
	public static final Integer ON_MOVE_SUFFIX = register(20, "ON_MOVE_SUFFIX", " to move.");
	public static final Integer HELP_MESSAGE = register(21, "HELP_MESSAGE", "Click a point of the board to place a stone.");
	public static final Integer ILLEGAL_MOVE_MESSAGE = register(22, "ILLEGAL_MOVE_MESSAGE", "That move is not allowed.");
	public static final Integer INFO_MESSAGE = register(23, "INFO_MESSAGE", "Both players passed. Click the dead stones to mark them, then press Finish.");
	public static final Integer CONFIRM_MESSAGE = register(24, "CONFIRM_MESSAGE", "Are you sure?");
	public static final Integer PASS = register(25, "PASS", "Pass");
	public static final Integer RESIGN = register(26, "RESIGN", "Resign");

	private static Integer register(int id, String name, String text) {
		// Lookups go through HashMap equality, so any Integer of the same value finds the entry. A
		// repeated id would overwrite the earlier key and text.
		Integer key = new Integer(id);
		// For example, id 25 gets the key "IDS_GO_PASS" and the fallback text "Pass".
		KEYS.put(key, "IDS_GO_" + name);
		DEFAULTS.put(key, text);
		return key;
	}

	/** The English text of the id. */
	public static String get(Integer id) {
		String text = (String) DEFAULTS.get(id);
		// An id that was never registered yields the empty string, not null.
		return (null == text) ? "" : text;
	}

	/** The text of the id in the skin's string table, else its English text. */
	public static String get(SkinAPI api, Integer id) {
		String key = (String) KEYS.get(id);
		// A null API, an unregistered id or a missing skin each skip the table and fall through to
		// the English text.
		if (null != api && null != key && null != api.getSkin()) {
			String text = api.getSkin().findStringTableEntry(key, true);
			// A key that the skin's table lacks also falls back to the English text.
			if (null != text) {
				return text;
			}
		}
		return get(id);
	}

	/**
	 * Gives the same result as get(api, id).
	 */
	public static String localize(SkinAPI api, Integer id) {
		return get(api, id);
	}
}
