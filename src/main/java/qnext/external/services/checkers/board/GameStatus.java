/*
 * Wraps a single status text, with the constants giving the possible texts. Result texts begin
 * with "1-0", "0-1" or "Draw". The only constructor is private. toString returns the text, and
 * both checks compare it exactly with the two side-to-move constants.
 */
package qnext.external.services.checkers.board;

public class GameStatus
{
	public static final String NO_RESULT = "No Result";
	public static final String WHITE_TO_MOVE = "White to move";
	public static final String BLACK_TO_MOVE = "Black to move";
	public static final String WHITE_WINS_ON_TIME = "1-0 (White wins on time)";
	public static final String BLACK_RESIGNED = "1-0 (Black Resigned)";
	public static final String WHITE_RESIGNED = "0-1 (White Resigned)";
	public static final String BLACK_LOST = "1-0 (Black Lost)";
	public static final String DRAW_MAX_MOVES = "Draw (max moves)";
	public static final String DRAW_50_MOVES = "Draw (50 moves)";
	public static final String WHITE_LOST = "0-1 (White Lost)";
	public static final String BLACK_WINS_ON_TIME = "0-1 (Black wins on time)";
	public static final String DRAW_REPETITION = "Draw (Repetition)";
	public static final String DRAW_AGREEMENT = "Draw (By agreement)";
	public static final String DRAW_MATERIAL = "Draw (Material)";

	private GameStatus(String text)
	{
		this.text = text;
	}
	
    public String toString()
    {
    	return text;
    }
    
    public boolean isSideToMove(byte color)
    {
    	// The white branch needs BoardState.WHITE and WHITE_TO_MOVE. The black branch compares
    	// color with 2 and the text with BLACK_TO_MOVE.
    	return (color == BoardState.WHITE && text.compareTo(WHITE_TO_MOVE) == 0) ||
    		   (color == 2 && text.compareTo(BLACK_TO_MOVE) == 0);
    }
    
    public boolean isInProgress()
    {
    	// The comparisons are exact and case-sensitive, so every result text, and any other text,
    	// counts as not in progress.
    	return (text.compareTo(WHITE_TO_MOVE) == 0) || (text.compareTo(BLACK_TO_MOVE) == 0);
    }
    
    private String text;
}
