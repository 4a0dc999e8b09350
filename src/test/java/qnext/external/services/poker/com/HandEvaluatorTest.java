package qnext.external.services.poker.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.poker.strategy.DrawPokerAi;

/** The hand ranking of the showdown: seven cards in Texas Hold'em, two of four and three of five in Omaha. */
public class HandEvaluatorTest {
    private static TemporaryFolder folder = new TemporaryFolder();
    private static QuietTable texas = new QuietTable(folder, "true,3,1,0.5,1.0,2,2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,");
    private static QuietTable omaha = new QuietTable(folder, "true,3,2,0.5,1.0,2,2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,");

    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(texas).around(omaha);

    private static int rank(QuietTable t, String hole, String board) {
        t.sit(0, 100, 0, hole);
        t.board(board);
        return t.game.bettingEngine.evaluateHand(0);
    }

    /** The five cards that make the hand, sorted. */
    private static int[] five(QuietTable t) {
        int[] five = t.game.bettingEngine.fiveCards.clone();
        Arrays.sort(five);
        return five;
    }

    private static int[] sorted(String cards) {
        int[] c = QuietTable.cards(cards);
        Arrays.sort(c);
        return c;
    }

    @Test
    public void flushesAndStraightsIncludingTheAceLowOnes() {
        assertEquals(DrawPokerAi.ROYAL_FLUSH, rank(texas, "Ah Kh", "Qh Jh Th 2c 3d"));
        assertEquals(DrawPokerAi.STRAIGHT_FLUSH, rank(texas, "5s 4s", "As 2s 3s Kd Qd"));
        assertArrayEquals(sorted("As 2s 3s 4s 5s"), five(texas));
        // the run below the highest card of the suit
        assertEquals(DrawPokerAi.STRAIGHT_FLUSH, rank(texas, "Kh 9h", "8h 7h 6h 5h 2c"));
        assertArrayEquals(sorted("9h 8h 7h 6h 5h"), five(texas));
        // a flush beats the straight in the same seven cards
        assertEquals(DrawPokerAi.FLUSH, rank(texas, "9h 8h", "7h 6c 5h 2h Td"));
        assertArrayEquals(sorted("9h 8h 7h 5h 2h"), five(texas));
        assertEquals(DrawPokerAi.STRAIGHT, rank(texas, "Ah 2d", "3c 4s 5h Kd Kc"));
        assertArrayEquals(sorted("Ah 2d 3c 4s 5h"), five(texas));
        // a pair inside the run does not break it
        assertEquals(DrawPokerAi.STRAIGHT, rank(texas, "Kh Qd", "Jc Js Th 9d 2c"));
    }

    @Test
    public void groupsOfARankAndTheirRanks() {
        assertEquals(DrawPokerAi.FOUR_OF_A_KIND, rank(texas, "9h 9d", "9c 9s Kh 2c 3d"));
        assertEquals(DrawPokerAi.FULL_HOUSE, rank(texas, "Kh Kd", "Kc Qh Qd 2c 3s"));
        assertArrayEquals(sorted("Kh Kd Kc Qh Qd"), five(texas));
        // of two threes the higher one is the three of the full house
        assertEquals(DrawPokerAi.FULL_HOUSE, rank(texas, "5h 5d", "5c Kh Kd Kc 2s"));
        assertArrayEquals(sorted("Kh Kd Kc 5h 5d"), five(texas));
        assertEquals(DrawPokerAi.THREE_OF_A_KIND, rank(texas, "7h 7d", "7c Qh 2d 9c 3s"));
        // of three pairs the two highest count; the kicker is not one of the ranked cards
        assertEquals(DrawPokerAi.TWO_PAIR, rank(texas, "Qh Qd", "2c 2s Jh Jd 3s"));
        assertArrayEquals(sorted("Qh Qd Jh Jd"), Arrays.copyOfRange(five(texas), 1, 5));
        assertEquals(DrawPokerAi.ONE_PAIR, rank(texas, "Ah Ad", "2c 5s 9h Jd 3s"));
        assertEquals(DrawPokerAi.HIGH_CARD, rank(texas, "Ah Td", "2c 5s 9h Jd 3s"));
    }

    @Test
    public void omahaTakesExactlyTwoHoleCardsAndThreeOfTheBoard() {
        assertEquals(DrawPokerAi.ROYAL_FLUSH, rank(omaha, "Ah Kh 2c 3d", "Qh Jh Th 4s 5s"));
        // one hole ace with the board's four hearts would be a royal flush in Texas Hold'em
        assertEquals(DrawPokerAi.HIGH_CARD, rank(omaha, "Ah 2c 3d 4s", "Kh Qh Jh Th 9c"));
        assertEquals(DrawPokerAi.STRAIGHT, rank(omaha, "2c 3d 9s 9h", "4s 5h Ah Kd Kc"));
    }
}
