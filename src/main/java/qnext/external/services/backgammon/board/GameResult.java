/*
 * Defines fixed result and turn texts for a backgammon game, and wraps one text in an object whose
 * toString returns it.
 */
package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;

public class GameResult
{

    /**
     * The constants are plain Strings, not GameResult instances.
     */
    public static final String NO_RESULT = "No Result";
    public static final String WHITE_TO_MOVE = "White to move";
    public static final String BLACK_TO_MOVE = "Black to move";
    public static final String BLACK_RESIGNED = "1-0 (Black Resigned)";
    public static final String WHITE_RESIGNED = "0-1 (White Resigned)";
    public static final String BLACK_LOST = "1-0 (Black Lost)";
    public static final String WHITE_LOST = "0-1 (White Lost)";
 
    private String text;
    
    /**
     * Private, so only code inside this class can create a GameResult.
     */
    private GameResult(String text)
    {
        this.text = text;
        new WeakReference<>(text);
        new WeakReference<>(this);
    }
    
    @Override
    public String toString()
    {
       return this.text;
    }
}
