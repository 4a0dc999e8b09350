/*
 * Stores the artist text for one song table cell, ordered by plain string order and drawn
 * left-aligned. SongRow places it at COLUMN_1, and its getColumn1Value returns this text.
 * SongComparator sorts that column by the same text but through its own null-tolerant
 * compareStrings.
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
public class ArtistCell
    implements SortableValue, AlignedValue
{
    //---------------------------------------------------------------------------------

    private String  text;

    //---------------------------------------------------------------------------------

    public ArtistCell( String text )
    {
        super();
        // The text may be null, as in the throwaway cell SongRow builds only to learn this class,
        // and getText and toString then pass that null on.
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
        // setText changes the text in place, and no listener is told about the change here.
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
        qnext.external.services.jukebox.client.gui.songs.cells.ArtistCell oColumn1Cell = null;
        // o must be a ArtistCell, or the cast throws. Both texts must be non-null here, unlike in
        // SongComparator, which puts nulls first.
        oColumn1Cell = (qnext.external.services.jukebox.client.gui.songs.cells.ArtistCell) o;

        //----------------------------------------------------------

        return this.text.compareTo( oColumn1Cell.text );

    }   // compareTo()

     // instance methods --------------------------------------------------------------------------

    //---------------------------------------------------------------------------------

    public void setValue(Object value)
    {
    }

    /**
     * getValue always returns null and setValue does nothing, so callers must use getText to see
     * the artist.
     */
    public Object getValue()
    {
        return null;
    }

    //---------------------------------------------------------------------------------

    public static TableCellRenderer newRenderObject()
    {
        // A fresh renderer is built on every call: a BaseCellRenderer inside a
        // PlayingCellRenderer.
        return new PlayingCellRenderer( new BaseCellRenderer() );

    }   //newRenderObject()

    //---------------------------------------------------------------------------------

    public int  getHorizontalAlignment( JTable table )
    {
        // The alignment is LEFT whatever table is passed.
        return SwingConstants.LEFT;

    }   // getHorizontalAlignment()

    //---------------------------------------------------------------------------------

    public int  getVerticalAlignment( JTable table )
    {
        // The answer is -1 for any table, and the argument is not read.
        return -1;

    }   // getVerticalAlignment()

    //---------------------------------------------------------------------------------

}	// ArtistCell
