/*
 * Stores a song length as display text and orders lengths first by text length, then by text,
 * which keeps "m:ss" and "mm:ss" strings in time order without parsing them. It is drawn
 * right-aligned. SongRow places it at COLUMN_4, while SongComparator compares that column by plain
 * string order rather than through compareTo.
 */
package qnext.external.services.jukebox.client.gui.songs.cells;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;
import qnext.external.services.common.gui.table.value.AlignedValue;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.jukebox.client.gui.cellrender.PlayingCellRenderer;

@SuppressWarnings("serial")
public class LengthCell
    implements SortableValue, AlignedValue
{
    //---------------------------------------------------------------------------------

    private String  text;

    //---------------------------------------------------------------------------------

    public LengthCell( String text )
    {
        super();
        // The text may be null, as in SongRow's class-only throwaway cell, and getText and
        // toString then return null.
        this.text = text;
    }

    //---------------------------------------------------------------------------------

    public String   getText()
    {
        return this.text;
    }

    //---------------------------------------------------------------------------------

    public void setText( String text )
    {
        this.text = text;
    }

    //---------------------------------------------------------------------------------

    public String   toString()
    {
        return this.text;
    }

    //---------------------------------------------------------------------------------

    public int  compareTo( SortableValue o )
    {
        //----------------------------------------------------------

        qnext.external.services.jukebox.client.gui.songs.cells.LengthCell oColumn4Cell;
        // o must be a LengthCell, or the cast throws, and both texts must be non-null. Shorter
        // texts come first and equal-length texts are ordered by text, so "9:59" comes before "10:00".
        oColumn4Cell = (qnext.external.services.jukebox.client.gui.songs.cells.LengthCell) o;

        //----------------------------------------------------------

        int lengthDiff = this.text.length() - oColumn4Cell.text.length();
        // For "1:02:00" against "59:00", lengthDiff is 7 - 5 = 2, so the longer text sorts after
        // the shorter one.
        if ( lengthDiff != 0 )
        {
            return lengthDiff;
        }

        // Equal-length texts fall back to string order: "3:05" against "3:50" compares '0' with
        // '5' and returns -5.
        return this.text.compareTo( oColumn4Cell.text );

    }   // compareTo()

     // instance methods --------------------------------------------------------------------------

    //---------------------------------------------------------------------------------

    public void setValue(Object value)
    {
    }

    /**
     * getValue always returns null and setValue ignores its argument, so the length is reachable
     * only through getText and toString.
     */
    public Object getValue()
    {
        return null;
    }

    //---------------------------------------------------------------------------------

    public static TableCellRenderer newRenderObject()
    {
        // Each call builds a new renderer, a BaseCellRenderer wrapped in PlayingCellRenderer.
        return new PlayingCellRenderer( new BaseCellRenderer() );

    }   //newRenderObject()

    //---------------------------------------------------------------------------------

    public int  getHorizontalAlignment( JTable table )
    {
        // Right alignment sets lengths apart from AlbumCell, ArtistCell and GenreCell, which all
        // align left, and the table argument is unused.
        return SwingConstants.RIGHT;

    }   // getHorizontalAlignment()

    //---------------------------------------------------------------------------------

    public int  getVerticalAlignment( JTable table )
    {
        // -1 is returned for every table, and the table argument is unused.
        return -1;

    }   // getVerticalAlignment()

    //---------------------------------------------------------------------------------

}	// LengthCell
