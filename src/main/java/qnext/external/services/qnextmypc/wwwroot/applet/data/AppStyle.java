/*
 * Holds applet-wide constants only: two key strings, layout sizes, colors and fonts, with no state
 * or behavior.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.data;

import java.awt.Color;
import java.awt.Font;

/**
 *  Shared constants of the applet: keys, sizes, colors and fonts.
 */

public final class AppStyle
{
	public 		static final String HTTP_APPLET_KEY = "PLQNEXTMYPCHTTPAPPL";
	public 		static final String SHORT_HTTP_KEY  = "QNHTTPAPPL";

	public 		final static int MARGIN = 20; 
	public 		final static int PADDING = 10; 
	public 		final static int ROW_HEIGHT = 20;
	public 		final static int BORDER_WIDTH = 1;
    			/**
    			 * FLAG_TWO, FLAG_FOUR and FLAG_EIGHT are package-private and powers of two, so
    			 * each sets a distinct bit and they can be OR-ed together without overlap.
    			 */
    			final static int FLAG_TWO = 2;
    			final static int FLAG_FOUR = 4;
    			final static int FLAG_EIGHT = 8;
	public		final static Color WHITE = Color.white;
    public 		final static Color BACKGROUND_COLOR = new Color(74,98,98);
	public 		final static Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 12);
	public 		final static Font LARGE_FONT = new Font("Helvetica", Font.PLAIN, 13);

	public 		static final boolean DEBUG 		= false;

}
