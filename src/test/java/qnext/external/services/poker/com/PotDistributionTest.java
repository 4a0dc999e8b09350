/*
 * Each test seats hands on a fresh table built from a Texas Hold'em settings string, lays the
 * board, then calls settleSidePots to split the bets into the main pot and side pots. showdown
 * repeats the dealer's loop over those pots, and stacks reads each seat's getStatus to check what
 * every seat ends with.
 */
package qnext.external.services.poker.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

/**
 * The bets of a round go into the main pot and the side pots, and the showdown pays each pot to
 * the best hand among the seats that played for it.
 */
public class PotDistributionTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private QuietTable t = new QuietTable(folder, "true,3,1,0.5,1.0,2,2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,");

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(t);

    /** The showdown as the dealer runs it: the top pot first, each paid when the next one is decided. */
    private void showdown() {
        // This walks from the top pot down to 0. With potIndex 1 the steps are: distributePots(2)
        // with nothing above, then playRound decides pot 1; at pot 0, distributePots(1) pays pot 1
        // and playRound decides pot 0.
        for (int pot = t.table.potIndex; pot >= 0; pot--) {
            t.table.potIndex = pot;
            t.table.distributePots(pot + 1);
            t.game.bettingEngine.playRound();
        }
        // The main pot, decided in the last pass, is paid only here.
        t.table.distributePots(0);
    }

    private int[] stacks(int seats) {
        int[] stacks = new int[seats];
        for (int i = 0; i < seats; i++) stacks[i] = t.table.seats[i].getStatus();
        return stacks;
    }

    @Test
    public void anAllInStackPlaysOnlyForTheMainPot() {
        t.sit(0, 0, 20, "Ah Ad");
        t.sit(1, 50, 50, "Kh Kd");
        t.sit(2, 50, 50, "Qh Qd");
        t.board("2c 5d 8h 9s 3c");
        t.table.settleSidePots();
        // Each seat puts in 20, so the main pot is 3 × 20 = 60. Seats 1 and 2 bet a further 30
        // each, which makes a side pot of 60. Seat 0's aces take 60, seat 1's kings take 50 + 60 =
        // 110, and seat 2 keeps 50.
        assertArrayEquals(new int[] {60, 60, 0}, new int[] {t.table.sidePots[0], t.table.sidePots[1], t.table.sidePots[2]});
        assertEquals(1, t.table.potIndex);
        assertArrayEquals(new int[] {0, 1, 1}, new int[] {t.table.seats[0].amount, t.table.seats[1].amount, t.table.seats[2].amount});
        showdown();
        assertArrayEquals(new int[] {60, 110, 50}, stacks(3));
    }

    @Test
    public void equalHandsShareThePot() {
        t.sit(0, 50, 50, "2c 3d");
        t.sit(1, 50, 50, "4c 5d");
        t.board("Ah Kh Qh Jh Th");
        t.table.settleSidePots();
        assertEquals(100, t.table.sidePots[0]);
        showdown();
        assertArrayEquals(new int[] {100, 100}, stacks(2));
    }

    @Test
    public void theKickerDecidesBetweenEqualPairs() {
        t.sit(0, 50, 50, "Ah Kd");
        t.sit(1, 50, 50, "Ad Qc");
        t.board("As 7c 4d 9h 2s");
        t.table.settleSidePots();
        showdown();
        assertArrayEquals(new int[] {150, 50}, stacks(2));
        // The assertion compares only the text that follows the first ", Aces".length() characters
        // of the description.
        assertEquals(" with King kicker", t.game.bettingEngine.describeAction(0).substring(", Aces".length()));
    }

    @Test
    public void theHigherPairOfTwoPairsWinsWhateverTheLowerOne() {
        // kings and twos against jacks and sevens
        t.sit(0, 50, 50, "Kh Kd");
        t.sit(1, 50, 50, "Jh 7d");
        t.board("2c 2d Jc 7h 3s");
        t.table.settleSidePots();
        showdown();
        assertArrayEquals(new int[] {150, 50}, stacks(2));
    }

    @Test
    public void theLastSeatInTheHandTakesEverything() {
        t.sit(0, 50, 50, "2c 7d");
        // Seats 1 and 2 are marked checked, and seat 0 ends with 50 + (50 + 20 + 20) = 140. The
        // other two keep 80, even though their aces and kings beat seat 0's hand.
        t.sit(1, 80, 20, "Ah Ad").checked = true;
        t.sit(2, 80, 20, "Kh Kd").checked = true;
        t.table.settleSidePots();
        showdown();
        assertArrayEquals(new int[] {140, 80, 80}, stacks(3));
    }
}
