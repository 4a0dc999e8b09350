/*
 * Orders song table rows by the column held in the inherited sortColumn field, and flips the sign
 * when ascending is false. compare casts both arguments to SongRow and picks the matching
 * compareColumn helper. Each helper reads that column's cell text from both rows and hands the two
 * strings to compareStrings, which places null text before any string. SongTableModel installs
 * this comparator with COLUMN_0 and ascending set to true.
 */
package qnext.external.services.jukebox.client.gui.songs;

import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.jukebox.client.gui.songs.cells.ArtistCell;
import qnext.external.services.jukebox.client.gui.songs.cells.AlbumCell;
import qnext.external.services.jukebox.client.gui.songs.cells.GenreCell;
import qnext.external.services.jukebox.client.gui.songs.cells.LengthCell;

@SuppressWarnings("serial")
public class SongComparator
    extends qnext.external.services.common.gui.table.header.ColumnComparator
{
    //---------------------------------------------------------------------------------------------

    public int  compare(Object o1, Object o2)
    {
        //----------------------------------------------------------

        SongRow a = (SongRow) o1;
        // Both arguments must be SongRow instances, or the cast throws ClassCastException.
        SongRow b = (SongRow) o2;

        //----------------------------------------------------------

        int toggle = ascending ? 1 : -1;
        // res stays 0 when sortColumn matches none of the five cases, so every pair then compares
        // equal.
        int res = 0;

        //----------------------------------------------------------

        switch ( sortColumn )
        {
            // With ascending false, toggle is -1, so a helper result of -3 becomes 3 and the
            // larger text sorts first, which also moves null texts to the end.
            case SongRow.COLUMN_0:
            {
                res = compareColumn0( a, b );
                break;
            }
            case SongRow.COLUMN_1:
            {
                res = compareColumn1( a, b );
                break;
            }
            case SongRow.COLUMN_2:
            {
                res = compareColumn2( a, b );
                break;
            }
            case SongRow.COLUMN_3:
            {
                res = compareColumn3( a, b );
                break;
            }
            case SongRow.COLUMN_4:
            {
                res = compareColumn4( a, b );
                break;
            }
        }

        //----------------------------------------------------------

        return res * toggle;

    }	//compare()

    //---------------------------------------------------------------------------------

    private static int  compareStrings( String aValue, String bValue )
    {
        //----------------------------------------------------------

        if ( aValue != null && bValue != null )
        {
            // String.compareTo is case-sensitive and compares UTF-16 units, so "Zed" sorts before
            // "abba" because 'Z' is 90 and 'a' is 97. The branches below put null first: (null,
            // "a") gives -1, ("a", null) gives 1, and two nulls give 0.
            return aValue.compareTo( bValue );
        }
        else if ( aValue == bValue )
            return 0;

        //----------------------------------------------------------

        if ( null == aValue )
            return -1;
        else
            return 1;

        //----------------------------------------------------------

    }   //compareStrings()

    //---------------------------------------------------------------------------------

    private int compareColumn0( SongRow a, SongRow b )
    {
        //----------------------------------------------------------

        IndexedStringValue aValue = (IndexedStringValue) a.getCell( SongRow.COLUMN_0 );
        // Each helper assumes both rows hold a non-null cell at its column, or getText throws
        // NullPointerException. Column 0 is read as IndexedStringValue, the type SongRow's
        // constructor accepts there, so title rows compare by their text alone.
        IndexedStringValue bValue = (IndexedStringValue) b.getCell( SongRow.COLUMN_0 );

        //----------------------------------------------------------

        return compareStrings( aValue.getText(), bValue.getText() );

        //----------------------------------------------------------

    }	//compareColumn0()

    //---------------------------------------------------------------------------------

    private int compareColumn1( SongRow a, SongRow b )
    {
        //----------------------------------------------------------

        ArtistCell aValue = (ArtistCell) a.getCell( SongRow.COLUMN_1 );
        // The artist, album and genre helpers differ only in column index and cast type. Each cast
        // must match the cell class SongRow stored at that index, or ClassCastException is thrown.
        ArtistCell bValue = (ArtistCell) b.getCell( SongRow.COLUMN_1 );

        //----------------------------------------------------------

        return compareStrings( aValue.getText(), bValue.getText() );

        //----------------------------------------------------------

    }   //compareColumn1()

    //---------------------------------------------------------------------------------

    private int compareColumn2( SongRow a, SongRow b )
    {
        //----------------------------------------------------------

        AlbumCell aValue = (AlbumCell) a.getCell( SongRow.COLUMN_2 );
        AlbumCell bValue = (AlbumCell) b.getCell( SongRow.COLUMN_2 );

        //----------------------------------------------------------

        return compareStrings( aValue.getText(), bValue.getText() );

        //----------------------------------------------------------

    }   //compareColumn2()

    //---------------------------------------------------------------------------------

    private int compareColumn3( SongRow a, SongRow b )
    {
        //----------------------------------------------------------

        GenreCell aValue = (GenreCell) a.getCell( SongRow.COLUMN_3 );
        GenreCell bValue = (GenreCell) b.getCell( SongRow.COLUMN_3 );

        //----------------------------------------------------------

        return compareStrings( aValue.getText(), bValue.getText() );

        //----------------------------------------------------------

    }   //compareColumn3()

    //---------------------------------------------------------------------------------

    private int compareColumn4( SongRow a, SongRow b )
    {
        //----------------------------------------------------------

        LengthCell aValue = (LengthCell) a.getCell( SongRow.COLUMN_4 );
        // Lengths are compared here as plain strings, not through LengthCell.compareTo, so "10:00"
        // sorts before "9:59" because '1' precedes '9'.
        LengthCell bValue = (LengthCell) b.getCell( SongRow.COLUMN_4 );

        //----------------------------------------------------------

        return compareStrings( aValue.getText(), bValue.getText() );

        //----------------------------------------------------------

    }   //compareColumn4()

    //---------------------------------------------------------------------------------

}	//SongComparator
