/*
 * Evaluates, ranks and compares poker hands for seats 0 to 7, then splits the current pot among
 * the winners and broadcasts the result text. Cards are ints 0 to 51 decoded by rankOf and suitOf.
 * evaluateHand loads a seat's cards into workHands row 0: all hole and board cards together for
 * game type 1, otherwise every two-hole-plus-three-board combination. classifyHand then tries each
 * category from royal flush down, and the matching test leaves that category's cards in fiveCards
 * and its ranks in chosenRank and secondRank. chooseBestCandidates, pruneDominated and
 * resolveDominated narrow the seats through their shared contender flags, and playRound and
 * reportWinners act on the survivors. Nearly every method reads or overwrites the same scratch
 * rows, fiveCards and rank fields, so a result must be read before another seat is evaluated.
 */
package qnext.external.services.poker.strategy;

import java.lang.ref.WeakReference;

import qnext.external.services.poker.PokerPanel;
import qnext.external.services.poker.com.BettingController;
import qnext.external.services.poker.com.NumberFormatter;
import qnext.external.services.poker.com.PokerGameState;

/**
 * Holds mutable scratch state shared by all its methods, so one evaluation must finish before the
 * next starts on the same instance.
 */
public class DrawPokerAi {
  public static final boolean debugLog = true;
  
  /**
   * Suit ids start at 1 so they index SUIT_NAMES directly; suitOf maps the card blocks 0-12,
   * 13-25, 26-38 and 39-51 to ids 1 through 4.
   */
  public static final int SUIT_HEARTS = 1;
  public static final int SUIT_DIAMONDS = 2;
  public static final int SUIT_CLUBS = 3;
  public static final int SUIT_SPADES = 4;
  public static final String[] SUIT_NAMES = { "", "h", "d", "c", "s" }; 

  /**
   * A rank is the card index within its block of 13, so rank comparisons are plain integer
   * comparisons with the ace highest; ranks also index RANK_NAMES.
   */
  public static final int RANK_2 = 0;
  public static final int RANK_3 = 1;
  public static final int RANK_4 = 2;
  public static final int RANK_5 = 3;
  public static final int RANK_6 = 4;
  public static final int RANK_7 = 5;
  public static final int RANK_8 = 6;
  public static final int RANK_9 = 7;
  public static final int RANK_10 = 8;
  public static final int RANK_JACK = 9;
  public static final int RANK_QUEEN = 10;
  public static final int RANK_KING = 11;
  public static final int RANK_ACE = 12;
  public static final String[] RANK_NAMES = { "2", "3", "4", "5", "6", "7", "8", "9", "T", "J", "Q", "K", "A" };

  /**
   * Marks an empty slot; rankOf and suitOf return it for any negative card, so empty slots sort
   * below every real card.
   */
  public static final int NO_CARD = -1;

  // Hand categories, weakest to strongest.
  public static final int HIGH_CARD = 1;
  public static final int ONE_PAIR = 2;
  public static final int TWO_PAIR = 3;
  public static final int THREE_OF_A_KIND = 4;
  public static final int STRAIGHT = 5;
  public static final int FLUSH = 6;
  public static final int FULL_HOUSE = 7;
  public static final int FOUR_OF_A_KIND = 8;
  public static final int STRAIGHT_FLUSH = 9;
  /**
   * A royal flush is never beaten, so comparePlayers returns early for it and describeAction adds
   * no rank text to it.
   */
  public static final int ROYAL_FLUSH = 10;

  /**
   * Row 0 holds the cards being evaluated; row 1 is scratch that each category test overwrites
   * with a copy, a sorted copy or one suit's cards.
   */
  public int[][] workHands;
  /**
   * Rows 0 and 1 hold the kicker lists of the two seats being compared, filled by buildCandidates
   * and read position by position in compareCandidates.
   */
  public int[][] candidates;
  /**
   * Cards that make up the detected category, packed at the front and padded with NO_CARD; one
   * pair fills two slots, a flush fills all five.
   */
  public int[] fiveCards;

  // 0 means candidate row 0 won the last comparison, 1 means row 1 won.
  public int winnerSide = -1;

  /**
   * Rank of the largest cluster found by the last countRankMatches call; the category tests read
   * it immediately after calling.
   */
  int bestRank;
  /**
   * Hole and board indices of the best combination from searchBestDiscard, kept so the winning
   * cards can be reloaded after the search.
   */
  int bestDiscardA = 0;
  int bestDiscardB = 0;
  int bestDiscardC = 0;
  int bestDiscardD = 0;
  int bestDiscardE = 0;
  /**
   * Category of the best combination so far; it is reset to 0 at the start of each search, while
   * bestChosenRank and bestSecondRank are overwritten by the first combination kept.
   */
  int bestScore = 0;
  int bestChosenRank = -1;
  int bestSecondRank = -1;

  // Two-of-four hole card and three-of-five board card combinations.
  public int handSize = 6;
  /**
   * handSize and combos are the lengths of these arrays and bound the loops in searchBestDiscard,
   * so they must change together.
   */
  public int[] firstSlotOffsets = { 0, 0, 0, 1, 1, 2 };
  public int[] secondSlotOffsets = { 1, 2, 3, 2, 3, 3 };
  public int combos = 10;

