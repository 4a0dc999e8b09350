package qnext.external.services.checkers.board;

/**
 * Elo rating update shared by the game services (checkers, backgammon skill, chess rating).
 */
public class RatingCalculator
{
	/** Largest change one game can make. */
	public static final int K_FACTOR = 32;

	/**
	 * The player's new rating after one game against an opponent.
	 * @param rating the player's rating before the game
	 * @param opponentRating the opponent's rating before the game
	 * @param score the player's result in percent: 100 won, 50 draw, 0 lost
	 */
	public int newRating(int rating, int opponentRating, int score)
	{
		double expected = 1.0 / (1.0 + Math.pow(10.0, (opponentRating - rating) / 400.0));
		return rating + (int) Math.round(K_FACTOR * (score / 100.0 - expected));
	}
}
