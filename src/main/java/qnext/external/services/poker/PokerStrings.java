/*
 * Holds the poker client's numeric codes together with display strings read once from the owning
 * panel's skin string table. The constructor does all the work. It first splits two
 * comma-separated name lists into playerNames. It then fills the card, hand-rank, button and
 * action label arrays in an order that lines up with the constants declared here, and last reads
 * each single message field. The arrays and text fields are public and writable, and nothing here
 * reads them again after the constructor.
 */
package qnext.external.services.poker;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class PokerStrings
{
	/**
	 * Length of playerNames; the constructor starts the second name list at 50, halfway through
	 * the 100 slots.
	 */
	public static final int PLAYER_NAME_COUNT = 100;

	public static final int REFRESH_DELAY = 200;

	public static final int CHIP_SIZE = 32;

	public static final int CARD_SPACING_X = 30;

	public static final int CARD_SPACING_Y = 30;

	public static final int TURN_TIMEOUT = 20;

	/**
	 * WARNING_TIME is half of TURN_TIMEOUT; no code here ties the two together, so changing one
	 * does not adjust the other.
	 */
	public static final int WARNING_TIME = 10;

	public static final int MAX_MESSAGE_LINES = 25;

	/**
	 * FLOP_CARDS 3 plus TURN_CARDS 1 leaves one card of the 5 BOARD_CARDS.
	 */
	public static final int FLOP_CARDS = 3;

	public static final int HOLE_CARDS = 2;

	/**
	 * MAX_SEATS and SEAT_COUNT are both 8, but SeatHoverListener.seatAt loops to a literal 8
	 * rather than either constant, so a different seat count must be changed there as well.
	 */
	public static final int MAX_SEATS = 8;

	public static final int TURN_CARDS = 1;

	public static final int BOARD_CARDS = 5;

	public static final int HAND_SIZE = 5;

	public static final int MAX_RAISES = 3;

	public static final int CHIP_STACK_HEIGHT = 12;

	public static final int SEAT_COUNT = 8;

	public static final int CHIP_COLORS = 5;

	public static final int MIN_BET_UNITS = 10;

	public static final int MAX_TABLES = 6;

	public static final int SIT_OUT_TIMEOUT = 10;

	public static final int CHAT_HISTORY_SIZE = 15;

	public static final int MAX_SIT_OUT_HANDS = 10;

	public static final int BIG_BLIND_FACTOR = 2;

	public static final int MIN_PLAYERS = 2;

	/**
	 * NO_SEAT and NO_PLAYER are -1 so they never equal a real index of 0 or above;
	 * SeatHoverListener uses the same -1 for "no seat hovered".
	 */
	public static final int NO_SEAT = -1;

	public static final int NO_PLAYER = -1;

	/**
	 * Indexed by rank minus 2: the constructor stores the twos key at 0 and the aces key at 12, so
	 * RANK_TWO 2 reads entry 0 and RANK_JACK 11 reads entry 9. RANK_ACE_LOW 1 would give -1, which
	 * is outside the array.
	 */
	public String[] cardNameSingular = new String[13];

	/**
	 * Uses the same rank-minus-2 indexing as cardNameSingular, holding the plural keys.
	 */
	public String[] cardNamePlural = new String[13];

	/**
	 * Slots that neither name list reaches stay null.
	 */
	public String[] playerNames = new String[100];

	/**
	 * Ranks run 2 to 14 with the ace at 14; RANK_ACE_LOW 1 gives the ace a second value below the
	 * two.
	 */
	public static final int RANK_ACE_LOW = 1;

	public static final int RANK_TWO = 2;

	public static final int RANK_THREE = 3;

	public static final int RANK_FOUR = 4;

	public static final int RANK_FIVE = 5;

	public static final int RANK_SIX = 6;

	public static final int RANK_SEVEN = 7;

	public static final int RANK_EIGHT = 8;

	public static final int RANK_NINE = 9;

	public static final int RANK_TEN = 10;

	public static final int RANK_JACK = 11;

	public static final int RANK_QUEEN = 12;

	public static final int RANK_KING = 13;

	public static final int RANK_ACE = 14;

	/**
	 * Action codes 1 to 15 index betActionLabels at code minus 1, e.g. ACTION_RAISE 5 reads entry
	 * 4, filled from IDS_POKER_RAISE. ACTION_NONE -1 has no label.
	 */
	public static final int ACTION_NONE = -1;

	public static final int ACTION_CHECK = 1;

	public static final int ACTION_FOLD = 2;

	public static final int ACTION_CALL = 3;

	public static final int ACTION_BET = 4;

	public static final int ACTION_RAISE = 5;

	public static final int ACTION_SMALL_BLIND = 6;

	public static final int ACTION_BIG_BLIND = 7;

	public static final int ACTION_I_AM_BACK = 8;

	public static final int ACTION_SIT_OUT = 9;

	public static final int ACTION_ANOTHER_SEAT = 10;

	public static final int ACTION_GET_CHIPS = 11;

	public static final int ACTION_ALL_IN = 12;

	public static final int ACTION_SHOW_CARDS = 13;

	public static final int ACTION_PAY_ENTRY = 14;

	public static final int ACTION_WAIT_BIG_BLIND = 15;

	/**
	 * Rounds are numbered 1 to 5 in rising order from pre-flop to showdown.
	 */
	public static final int ROUND_PRE_FLOP = 1;

	public static final int ROUND_FLOP = 2;

	public static final int ROUND_TURN = 3;

	public static final int ROUND_RIVER = 4;

	public static final int ROUND_SHOWDOWN = 5;

	/**
	 * Must stay equal to the length of STAKES, which holds 14 values.
	 */
	public static final int STAKE_COUNT = 14;

	/**
	 * Entry 0 is the empty string and entries 1 to 10 come from the skin. A HAND_ code lines up at
	 * code plus 1, e.g. HAND_PAIR 1 reads entry 2 (IDS_POKER_PARE) and HAND_STRAIGHT_FLUSH 8 reads
	 * entry 9. Entry 10, the royal flush key, has no HAND_ constant.
	 */
	public String[] handRankNames = new String[11];

	/**
	 * Filled in the order of BUTTON_FOLD 0 to BUTTON_CALL_ANY 7, so those codes index it directly.
	 * BUTTON_BET 8 and higher fall outside its 8 entries.
	 */
	public String[] actionButtonLabels = new String[8];

	/**
	 * Holds one label per action code 1 to 15, stored at code minus 1.
	 */
	public String[] betActionLabels = new String[15];

	/**
	 * Each single text field below is set once by the constructor from one skin key; several reuse
	 * a key already read into one of the arrays.
	 */
	public String threeStarHandText;

	public String startsText;

	public String seatsOutText;

	public String foldsText;

	public String callsText;

	public String betsText;

	public String checksText;

	public String raisesText;

	public String postBigBlindText;

	public String postSmallBlindText;

	public String dealFlopText;

	public String dealTurnText;

	public String dealRiverText;

	public String dealCardsText;

	public String allInText;

	public String handText;

	public String reservedText;

	public String uidText;

	public String winsWithText;

	public String gameDrawText;

	public String withText;

	public String winsText;

	/**
	 * foldText to raiseText repeat keys read for actionButtonLabels and betActionLabels. Each is
	 * its own lookup, so both copies hold what the skin returns for that key.
	 */
	public String foldText;

	public String checkText;

	public String callText;

	public String raiseText;

	public String checkFoldText;

	public String checkCallText;

	public String callRaiseText;

	public String raiseAnyText;

	public String betText;

	public String smallBlindText;

	public String bigBlindText;

	public String iAmBackText;

	public String seatOutText;

	public String anotherSeatText;

	public String getChipsText;

	/**
	 * oneCardText to royalFlushText reread the keys of handRankNames entries 1 to 10. No single
	 * field takes IDS_POKER_4_CARD; only handRankNames[8] holds that key.
	 */
	public String oneCardText;

	public String pareText;

	public String twoPareText;

	public String threeCardText;

	public String straightText;

	public String flushText;

	public String fullHouseText;

	public String straightFlushText;

	/**
	 * Read from the same key as straightFlushText, so both fields hold that one entry.
	 */
	public String straightFlushLabel;

	public String royalFlushText;

	public String highText;

	public String deadText;

	public String isText;

	public String showsText;

	public String doesntShowText;

	public String toText;

	public String fullOfText;

	public String kickerText;

	public String andText;

	public String potText;

	public String mainPotText;

	public String waitingTwoPlayersText;

	public String leftTableText;

	public String pickedUpTableText;

	public String sittingOutText;

	public String payEntryText;

	public String waitBbText;

	public String joinedTableText;

	/**
	 * Fourteen amounts in ascending order, counted by STAKE_COUNT; LIMITS below repeats the same
	 * 14 values in the same order.
	 */
	public static final double[] STAKES =
	{ 0.05D, 0.1D, 0.25D, 0.5D, 1D, 2D, 3D, 5D, 10D, 15D, 25D, 30D, 50D, 100D };

	/**
	 * Must stay equal to the length of LIMITS.
	 */
	public static final int LIMIT_COUNT = 14;

	public static final double[] LIMITS =
	{ 0.05D, 0.1D, 0.25D, 0.5D, 1D, 2D, 3D, 5D, 10D, 15D, 25D, 30D, 50D, 100D };

	/**
	 * Player states are numbered from 1, so 0 is not one of them.
	 */
	public static final byte PLAYER_WAITING = 1;

	public static final byte PLAYER_ACTIVE = 2;

	public static final byte PLAYER_FOLDED = 3;

	public static final byte PLAYER_ALL_IN = 4;

	public static final byte PLAYER_SITTING_OUT = 5;

	public static final byte MAX_HAND_HISTORY = 10;

	public static final byte MAX_LOG_ENTRIES = 10;

	public static final int NO_CARD = -1;

	/**
	 * Seat states are also bytes numbered from 1, like the player states.
	 */
	public static final byte SEAT_EMPTY = 1;

	public static final byte SEAT_TAKEN = 2;

	public static final byte SEAT_RESERVED = 3;

	public static final byte SEAT_MINE = 4;

	public static final byte SEAT_LEAVING = 5;

	public static final byte SEAT_JOINING = 6;

	public static final int MODE_PLAY_MONEY = 0;

	public static final int MODE_REAL_MONEY = 1;

	public static final int SUIT_CLUBS = 0;

	public static final int SUIT_DIAMONDS = 1;

	public static final int SUIT_HEARTS = 2;

	public static final int SUIT_SPADES = 3;

	public static final int SIDE_LEFT = 0;

	public static final int SIDE_RIGHT = 1;

	public static final int TABLE_IDLE = 0;

	public static final int TABLE_STARTING = 1;

	public static final int TABLE_PLAYING = 2;

	public static final int TABLE_FINISHED = 3;

	public static final int CARD_FACE_DOWN = 0;

	public static final int CARD_FACE_UP = 1;

	public static final int RESULT_LOSE = 0;

	public static final int RESULT_WIN = 1;

	public static final int RESULT_DRAW = 2;

	public static final int DECIMAL_PLACES = 2;

	/**
	 * Chip colours 0 to 4 give the five colours counted by CHIP_COLORS.
	 */
	public static final int CHIP_WHITE = 0;

	public static final int CHIP_RED = 1;

	public static final int CHIP_BLUE = 2;

	public static final int CHIP_GREEN = 3;

	public static final int CHIP_BLACK = 4;

	public static final int BETTING_NO_LIMIT = 0;

	public static final int BETTING_POT_LIMIT = 1;

	public static final int BETTING_FIXED_LIMIT = 2;

	public static final int BETTING_SPREAD_LIMIT = 3;

	public static final int VIEW_SMALL = 0;

	public static final int VIEW_MEDIUM = 1;

	public static final int VIEW_LARGE = 2;

	/**
	 * Button codes run 0 to 15; only 0 to 7 have an entry in actionButtonLabels.
	 */
	public static final int BUTTON_FOLD = 0;

	public static final int BUTTON_CHECK_FOLD = 1;

	public static final int BUTTON_CHECK = 2;

	public static final int BUTTON_CHECK_CALL = 3;

	public static final int BUTTON_CALL = 4;

	public static final int BUTTON_RAISE = 5;

	public static final int BUTTON_RAISE_ANY = 6;

	public static final int BUTTON_CALL_ANY = 7;

	public static final int BUTTON_BET = 8;

	public static final int BUTTON_SMALL_BLIND = 9;

	public static final int BUTTON_BIG_BLIND = 10;

	public static final int BUTTON_I_AM_BACK = 11;

	public static final int BUTTON_SIT_OUT = 12;

	public static final int BUTTON_ANOTHER_SEAT = 13;

	public static final int BUTTON_GET_CHIPS = 14;

	public static final int BUTTON_ALL_IN = 15;

	/**
	 * Hand ranks run 0 to 8; handRankNames stores each one slot higher.
	 */
	public static final int HAND_HIGH_CARD = 0;

	public static final int HAND_PAIR = 1;

	public static final int HAND_TWO_PAIR = 2;

	public static final int HAND_THREE_OF_A_KIND = 3;

	public static final int HAND_STRAIGHT = 4;

	public static final int HAND_FLUSH = 5;

	public static final int HAND_FULL_HOUSE = 6;

	public static final int HAND_FOUR_OF_A_KIND = 7;

	public static final int HAND_STRAIGHT_FLUSH = 8;

	/**
	 * Needs owner.skinApi already set up with a loaded skin, because every value below is read
	 * through owner.skinApi.getSkin(). The skin is fetched again for each key.
	 */
	public PokerStrings(PokerPanel owner)
	{
		String wNames = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PC_WOMEN_NAMES");
		String mNames = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PC_MEN_NAMES");

		// Next free slot in playerNames for the list being read.
		int startIdx = 0;

		// StringTokenizer skips empty tokens, so ",," adds no name and leaves no gap, but spaces
		// around a name are kept.
		StringTokenizer strTok = new StringTokenizer(wNames, ",");
		new WeakReference(strTok);
		// Women's names fill from index 0. More than 50 of them are overwritten by men's names
		// from index 50, and more than 100 run past the array and throw
		// ArrayIndexOutOfBoundsException.
		while(strTok.hasMoreTokens())
		{
			playerNames[startIdx] = strTok.nextToken().toString();
			startIdx++;
		}

		// men's names fill the second half of the list
		startIdx = 50;
		// A men's list of more than 50 names runs past index 99 and throws
		// ArrayIndexOutOfBoundsException.
		strTok = new StringTokenizer(mNames, ",");
		while(strTok.hasMoreTokens())
		{
			playerNames[startIdx] = strTok.nextToken().toString();
			startIdx++;
		}

		// Filled from ace down to two at rank minus 2, e.g. aces at 12 for RANK_ACE 14 and twos at
		// 0 for RANK_TWO 2.
		cardNamePlural[12] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_ACES");
		cardNamePlural[11] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_KINGS");
		cardNamePlural[10] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_QUEENS");
		cardNamePlural[9] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_JAKES");
		cardNamePlural[8] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_TENS");
		cardNamePlural[7] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_NINES");
		cardNamePlural[6] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_EIGHTS");
		cardNamePlural[5] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_SEVENS");
		cardNamePlural[4] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_SIXES");
		cardNamePlural[3] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_FIVES");
		cardNamePlural[2] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_FOURS");
		cardNamePlural[1] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_THREES");
		cardNamePlural[0] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_TWOS");

		// Same layout as cardNamePlural, with the singular keys.
		cardNameSingular[12] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_ACE");
		cardNameSingular[11] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_KING");
		cardNameSingular[10] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_QUEEN");
		cardNameSingular[9] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_JAKE");
		cardNameSingular[8] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_TEN");
		cardNameSingular[7] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_NINE");
		cardNameSingular[6] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_EIGHT");
		cardNameSingular[5] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_SEVEN");
		cardNameSingular[4] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_SIX");
		cardNameSingular[3] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_FIVE");
		cardNameSingular[2] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_FOUR");
		cardNameSingular[1] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_THREE");
		cardNameSingular[0] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CARD_TWO");

		// Entry 0 is left empty rather than read from the skin, which moves each HAND_ code up one
		// slot.
		handRankNames[0] = "";
		handRankNames[1] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ONE_CARD");
		handRankNames[2] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PARE");
		handRankNames[3] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_TWO_PARE");
		handRankNames[4] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_3_CARD");
		handRankNames[5] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_STRAIGHT");
		handRankNames[6] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FLUSH");
		handRankNames[7] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FULL_HOUSE");
		handRankNames[8] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_4_CARD");
		handRankNames[9] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_STRAIGHT_FLUSH");
		handRankNames[10] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ROYAL_FLUSH");

		// Order matches BUTTON_FOLD 0 through BUTTON_CALL_ANY 7.
		actionButtonLabels[0] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FOLD");
		actionButtonLabels[1] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK_FOLD");
		actionButtonLabels[2] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK");
		actionButtonLabels[3] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK_CALL");
		actionButtonLabels[4] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CALL");
		actionButtonLabels[5] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_RAISE");
		actionButtonLabels[6] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_RAISE_ANY");
		actionButtonLabels[7] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CALL_ANY");

		// Order matches action code minus 1, from ACTION_CHECK 1 at entry 0 to
		// ACTION_WAIT_BIG_BLIND 15 at entry 14. Entry 12, for ACTION_SHOW_CARDS 13, uses the key
		// IDS_POKER_SHOW_CARD.
		betActionLabels[0] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK");
		betActionLabels[1] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FOLD");
		betActionLabels[2] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CALL");
		betActionLabels[3] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_BET");
		betActionLabels[4] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_RAISE");
		betActionLabels[5] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SBLIND");
		betActionLabels[6] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_BBLIND");
		betActionLabels[7] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_I_AM_BACK");
		betActionLabels[8] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SEAT_OUT");
		betActionLabels[9] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ANOTHER_SEAT");
		betActionLabels[10] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_GET_CHIPS");
		betActionLabels[11] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ALL_IN");
		betActionLabels[12] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SHOW_CARD");
		betActionLabels[13] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PAY_ENTRY");
		betActionLabels[14] = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_WAIT_BB");

		// From here on each field is a single lookup, and none of them depends on another, so
		// their order does not matter.
		threeStarHandText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_3STAR_HAND");
		startsText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_STARTS");
		seatsOutText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SEATS_OUT");
		foldsText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FOLDS");
		callsText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CALLS");
		betsText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_BETS");
		checksText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECKS");
		raisesText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_RAISES");
		postBigBlindText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_POST_BB");
		postSmallBlindText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_POST_SB");
		dealFlopText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_DEAL_FLOP");
		dealTurnText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_DEAL_TURN");
		dealRiverText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_DEAL_RIVER");
		dealCardsText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_DEAL_CARDS");
		// Same key as betActionLabels[11].
		allInText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ALL_IN");
		handText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_HAND");
		reservedText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_RESERVED");
		uidText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_UID");
		winsWithText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_WINS_WITH");
		withText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_WITH");
		winsText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_WINS");
		gameDrawText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_GAME_DRAW");
		// Same key as actionButtonLabels[0] and betActionLabels[1].
		foldText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_FOLD");
		checkText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK");
		callText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_CALL");
		raiseText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_RAISE");
		checkFoldText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK_FOLD");
		checkCallText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CHECK_CALL");
		callRaiseText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_CALL_RAISE");
		raiseAnyText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_RAISE_ANY");
		betText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_BET");
		smallBlindText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SBLIND");
		bigBlindText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_BBLIND");
		iAmBackText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_I_AM_BACK");
		seatOutText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SEAT_OUT");
		anotherSeatText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ANOTHER_SEAT");
		getChipsText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_GET_CHIPS");
		oneCardText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ONE_CARD");
		pareText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PARE");
		twoPareText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_TWO_PARE");
		threeCardText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_3_CARD");
		straightText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_STRAIGHT");
		flushText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FLUSH");
		fullHouseText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FULL_HOUSE");
		straightFlushText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_STRAIGHT_FLUSH");
		straightFlushLabel = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_STRAIGHT_FLUSH");
		royalFlushText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_ROYAL_FLUSH");
		highText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_HIGH");
		deadText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_DEAD");
		isText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_IS");
		showsText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SHOWS");
		doesntShowText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_DOESNT_SHOWS");
		toText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_TO");
		fullOfText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_FULL_OF");
		kickerText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_KICKER");
		andText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_AND");
		potText = owner.skinApi.getSkin().findStringTableEntry("IDS_POKER_POT");
		mainPotText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_MAIN_POT");
		waitingTwoPlayersText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_WAITING_TWO_PLAYERS");
		leftTableText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_LEFT_TABLE");
		pickedUpTableText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PICKED_UP_TABLE");
		sittingOutText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_SITTING_OUT");
		payEntryText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_PAY_ENTRY");
		// Like betActionLabels[14], this key has no IDS_POKER_ prefix; keys must match the skin
		// table exactly.
		waitBbText = owner.skinApi.getSkin().findStringTableEntry("IDS_WAIT_BB");
		joinedTableText = owner.skinApi.getSkin().findStringTableEntry(
				"IDS_POKER_JOINED_TABLE");
	}
}