  /**
   * Each column j is a different ascending triple of board indices 0 to 4; the ten columns cover
   * every three-card choice.
   */
  public int[] kickerA = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 2 };
  public int[] kickerB = { 1, 1, 1, 2, 2, 3, 2, 2, 3, 3 };
  public int[] kickerC = { 2, 3, 4, 3, 4, 4, 3, 4, 4, 4 };


  PokerGameState game;
  PokerPanel player;
  BettingController hands;
  /**
   * Slots per workHands row: 7 for game type 1, where hole and board cards are judged together,
   * and 5 otherwise, where two hole and three board cards are used.
   */
  int cardsPerHand;
  /**
   * Ranks of the last classified hand; secondRank is only set for full house and two pair, and
   * classifyHand resets both to -1 first.
   */
  int chosenRank = -1;
  int secondRank = -1;
  /**
   * Card that decided the last kicker tie in comparePlayers; playRound resets it and assignCard
   * then gives each survivor its own card of that rank.
   */
  int tieBreakCard = -1;
  NumberFormatter formatter = null;

  public DrawPokerAi(PokerPanel player, PokerGameState game, BettingController hands) {
    this.game = game;
    this.player = player;
    this.hands = hands;

    // The row width has to be known before the arrays below are allocated.
    if (this.player.settings.getGameType() == 1)
      cardsPerHand = 7;
    else
      cardsPerHand = 5;

    // Each field is assigned inside the expression, so the field itself holds the array.
    new WeakReference(workHands = new int[2][cardsPerHand]);
    new WeakReference(fiveCards = new int[5]);
    new WeakReference(candidates = new int[2][5]);
    new WeakReference(formatter = new NumberFormatter());
  }

  /** Sort a hand row by rank, highest first; with a target suit, cards of that suit come first. */
  public void sortHand(int hand, boolean aceLow, int target) {
    int rankA, rankB, suitA, suitB, temp;

    // Exchange sort: every pair i<j is compared and swapped when out of order, so after each outer
    // pass slot i holds the largest remaining card; empty slots rank -1 and end up last.
    for (int i = 0; i < cardsPerHand; i++)
      for (int j = i; j < cardsPerHand; j++) {

        if (i == j)
          continue;

        rankA = rankOf(workHands[hand][i]);
        rankB = rankOf(workHands[hand][j]);
        suitA = suitOf(workHands[hand][i]);
        suitB = suitOf(workHands[hand][j]);

        // With aceLow the ace sorts as rank -1, below the 2, so an A-2-3-4-5 hand reads 5 4 3 2 A;
        // empty slots share that value.
        if (aceLow) {
          if (rankA == RANK_ACE) rankA = NO_CARD;
          if (rankB == RANK_ACE) rankB = NO_CARD;
        }

        if (target == NO_CARD) {
          if (rankA < rankB) {
            temp = workHands[hand][i];
            workHands[hand][i] = workHands[hand][j];
            workHands[hand][j] = temp;
          }
        } else {
          // Swap when only j holds the target suit, or when both are on the same side of the suit
          // split and i ranks lower; target-suit cards thus lead in descending order and the rest
          // follow, also descending.
          if (suitB == target && suitA != target ||
              rankA < rankB && suitA != target && suitB != target ||
              rankA < rankB && suitA == target && suitB == target) {
            temp = workHands[hand][i];
            workHands[hand][i] = workHands[hand][j];
            workHands[hand][j] = temp;
          }
        }
      }
  }

  /** How many adjacent steps are present from the start of a sorted hand? */
  public int countStraightRun(int hand) {
    int rankA, rankB, count;

    count = 0;

    // Counts steps, not cards: four steps mean five cards in a row from index 0. The run stops at
    // the first empty slot, pair or gap, so only a run starting at the top card is found.
    for (int i = 0; i < cardsPerHand - 1; i++) {
      rankA = rankOf(workHands[hand][i]);
      rankB = rankOf(workHands[hand][i + 1]);

      if (rankA == NO_CARD || rankB == NO_CARD) break;
      if (rankA - rankB == 1) { count++; continue; }
      // A 2 followed by an ace continues the run, which only happens after an aceLow sort.
      if (rankA == RANK_2 && rankB == RANK_ACE) { count++; continue; }

      break;
    }

    return count;
  }

  /** Returns the start index of a five-card run in a sorted hand, or -1. */
  public int findStraightDraw(int hand) {
    int rankA, rankB, count, endIndex;

    count = 0;
    endIndex = 0;

    for (int i = 0; i < cardsPerHand - 1; i++) {
      rankA = rankOf(workHands[hand][i]);
      rankB = rankOf(workHands[hand][i + 1]);

      if (rankA == NO_CARD || rankB == NO_CARD) break;
      // Equal ranks are skipped without ending the run, so 9 9 8 7 6 5 still returns 0;
      // fillFiveCards later drops the duplicate through its distinct flag.
      if (rankA - rankB == 0) continue;

      if (rankA - rankB == 1) {
        count++;
      }
      else if (rankA == RANK_2 && rankB == RANK_ACE) {
        count++;
      }
      else {
        // A gap restarts the run at the next card. Example: K Q 9 8 7 6 5 counts K-Q as one step,
        // the Q-9 gap sets endIndex 2, and four more steps return 2, the index of the 9.
        endIndex = i + 1;
        count = 0;
      }

      // The row is sorted descending, so the first run reaching four steps is the highest one.
      if (count == 4) return endIndex;
    }

    return -1;
  }

  /** Fill the five-slot scratch hand from the known rank constraints. */
  public void fillFiveCards(int rankOne, int rankTwo, int start, boolean distinct) {
    int count = 0;

    for (int i = 0; i < 5; i++)
      fiveCards[i] = NO_CARD;

    // Sequence mode copies up to five row-1 cards from start onward; with distinct, a card whose
    // rank equals the slot before it in row 1 is skipped, which removes pairs inside a straight.
    if (rankOne < 0) {
      if (distinct) {
        for (int i = start; i < cardsPerHand; i++) {
          if (i > 0 && rankOf(workHands[1][i - 1]) == rankOf(workHands[1][i])) continue;

          fiveCards[count] = workHands[1][i];
          if (++count == 5) break;
        }
      }
      else {
        for (int i = start; i < cardsPerHand; i++) {
          fiveCards[count] = workHands[1][i];
          if (++count == 5) break;
        }
      }
      return;
    }

    // Rank mode collects every row-1 card of rankOne, then of rankTwo, stopping at five; start and
    // distinct are ignored. With two sets, 8 8 8 4 4 4, it takes three eights and two fours.
    if (rankOne >= 0) {
      for (int i = 0; i < cardsPerHand && count <= 4; i++)
        if (rankOf(workHands[1][i]) == rankOne) {
          fiveCards[count] = workHands[1][i];
          count++;
        }
    }

    if (rankTwo >= 0) {
      for (int i = 0; i < cardsPerHand && count <= 4; i++)
        if (rankOf(workHands[1][i]) == rankTwo) {
          fiveCards[count] = workHands[1][i];
          count++;
        }
    }
  }

  /** Royal flush: flush + ace-high run. */
  public boolean isRoyalFlush() {
    // findFlushSuit leaves only the suit's cards in row 1, so the suit-first sort puts them in
    // front and empty slots after. The run must start at index 0 with an ace, so the top five
    // suited cards must be A K Q J T.
    int suit = findFlushSuit(0, 1);
    if (suit != NO_CARD) {
      sortHand(1, false, suit);
      if (countStraightRun(1) >= 4 && rankOf(workHands[1][0]) == RANK_ACE) {
        fillFiveCards(NO_CARD, NO_CARD, 0, true);
        return true;
      }
    }
    return false;
  }

  /** Straight flush: flush + five-card run, including ace-low. */
  public boolean isStraightFlush() {
    int suit = findFlushSuit(0, 1);
    if (suit != NO_CARD) {
      sortHand(1, false, suit);
      // The normal order is tried first; only if it holds no run is the row resorted with the ace
      // low.
      int start = findStraightDraw(1);
      if (start != NO_CARD) {
        fillFiveCards(NO_CARD, NO_CARD, start, true);
        // chosenRank is the top card of the run, e.g. 3 (the five) for an ace-low straight flush.
        chosenRank = rankOf(fiveCards[0]);
        return true;
      }
      else {
        sortHand(1, true, suit);
        start = findStraightDraw(1);
        if (start != NO_CARD) {
          fillFiveCards(NO_CARD, NO_CARD, start, true);
          chosenRank = rankOf(fiveCards[0]);
          return true;
        }
      }
    }
    return false;
  }

  /** Four of a kind: four matching ranks. */
  public boolean isFourOfKind() {
    // Each category test recopies row 0, because an earlier test may have left row 1 holding a
    // single suit.
    copyHand(0, 1);
    sortHand(1, false, NO_CARD);
    if (countRankMatches(1, NO_CARD) == 4) {
      chosenRank = bestRank;
      fillFiveCards(bestRank, NO_CARD, NO_CARD, false);
      return true;
    }
    return false;
  }

  /** Three of a kind: three matching ranks. */
  public boolean isThreeOfKind() {
    copyHand(0, 1);
    sortHand(1, false, NO_CARD);
    // classifyHand reaches this only after full house failed, so a cluster of three here has no
    // pair beside it.
    if (countRankMatches(1, NO_CARD) == 3) {
      chosenRank = bestRank;
      fillFiveCards(bestRank, NO_CARD, NO_CARD, false);
      return true;
    }
    return false;
  }

  /** Finds a suit held five or more times and copies those cards into the target row. Returns the suit id or -1. */
  public int findFlushSuit(int hand, int target) {
    int count, suit;

    // Only the first five positions are tried as seeds: with seven cards a suit held five times
    // must occupy at least one of them, and with five cards every position is tried.
    for (int i = 0; i < 5; i++) {
      count = 1;
      // The target row is cleared for each seed, so when no flush exists it holds the last seed's
      // suited cards, not the original hand.
      clearHand(target);

      if (workHands[hand][i] != NO_CARD) {
        // Suited cards keep their original positions; the other slots stay NO_CARD until sortHand
        // gathers the suit in front.
        workHands[target][i] = workHands[hand][i];
        suit = suitOf(workHands[hand][i]);

        for (int j = 0; j < cardsPerHand; j++)
          if (i != j && workHands[hand][j] != NO_CARD && suit == suitOf(workHands[hand][j])) {
            workHands[target][j] = workHands[hand][j];
            count++;
          }

        if (count > 4) return suit;
      }
    }
    return NO_CARD;
  }

  /** Straight: five adjacent ranks, including ace-high or ace-low. */
  public boolean isStraight() {
    int endA;
    int endB;
    copyHand(0, 1);
    sortHand(1, false, NO_CARD);
    // Pairs remain in row 1 here, so the skipping of equal ranks in findStraightDraw matters: 9 8
    // 8 7 6 5 still yields a run from index 0 and the distinct copy drops the second 8.
    endA = findStraightDraw(1);
    if (endA != NO_CARD) {
      fillFiveCards(NO_CARD, NO_CARD, endA, true);
      chosenRank = rankOf(fiveCards[0]);
      return true;
    }
    else {
      // Ace-low retry: A 5 4 3 2 first fails because the A-5 gap leaves only three steps; resorted
      // as 5 4 3 2 A, it returns 0.
      sortHand(1, true, NO_CARD);
      endB = findStraightDraw(1);
      if (endB != NO_CARD) {
        fillFiveCards(NO_CARD, NO_CARD, endB, true);
        chosenRank = rankOf(fiveCards[0]);
        return true;
      }
    }
    return false;
  }

  /** Two pair: two distinct ranks with two matches each. */
  public boolean isTwoPair() {
    int countA;
    int rankA;
    int countB;

    copyHand(0, 1);
    sortHand(1, false, NO_CARD);
    // The second call ignores rankA, so its cards count only themselves and countB is the next
    // largest cluster, 2 when another pair exists. With three pairs in seven cards the top two are
    // taken, because ties keep the first, higher, cluster.
    countA = countRankMatches(1, NO_CARD);
    rankA = bestRank;
    countB = countRankMatches(1, rankA);

    // A sum of 4 could also be three plus one, but classifyHand has already returned for three of
    // a kind.
    if (countA + countB == 4) {
      if (rankA > bestRank) {
        chosenRank = rankA;
        secondRank = bestRank;
        fillFiveCards(rankA, bestRank, NO_CARD, false);
      }
      else {
        chosenRank = bestRank;
        secondRank = rankA;
        fillFiveCards(bestRank, rankA, NO_CARD, false);
      }
      return true;
    }
    return false;
  }

  /** One pair: two matching ranks. */
  public boolean isOnePair() {
    copyHand(0, 1);
    sortHand(1, false, NO_CARD);
    if (countRankMatches(1, NO_CARD) == 2) {
      chosenRank = bestRank;
      fillFiveCards(bestRank, NO_CARD, NO_CARD, false);
      return true;
    }
    return false;
  }

  /** Copy one hand grid into another. */
  public void copyHand(int from, int to) {
    for (int i = 0; i < cardsPerHand; i++)
      workHands[to][i] = workHands[from][i];
  }

  /** Full house: three of a kind plus a pair. */
  public boolean isFullHouse() {
    int countA;
    int rankA;
    int countB;
    copyHand(0, 1);
    sortHand(1, false, NO_CARD);

    countA = countRankMatches(1, NO_CARD);
    rankA = bestRank;
    countB = countRankMatches(1, rankA);

    // A sum above 4 covers a set plus a pair (5) and two sets (6); four of a kind was already
    // returned by classifyHand.
    if (countA + countB > 4) {

      // The larger group is the trips and is reported first. With equal counts the first group
      // found, which has the higher rank, is used.
      if (countA >= countB) {
        chosenRank = rankA;
        secondRank = bestRank;
        fillFiveCards(rankA, bestRank, NO_CARD, false);
      }
      else {
        chosenRank = bestRank;
        secondRank = rankA;
        fillFiveCards(bestRank, rankA, NO_CARD, false);
      }
      return true;
    }
    return false;
  }

  /** Suit for a card index. */
  public int suitOf(int i) {
    if (i < 0) return NO_CARD;
    if (i < 13) return SUIT_HEARTS;
    if (i < 26) return SUIT_DIAMONDS;
    if (i < 39) return SUIT_CLUBS;
    else return SUIT_SPADES;
  }

  public String suitName(int i) {
    return SUIT_NAMES[i];
  }

  /** Printable label for a card index. */
  public String cardName(int i) {
    // Rank letter followed by suit letter, e.g. card 13 gives 2d.
    if (i < 0) return "";
    return (new StringBuffer()).append(RANK_NAMES[rankOf(i)]).append(SUIT_NAMES[suitOf(i)]).toString();
  }

  public String rankName(int i) {
    return RANK_NAMES[i];
  }

  /** Rank value for a card index. */
  public int rankOf(int i) {
    // For 0 to 51 this is the index modulo 13, e.g. card 40 gives 1, the 3.
    if (i < 0) return NO_CARD;
    if (i < 13) return i;
    if (i < 26) return i - 13;
    if (i < 39) return i - 26;
    else return i - 39;
  }

  /** Clear a row of the work hands table. */
  public void clearHand(int i) {
    for (int j = 0; j < cardsPerHand; j++)
      workHands[i][j] = NO_CARD;
  }

  /** Flatten hole cards plus community cards into the work hand. */
  public void loadHand(int totalPlayers) {
    // The parameter is used as a seat index. Hole cards go first and the five board cards follow
    // at offset seatCount, so seatCount plus five must not exceed cardsPerHand.
    for (int i = 0; i < game.seatCount; i++) {
      workHands[0][i] = hands.seats[totalPlayers].counters[i];
    }
    for (int i = 0; i < 5; i++) {
      workHands[0][i + game.seatCount] = game.boardCards[i];
    }
  }

  /** Copy a chosen subset of cards into the work hand. */
  public void fillHandCards(int totalPlayers, int a, int b, int c, int d, int e) {
    // Cards are packed from slot 0 and negative entries are skipped; slots past the last copied
    // card are not written.
    int count = 0;
    if (hands.seats[totalPlayers].counters[a] >= 0) {
      workHands[0][count] = hands.seats[totalPlayers].counters[a];
      count++;
    }
    if (hands.seats[totalPlayers].counters[b] >= 0) {
      workHands[0][count] = hands.seats[totalPlayers].counters[b];
      count++;
    }
    if (game.boardCards[c] >= 0) {
      workHands[0][count] = game.boardCards[c];
      count++;
    }
    if (game.boardCards[d] >= 0) {
      workHands[0][count] = game.boardCards[d];
      count++;
    }
    if (game.boardCards[e] >= 0) {
      workHands[0][count] = game.boardCards[e];
      count++;
    }
  }

  /** Count the largest matching-rank cluster in a hand row. */
  public int countRankMatches(int hand, int ignoreRank) {
    int rank;
    int best = 0;

    // For each non-empty card, count the cards sharing its rank; a card whose rank equals
    // ignoreRank counts only itself. The strict comparison keeps the first largest cluster, the
    // higher rank after a descending sort: K 9 9 4 4 returns 2 with bestRank 7, the nine.
    for (int i = 0; i < cardsPerHand; i++) {
      int count = 1;
      if (workHands[hand][i] != NO_CARD) {
        rank = rankOf(workHands[hand][i]);
        for (int j = 0; j < cardsPerHand; j++)
          if (i != j && workHands[hand][j] != NO_CARD && ignoreRank != rank && rank == rankOf(workHands[hand][j])) {
            count++;
          }
        if (best < count) {
          best = count;
          bestRank = rank;
        }
      }
    }
    return best;
  }


  /** Flush: five or more cards in the same suit. */
  public boolean isFlush() {
    // With six or seven cards of the suit, the suit-first sort makes the distinct copy take the
    // top five suited cards.
    int suit = findFlushSuit(0, 1);
    if (suit != NO_CARD) {
      sortHand(1, false, suit);
      fillFiveCards(NO_CARD, NO_CARD, 0, true);
      chosenRank = rankOf(fiveCards[0]);
      return true;
    }
    return false;
  }


  /** Keep track of the best combination score found so far. */
  public void recordBest(int score, int a, int b, int c, int d, int e) {
    // Within an equal category, a higher chosenRank, then secondRank, replaces an earlier one.
    // bestScore starts at 0 and categories start at 1, so the first combination is always kept.
    if (score > bestScore || score == bestScore && (chosenRank > bestChosenRank ||
        chosenRank == bestChosenRank && secondRank > bestSecondRank)) {
      bestChosenRank = chosenRank;
      bestSecondRank = secondRank;
      bestDiscardA = a;
      bestDiscardB = b;
      bestDiscardC = c;
      bestDiscardD = d;
      bestDiscardE = e;
      bestScore = score;
    }
  }

  /** Try every two-hole-card and three-board-card combination and apply the best one. */
  public int searchBestDiscard(int totalPlayers) {
    int score;
    // Six hole pairs times ten board triples gives 60 combinations, each classified from scratch.
    bestScore = 0;
    for (int i = 0; i < handSize; i++)
      for (int j = 0; j < combos; j++) {
        fillHandCards(totalPlayers, firstSlotOffsets[i], secondSlotOffsets[i], kickerA[j], kickerB[j], kickerC[j]);
        score = classifyHand();
        recordBest(score, firstSlotOffsets[i], secondSlotOffsets[i], kickerA[j], kickerB[j], kickerC[j]);
      }

    // The winner is reloaded and classified again so that row 0, fiveCards, chosenRank and
    // secondRank describe the best combination rather than the last one tried.
    fillHandCards(totalPlayers, bestDiscardA, bestDiscardB, bestDiscardC, bestDiscardD, bestDiscardE);
    score = classifyHand();
    return score;
  }

  /** Evaluate the seat's best hand category. */
  public int evaluateHand(int totalPlayers) {
    // Both paths leave the result state that buildCandidates, comparePlayers and
    // chooseBestCandidates read right after this call.
    int score;
    if (player.settings.getGameType() == 1) {
      loadHand(totalPlayers);
      score = classifyHand();
    }
    else {
      score = searchBestDiscard(totalPlayers);
    }
    return score;
  }

  public int classifyHand() {
    // Categories that never set a second rank report -1, which describeAction and pruneDominated
    // treat as unset.
    chosenRank = -1;
    secondRank = -1;
    // Tests run strongest first and the first match wins; the two-pair, three-of-a-kind and
    // full-house tests depend on the stronger categories already being excluded.
    if (isRoyalFlush()) return ROYAL_FLUSH;
    if (isStraightFlush()) return STRAIGHT_FLUSH;
    if (isFourOfKind()) return FOUR_OF_A_KIND;
    if (isFullHouse()) return FULL_HOUSE;
    if (isFlush()) return FLUSH;
    if (isStraight()) return STRAIGHT;
    if (isThreeOfKind()) return THREE_OF_A_KIND;
    if (isTwoPair()) return TWO_PAIR;
    if (isOnePair()) return ONE_PAIR;

    // High card: the largest cluster is a single card, the top one, so fiveCards holds just that
    // card and buildCandidates supplies the other four as kickers.
    copyHand(0, 1);
    sortHand(1, false, NO_CARD);
    countRankMatches(1, NO_CARD);
    fillFiveCards(bestRank, NO_CARD, NO_CARD, true);
    chosenRank = bestRank;
    return HIGH_CARD;
  }


  /** Add one forced or random card to the community board. */
  public void addCard(int card) {
    // Only the first empty board slot is filled; with all five filled the card is dropped. NO_CARD
    // asks for a random draw.
    for (int i = 0; i < 5; i++) {
      if (game.boardCards[i] == NO_CARD) {
        if (card != NO_CARD)
          game.boardCards[i] = card;
        else
          game.boardCards[i] = drawRandomCard();

        return;
      }
    }
  }

  /** Replace any missing card for one seat from the preset deal or a random draw. */
  public void fillUnknownCards(int totalPlayers) {
    // Only empty hole slots of a seat in phase one are filled; a preset card from startingHands
    // takes priority over a random one.
    for (int i = 0; i < game.seatCount; i++)
      if (hands.seats[totalPlayers].isPhaseOne() && hands.seats[totalPlayers].counters[i] == NO_CARD) {
        if (game.startingHands.playerCards[totalPlayers][i] == NO_CARD)
          hands.seats[totalPlayers].counters[i] = drawRandomCard();
        else
          hands.seats[totalPlayers].counters[i] = game.startingHands.playerCards[totalPlayers][i];
      }
  }

  public void fillAllUnknown() {
    // Covers seat indices 0 through 7.
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < game.seatCount; j++)
        fillUnknownCards(i);
    }
  }

  /** Reset the seats and reseed the board from the preset cards. */
  public void resetTable() {
    // The board is cleared before the presets are added, so addCard fills slots 0 to 2 and
    // drawRandomCard does not see old board cards; a preset of NO_CARD becomes a random card.
    hands.resetRaiseState();

    for (int i = 0; i < 5; i++) {
      game.boardCards[i] = NO_CARD;
    }

    addCard(game.startingHands.boardCards[0]);
    addCard(game.startingHands.boardCards[1]);
    addCard(game.startingHands.boardCards[2]);
  }

  /** Distance between the current seat and a target seat. */
  int distanceFrom(int i) {
    // Absolute difference of the two seat indices, with no wrap around the table.
    if (hands.currentSeat <= i)
      return i - hands.currentSeat;
    else
      return hands.currentSeat - i;
  }

  /** Highest rank among the seat's cards that are not in the final five. */
  int maxUnseenRank(int seat) {
    // Starts at 0, so a seat whose hole cards all lie in fiveCards reports 0, the rank of a 2.
    int max = 0;
    boolean unseen;

    for (int i = 0; i < game.seatCount; i++) {
      unseen = true;

      for (int j = 0; j < 5; j++)
        if (hands.seats[seat].counters[i] == fiveCards[j])
          unseen = false;

      if (unseen) {
        int rank = rankOf(hands.seats[seat].counters[i]);

        if (max < rank)
          max = rank;
      }
    }

    return max;
  }

  /** Next rank after a repeated run. */
  int nextDifferentRank(int rank) {
    // For a full house fiveCards holds the set then the pair, so this returns the pair rank;
    // reaching an empty slot first gives -1.
    int nextRank;

    for (int i = 0; i < 5; i++) {
      if (fiveCards[i] < 0) return -1;

      nextRank = rankOf(fiveCards[i]);
      if (nextRank != rank) return nextRank;
    }

    return -1;
  }

  /** Check whether a card is already part of the final five-card hand. */
  boolean containsCard(int card) {
    for (int i = 0; i < 5; i++)
      if (fiveCards[i] == card) return true;

    return false;
  }

  /** Count the number of filled slots in the final five-card hand. */
  int countFilled() {
    // Counts leading slots only, relying on fiveCards being packed at the front.
    int count = 0;

    for (int i = 0; i < 5; i++) {
      if (fiveCards[i] == NO_CARD) return count;
      count++;
    }

    return count;
  }

  /** Fill the kicker or remaining runner-ups for one side. */
  void buildCandidates(int playerSeat, int actionCode) {
    int count = 0;

    for (int i = 0; i < 5; i++)
      candidates[playerSeat][i] = NO_CARD;

    // playerSeat selects candidates row 0 or 1, not a table seat. Row 0 of workHands must still
    // hold the hand from the last evaluateHand; for a flush the suit-first sort puts the flush
    // cards ahead.
    if (actionCode == FLUSH) {
      sortHand(0, false, findFlushSuit(0, 1));
    }
    else {
      sortHand(0, false, NO_CARD);
    }

    // base is the number of category cards, and kickers are added until base plus kickers reaches
    // five; one pair has base 2 and takes the three highest other cards.
    int base = countFilled();

    for (int i = 0; i < 5; i++) {
      // The value 6 is FLUSH. For flushes and straights the whole top five is compared, since
      // every card belongs to the category.
      if (actionCode == 6 || actionCode == STRAIGHT) {
        candidates[playerSeat][count] = workHands[0][i];
        count++;
      }
      else {
        if (base + count == 5) return;

        if (!containsCard(workHands[0][i])) {
          candidates[playerSeat][count] = workHands[0][i];
          count++;
        }
      }
    }
  }

  int compareCandidates() {
    // Returns the card at the first differing rank and sets winnerSide; -1 means every compared
    // rank matched or an empty slot came first, e.g. two-pair lists hold one kicker, so position 1
    // ends the comparison.
    for (int i = 0; i < 5; i++) {
      int rankA = rankOf(candidates[0][i]);
      int rankB = rankOf(candidates[1][i]);

      if (rankA < 0 || rankB < 0) return -1;

      if (rankA > rankB) {
        winnerSide = 0;
        return candidates[0][i];
      }

      if (rankA < rankB) {
        winnerSide = 1;
        return candidates[1][i];
      }
    }
    return -1;
  }

  /** Compare two seats and eliminate the weaker one. */
  void comparePlayers(int seatA, int seatB) {
    int categoryA = evaluateHand(seatA);
    // Royal flushes always tie, so neither seat is eliminated.
    if (categoryA == ROYAL_FLUSH) return;

    evaluateHand(seatA);
    buildCandidates(0, categoryA);
    // These values are read from fiveCards before seat B's evaluation overwrites it.
    int topA = rankOf(fiveCards[0]);
    int firstA = fiveCards[0];
    int secondA = fiveCards[3];
    int nextRankA = nextDifferentRank(topA);

    evaluateHand(seatB);
    // Seat B's candidates are built with categoryA; callers arrive here after chooseBestCandidates
    // has left only seats of the top category as contenders.
    buildCandidates(1, categoryA);
    int topB = rankOf(fiveCards[0]);
    int firstB = fiveCards[0];
    int secondB = fiveCards[3];
    int nextRankB = nextDifferentRank(topB);

    // Straights and full houses are decided by the top rank, e.g. a six-high straight (rank 4)
    // beats an ace-low one (rank 3); tied full houses fall back to the pair rank.
    if (categoryA == STRAIGHT_FLUSH || categoryA == STRAIGHT || categoryA == FULL_HOUSE) {
      if (topA > topB)
        hands.seats[seatB].contender = false;
      else
      if (topA < topB)
        hands.seats[seatA].contender = false;
      else if (categoryA == FULL_HOUSE) {
        if (nextRankA > nextRankB)
          hands.seats[seatB].contender = false;
        else
        if (nextRankA < nextRankB)
          hands.seats[seatA].contender = false;
      }

      return;
    }

    // Other categories compare the top category rank, then the kicker lists; the seat winning on
    // kickers records the deciding card as chosenCard for the result text.
    if (categoryA == FOUR_OF_A_KIND || categoryA == THREE_OF_A_KIND || categoryA == TWO_PAIR || categoryA == ONE_PAIR || categoryA == HIGH_CARD || categoryA == FLUSH) {
      if (topA > topB) {
        hands.seats[seatB].contender = false;
      }
      else
      if (topA < topB) {
        hands.seats[seatA].contender = false;
      }
      else {
        // tieRank holds the deciding card index, or -1 when the kickers give no decision and both
        // seats stay.
        int tieRank = compareCandidates();

        if (tieRank != -1) {
          tieBreakCard = tieRank;

          if (winnerSide == 0) {
            hands.seats[seatB].contender = false;
            hands.seats[seatA].chosenCard = tieRank;
          }
          else {
            hands.seats[seatA].contender = false;
            hands.seats[seatB].chosenCard = tieRank;
          }
        }
      }

      return;
    }
  }

  /** Count active seats at or above the given pot level. */
  public int countActive(int level) {
    // level is compared with each seat's amount, so a seat counts for every pot level up to its
    // amount.
    int active = 0;

    for (int i = 0; i < 8; i++)
      if (hands.seats[i].amount >= level && hands.seats[i].contender)
        active++;

    return active;
  }

  /** Compare every pair of contenders and eliminate the weaker hands. */
  public void resolveDominated() {
    // Every ordered pair of contenders is compared; contender flags change while the loop runs, so
    // a seat eliminated earlier is skipped as the second seat of later pairs.
    for (int i = 0; i < 8; i++)
      if (hands.seats[i].amount >= hands.potIndex && hands.seats[i].contender)
        for (int j = 0; j < 8; j++)
          if (hands.seats[i].amount >= hands.potIndex && i != j && hands.seats[j].contender)
            comparePlayers(i, j);
  }

  /** Eliminate contenders whose primary or secondary rank is lower than another's. */
  public int pruneDominated() {
    for (int i = 0; i < 8; i++) {
      if (hands.seats[i].amount >= hands.potIndex && hands.seats[i].contender)
        for (int j = i; j < 8; j++)
          if (i != j && hands.seats[j].amount >= hands.potIndex && hands.seats[j].contender) {
            // A primary rank of -1 means it was not set, so the comparison is skipped. The
            // secondary rank is compared only when the primary ranks are equal.
            if (hands.seats[i].primaryRank > -1) {
              if (hands.seats[i].primaryRank > hands.seats[j].primaryRank)
                hands.seats[j].contender = false;

              if (hands.seats[i].primaryRank < hands.seats[j].primaryRank)
                hands.seats[i].contender = false;
            }

            if (hands.seats[i].secondaryRank <= -1 || hands.seats[i].primaryRank != hands.seats[j].primaryRank) continue;

            if (hands.seats[i].secondaryRank > hands.seats[j].secondaryRank)
              hands.seats[j].contender = false;

            if (hands.seats[i].secondaryRank < hands.seats[j].secondaryRank)
              hands.seats[i].contender = false;
          }
    }

    int i = countActive(hands.potIndex);
    return i;
  }

  /** Evaluate every seat and keep only the current strongest hands. */
  public int chooseBestCandidates() {
    int best = 0;

    for (int i = 0; i < 8; i++) {
      // Every seat starts as a non-contender; only seats whose amount reaches potIndex are
      // evaluated again.
      hands.seats[i].contender = false;

      if (hands.seats[i].amount >= hands.potIndex) {
        hands.seats[i].chosenCard = -1;
        hands.seats[i].primaryRank = -1;
        hands.seats[i].secondaryRank = -1;

        // A seat not in phase one, or flagged checked, gets handRank -1 and cannot reach the best
        // value.
        if (!hands.seats[i].isPhaseOne() || hands.seats[i].checked) {
          hands.seats[i].handRank = -1;
        }
        else {
          hands.seats[i].handRank = evaluateHand(i);
          hands.seats[i].primaryRank = chosenRank;
          hands.seats[i].secondaryRank = secondRank;
        }
      }
    }

    // best starts at 0, so when every eligible seat has handRank -1 no seat becomes a contender.
    for (int i = 0; i < 8; i++)
      if (hands.seats[i].amount >= hands.potIndex && hands.seats[i].handRank > best)
        best = hands.seats[i].handRank;

    for (int i = 0; i < 8; i++) {
      if (hands.seats[i].amount >= hands.potIndex) {
        if (hands.seats[i].handRank < best)
          hands.seats[i].contender = false;
        else
          hands.seats[i].contender = true;
      }
    }

    best = countActive(hands.potIndex);

    // With one top seat no rank comparison is needed; otherwise pruneDominated narrows seats tied
    // on category, e.g. two flushes by their top card rank.
    if (best == 1) return best;
    else
      return pruneDominated();
  }


  /** Assign a runner-up card that matches the incoming card rank. */
  public void assignCard(int seat, int card) {
    // A seat that already has a deciding card from comparePlayers keeps it.
    if (hands.seats[seat].chosenCard != NO_CARD) return;

    // The seat is evaluated again so that candidates row 0 holds its own kickers; the first kicker
    // matching the given card's rank becomes its chosenCard.
    evaluateHand(seat);
    buildCandidates(0, hands.seats[seat].handRank);
    int rank = rankOf(card);

    for (int i = 0; i < 5; i++)
      if (candidates[0][i] != NO_CARD && rankOf(card) == rankOf(candidates[0][i])) {
        hands.seats[seat].chosenCard = candidates[0][i];
        return;
      }
  }

  /** Decide the winners of the current pot and split it among them. */
  public void playRound() {
    // A lone winner stays at the current pot level; evaluating it again leaves its cards in
    // fiveCards.
    if (chooseBestCandidates() == 1) {
      for (int i = 0; i < 8; i++)
        if (hands.seats[i].amount >= hands.potIndex && hands.seats[i].contender) {
          hands.seats[i].amount = hands.potIndex;
          evaluateHand(i);
        }

      return;
    }

    int newLevel;
    tieBreakCard = NO_CARD;
    // Ties are broken pairwise on kickers; the seats still contending afterwards share the pot
    // equally.
    resolveDominated();
    int survivors = countActive(hands.potIndex);

    if (survivors < 1) return;

    // Integer division, e.g. 100 chips among 3 survivors gives 33 each.
    int share = hands.sidePots[hands.potIndex] / survivors;
    int levelOffset = 0;

    for (int i = 0; i < 8; i++) {
      if (hands.seats[i].amount >= hands.potIndex && hands.seats[i].contender) {
        if (tieBreakCard != NO_CARD) {
          assignCard(i, tieBreakCard);
        }

        // Each survivor gets its own level, potIndex plus its order among survivors, capped at 7,
        // and that level's pot is set to the share; with potIndex 0 and two survivors the levels
        // are 0 and 1.
        newLevel = hands.potIndex + levelOffset;
        if (newLevel > 7)
          newLevel = 7;

        hands.seats[i].amount = newLevel;
        hands.sidePots[newLevel] = share;
        player.tableView.setChips(newLevel, share);
        evaluateHand(i);
        levelOffset++;
      }
    }
  }

  /** Check whether a card is already held by any seat. */
  boolean isCardUsed(int card) {
    // Checks the hole cards of seats 0 to 7 only; drawRandomCard checks the board itself.
    for (int i = 0; i < 8; i++)
      for (int j = 0; j < game.seatCount; j++)
        if (hands.seats[i].counters[j] == card) return true;

    return false;
  }

  /** Pick a random card that is neither on the board nor held by a seat; -1 after 1000 tries. */
  public int drawRandomCard() {
    int card;
    // Values above 51, on the board or held by a seat are redrawn; after 1000 failures -1 is
    // returned, which callers store as an empty slot.
    for (int i = 0; i < 1000; i++) {
      card = game.randomDelay();
      if (card <= 51 && game.boardCards[0] != card && game.boardCards[1] != card && game.boardCards[2] != card && game.boardCards[3] != card && game.boardCards[4] != card && !isCardUsed(card))
        return card;
    }
    return -1;
  }

  /** Convert the seat result flags into the result wording used by the log. */
  public String describeAction(int seat) {
    int strength;
    String msg = "";
    strength = hands.seats[seat].handRank;
    int primaryRank = hands.seats[seat].primaryRank;
    int secondaryRank = hands.seats[seat].secondaryRank;
    int chosenCard = hands.seats[seat].chosenCard;
    // Text is built only for categories other than royal flush and only when primaryRank was set;
    // otherwise the description is empty.
    if (strength != ROYAL_FLUSH && primaryRank >= 0) {
      int fillerRank;

      // fillerRank is the low card of a straight, four ranks below the top: primaryRank 8 (the
      // ten) gives 4 (the six). A top rank below 4 can only be the five of an ace-low straight,
      // whose low card is the ace.
      if (primaryRank >= 4) fillerRank = primaryRank - 4;
      else fillerRank = RANK_ACE;

      if (strength == STRAIGHT_FLUSH || strength == STRAIGHT) {
        msg = (new StringBuffer()).append(", ").append(game.gameInfo.cardNameSingular[primaryRank]).append(" ").append(game.gameInfo.toText).append(" ").append(game.gameInfo.cardNameSingular[fillerRank]).toString();
      }

      if (strength == FOUR_OF_A_KIND || strength == THREE_OF_A_KIND || strength == ONE_PAIR) {
        msg = (new StringBuffer()).append(", ").append(game.gameInfo.cardNamePlural[primaryRank]).toString();
      }

      if (strength == HIGH_CARD) {
        msg = (new StringBuffer()).append(", ").append(game.gameInfo.cardNameSingular[primaryRank]).toString();
      }

      if (strength == FULL_HOUSE && secondaryRank >= 0) {
        msg = (new StringBuffer()).append(", ").append(game.gameInfo.cardNamePlural[primaryRank]).append(" ").append(game.gameInfo.fullOfText).append(" ").append(game.gameInfo.cardNamePlural[secondaryRank]).toString();
      }

      if (strength == TWO_PAIR && secondaryRank >= 0) {
        msg = (new StringBuffer()).append(", ").append(game.gameInfo.cardNamePlural[primaryRank]).append(" ").append(game.gameInfo.andText).append(" ").append(game.gameInfo.cardNamePlural[secondaryRank]).toString();
      }

      if (strength == FLUSH) {
        msg = (new StringBuffer()).append(", ").append(game.gameInfo.cardNameSingular[primaryRank]).append(" ").append(game.gameInfo.highText).toString();
      }

      // A kicker card from a tie is appended as its rank name after the category text.
      if (chosenCard >= 0) {
        chosenCard = rankOf(chosenCard);
        msg = (new StringBuffer()).append(msg).append(" ").append(game.gameInfo.withText).append(" ").append(game.gameInfo.cardNameSingular[chosenCard]).append(" ").append(game.gameInfo.kickerText).toString();
      }

      return msg;
    }
    else {
      return "";
    }
  }

  /** Report the single remaining seat as winner of all chips in play. */
  public void reportResult() {
    String msg = "";
    String winnerLine = "";
    String msg_b = "";
    String mainResult = "";
    String msg_d = "";
    String totalLine = "";
    int clientIndex = 0;
    // The first active seat is taken as the only winner; its prize is every side pot plus the slot
    // amount of each other seat.
    int winnerSeat = hands.findFirstActiveSeat();
    if (winnerSeat < 0) return;

    int mainPot = hands.totalSidePot();
    int extra = 0;

    for (int i = 0; i < 8; i++)
      if (i != winnerSeat)
        extra += hands.seats[i].getSlot();

    mainPot += extra;
    double totalValue = hands.chipsToValue(mainPot);
    String money;

    // A zero total prints a period instead of an amount.
    if (mainPot > 0) money = (new StringBuffer()).append(" $").append(formatter.formatDouble(totalValue)).toString();
    else money = ".";

    winnerLine = (new StringBuffer()).append(hands.seats[winnerSeat].getText()).append(" ").append(game.gameInfo.winsText).append(" ").append(money).toString();

    // Broadcasts go out only once the game has started; the text is built regardless.
    if (game.gameStarted) {
      player.broadcast((new StringBuffer()).append("TextHistory_").append(winnerLine).toString());
      player.broadcast((new StringBuffer()).append("TxtWiner0_").append(winnerLine).toString());
    }
  }

  /** Main payout report. */
  public void reportWinners() {
    String potLabel = "";
    String msg = "";
    String mainResult = "";
    String msg_c = "";
    String msg_d = "";
    String totalLine = "";
    int clientIndex = 0;

    // Without five dealt board cards, or with fewer than two active seats, there is no showdown:
    // the remaining seat is reported and awarded the chips.
    if ( game.countDealtCards() != 5 ||
        hands.countActiveSeats() < 2)
    {
      reportResult();
      hands.awardUncontested();
      return;
    }

    // Each contender for the current pot gets a history line; clientIndex counts them.
    for (int i = 0; i < 8; i++)
      if (hands.seats[i].amount >= hands.potIndex && hands.seats[i].contender && hands.sidePots[hands.potIndex] > 0) {
        clientIndex++;
        double potValue = hands.chipsToValue(hands.sidePots[hands.potIndex]);
        String potAmount;

        if (hands.sidePots[hands.potIndex] > 0)
          potAmount = (new StringBuffer()).append(" $").append(formatter.formatDouble(potValue)).toString();
        else
          potAmount = ".";

        String suffix;
        // Pot 0 is labelled with mainPotText, other pots with potText and their index.
        if (hands.potIndex == 0)
          suffix = (new StringBuffer()).append(" (").append(game.gameInfo.mainPotText).append(")").toString();
        else
          suffix = (new StringBuffer()).append(" (").append(game.gameInfo.potText).append(" #").append(Integer.toString(hands.potIndex)).append(")").toString();

        msg = (new StringBuffer()).append(game.gameInfo.potText).append(" ").append(potAmount).append(suffix).toString();
        totalLine = (new StringBuffer()).append(hands.seats[i].getText()).append(" ").append(game.gameInfo.winsText).append(" ").append(potAmount).append(suffix).toString();
        String historyLine = (new StringBuffer()).append("# ").append(Integer.toString(game.handNumber)).append(" - ").append(hands.seats[i].getText()).append(" ").append(game.gameInfo.winsText).append(" ").append(potAmount).append(suffix).toString();

        // mainResult joins the category name with the rank text from describeAction.
        mainResult = (new StringBuffer()).append(game.gameInfo.withText).append(" ").append(game.gameInfo.handRankNames[hands.seats[i].handRank]).append(describeAction(i)).toString();
        if (game.gameStarted) {
          player.broadcast((new StringBuffer()).append("TextHistory_").append(historyLine).append(" ").append(mainResult).toString());
        }
      }

    // After the loop msg, totalLine and mainResult hold the last contender's values; a single
    // winner gets its own line, several winners get the pot line instead.
    if (game.gameStarted) {
      if (clientIndex == 1) {
        player.broadcast((new StringBuffer()).append("TxtWiner0_").append(totalLine).toString());
        player.broadcast((new StringBuffer()).append("TxtWiner1_").append(mainResult).toString());
      }
      else
      if (clientIndex > 1) {
        player.broadcast((new StringBuffer()).append("TxtWiner0_").append(msg).toString());
        player.broadcast((new StringBuffer()).append("TxtWiner1_").append(mainResult).toString());
      }
    }
  }
}
