/*
 * Builds the song table model on top of IconTableModel. The constructor installs SongRow's five
 * column specs and a SongComparator that sorts by title ascending. insertSong and appendSong wrap
 * the given fields in the five cell types and a SongRow, and indexOfDuid finds a row's position by
 * its duid. Rows are placed through the inherited insertRow and addRow, and indexOfDuid searches
 * the inherited queueItems or listItems, so its answers depend on how the superclass files rows
 * into those two lists.
 */
package qnext.external.services.jukebox.client.gui.songs;

import java.util.Iterator;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.model.TransferException;
import qnext.external.services.jukebox.client.gui.songs.cells.TitleCell;
import qnext.external.services.jukebox.client.gui.songs.cells.ArtistCell;
import qnext.external.services.jukebox.client.gui.songs.cells.AlbumCell;
import qnext.external.services.jukebox.client.gui.songs.cells.GenreCell;
import qnext.external.services.jukebox.client.gui.songs.cells.LengthCell;
import qnext.services.api.SkinAPI;

//*************************************************************************************************

@SuppressWarnings("serial")
public class SongTableModel
    extends qnext.external.services.common.gui.table.IconTableModel
{
    //---------------------------------------------------------------------------------------------

    public  SongTableModel( SkinAPI skinAPI )
    {
        //----------------------------------------------------------

        super();

        //----------------------------------------------------------

        ColumnSpec [] specs = SongRow.getColumns( skinAPI );
        // specs is the array cached by SongRow, so columnSpecs receives references to the same
        // ColumnSpec objects, in COLUMN_0 to COLUMN_4 order.
        for( int i = 0; i < specs.length; ++i )
        {
            columnSpecs.add( specs[ i ] );
        }

        //----------------------------------------------------------

        comparator = new SongComparator();
        // Setting the column and direction here makes the table start in ascending title order,
        // with null titles first.
        comparator.setSortColumn( SongRow.COLUMN_0 );
        comparator.setAscending( true );

        //----------------------------------------------------------

    }   // SongTableModel()

    //---------------------------------------------------------------------------------------------

    /** Inserts a song row into the table model at the specified row.
     */
    public void insertSong(
                    String      title,
                    int         iconIndex,
                    String      artist,
                    String      album,
                    String      genre,
                    String      lengthString,
                    boolean     issetque,
                    TypeDataPair  duid,
                    int         row )
        throws TransferException
    {
        //----------------------------------------------------------

        SongRow songItem = new SongRow(
                                        new TitleCell( iconIndex, title ),
                                        new ArtistCell( artist ),
                                        new AlbumCell( album ),
                                        new GenreCell( genre ),
                                        new LengthCell( lengthString ),
                                        issetque,
                                        new TypeDataPair( duid ) );

        // The row's data is a new TypeDataPair built from duid, and indexOfDuid later reads it
        // back through getDuid. A TransferException from insertRow reaches the caller unchanged.
        insertRow( songItem, row );

    }   //insertSong()

    //---------------------------------------------------------------------------------------------

    /** Appends a song row to the table model at the specified row.
     *
     */
    public void appendSong(
                            String      title,
                            int         iconIndex,
                              String      artist,
                              String      album,
                              String      genre,
                              String     lengthString,
                            boolean     issetque,
                              TypeDataPair  duid,
                            int         row )
    throws TransferException
    {
        //----------------------------------------------------------

        SongRow songItem = new SongRow(
                                        new TitleCell( iconIndex, title ),
                                        new ArtistCell( artist ),
                                        new AlbumCell( album ),
                                        new GenreCell( genre ),
                                        new qnext.external.services.jukebox.client.gui.songs.cells.LengthCell
                                                                                   ( lengthString ),
                                        issetque,
                                        new TypeDataPair( duid ) );

        // appendSong builds the same row as insertSong and differs only in calling the inherited
        // addRow instead of insertRow. In both methods, issetque becomes the row's isSelected flag
        // and row is passed on unchanged.
        addRow( songItem, row );

    }   //appendSong()

    //---------------------------------------------------------------------------------------------

    public int  indexOfDuid( boolean issetque, Duid duid )
    {
        //----------------------------------------------------------

        int index = 0;

        //----------------------------------------------------------

        Iterator rowItems;
        // true picks the queue list and false the plain list, and the index is counted over the
        // chosen list only.
        if ( true == issetque )
        {
            rowItems = queueItems.iterator();
        }
        else
        {
            rowItems = listItems.iterator();
        }

        //----------------------------------------------------------

        while ( rowItems.hasNext() )
        {
            // Every item in the chosen list must be a SongRow whose data is a TypeDataPair with a
            // non-null getDuid, or the cast or the equals call throws.
            SongRow songItem = (SongRow) rowItems.next();
            TypeDataPair a = (TypeDataPair) songItem.getData();
            if ( true == a.getDuid().equals( duid ) )
            {
                // The first match wins, so if two rows carry equal duids the lower index is
                // returned. If the match is the third row scanned, index is 2 at this point.
                return index;
            }
            index += 1;
        }

        //----------------------------------------------------------

        return -1;

    }   //indexOfDuid()

    //---------------------------------------------------------------------------------------------

}   //SongTableModel

//*************************************************************************************************
