/*
 * Checks newRating(own, opponent, score) on worked values: at equal 1000 ratings a win (100) or
 * loss (0) moves 16 points and a draw (50) none, while against 1600 a win gains 31 and a loss
 * costs 1.
 */
package qnext.external.services.checkers.board;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Elo update of a rating after a game. */
public class RatingCalculatorTest {
    private RatingCalculator elo = new RatingCalculator();

    @Test
    public void theResultMovesTheRatingByItsSurpriseAtMostK() {
        assertEquals(1016, elo.newRating(1000, 1000, 100));
        assertEquals(984, elo.newRating(1000, 1000, 0));
        assertEquals(1000, elo.newRating(1000, 1000, 50));
        assertEquals(1031, elo.newRating(1000, 1600, 100));
        assertEquals(999, elo.newRating(1000, 1600, 0));
    }
}
