/*
 * Holds one song table row as five cells in fixed column order (title, artist, album, genre,
 * length), plus a flag taken from the constructor's isPlaying argument and read back through
 * isSelected. getColumns lazily builds one shared ColumnSpec array. Its headers come from the skin
 * locale and its cell classes from the five cell types. SongTableModel copies that array into its
 * columns, and SongComparator reads cells back by the COLUMN_ indices.
 */
package qnext.external.services.jukebox.client.gui.songs;

import qnext.external.services.common.gui.table.model.CellItem;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.jukebox.client.gui.songs.cells.TitleCell;
import qnext.external.services.jukebox.client.gui.songs.cells.ArtistCell;
import qnext.external.services.jukebox.client.gui.songs.cells.AlbumCell;
import qnext.external.services.jukebox.client.gui.songs.cells.GenreCell;
import qnext.external.services.jukebox.client.gui.songs.cells.LengthCell;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.services.api.SkinAPI;

/**
 * One row in the song Table.
 */
@SuppressWarnings("serial")
public class SongRow
    extends CellItem
{
    //---------------------------------------------------------------------------------

    public static final int COLUMN_0        = 0;//title
    /**
     * Each index must equal the position at which the constructor adds its cell, because getCell
     * and SongComparator look cells up by these numbers.
     */
    public static final int COLUMN_1        = 1;//artist
    public static final int COLUMN_2        = 2;//album
    public static final int COLUMN_3        = 3;//genre
    public static final int COLUMN_4        = 4;//length

    //---------------------------------------------------------------------------------

    private static ColumnSpec   [] columns;
    /**
     * Each class is taken from a throwaway cell built once when SongRow is first loaded, and the
     * null texts serve only that purpose.
     */
    private static final Class  column0CellClass = new TitleCell().getClass();
    private static final Class  column1CellClass = new ArtistCell( null ).getClass();
    private static final Class  column2CellClass = new AlbumCell( null ).getClass();
    private static final Class  column3CellClass = new GenreCell( null ).getClass();
    private static final Class  column4CellClass = new LengthCell( null ).getClass();

    //---------------------------------------------------------------------------------

    private boolean             selected;

    //---------------------------------------------------------------------------------

    public static ColumnSpec []  getColumns(SkinAPI skinAPI)
    {
        // Only the first call builds the array, so the skinAPI passed then fixes the header texts,
        // and later skinAPI arguments are ignored.
        if ( columns == null )
        {
            String title    = KJBSkinLocale.getStringFromApi( skinAPI, KJBSkinLocale.columnTitleId );
            String artist   = KJBSkinLocale.getStringFromApi( skinAPI, KJBSkinLocale.columnArtistId );
            String album    = KJBSkinLocale.getStringFromApi( skinAPI, KJBSkinLocale.columnAlbumId );
            String genre = KJBSkinLocale.getStringFromApi( skinAPI, KJBSkinLocale.columnGenreId );
            String length = KJBSkinLocale.getStringFromApi( skinAPI, KJBSkinLocale.columnLengthId );

            // The spec order matches COLUMN_0 through COLUMN_4, so header i describes the cell at
            // index i.
            columns = new ColumnSpec []
            {
                new ColumnSpec( title, column0CellClass ),
                new ColumnSpec( artist, column1CellClass ),
                new ColumnSpec( album, column2CellClass ),
                new ColumnSpec( genre, column3CellClass ),
                new ColumnSpec( length, column4CellClass )
            };
        }

        // The same array object is returned on every call, so changing one of its elements changes
        // it for every caller.
        return columns;
    }

    //---------------------------------------------------------------------------------

    public SongRow( IndexedStringValue  column0,
                    ArtistCell          column1,
                    AlbumCell          column2,
                    GenreCell          column3,
                    LengthCell          column4,
                    boolean             isPlaying,
                    Object              duid )
    {
        //----------------------------------------------------------

        super( duid );

        //----------------------------------------------------------

        addCell( column0 );
        // These adds must stay in this order because each cell's position becomes its COLUMN_
        // index. The duid handed to the CellItem constructor is what SongTableModel later reads
        // back through getData.
        addCell( column1 );
        addCell( column2 );
        addCell( column3 );
        addCell( column4 );

        //----------------------------------------------------------
        this.selected = isPlaying;
    }   //SongRow()

    //---------------------------------------------------------------------------------

    public boolean isSelected()
    {
        return selected;
    }

    //---------------------------------------------------------------------------------

    public  String  getColumn1Value()
    {
        ArtistCell cellObj = (ArtistCell) this.getCell( COLUMN_1 );
        // The null check lets a row without an artist cell report null instead of throwing, and a
        // cell whose text is null also yields null.
        if ( null == cellObj ) return null;
        return cellObj.getText();

    }   //getColumn1Value()

    //---------------------------------------------------------------------------------

    public  String  getColumn2Value()
    {
        AlbumCell cellObj = (AlbumCell) this.getCell( COLUMN_2 );
        if ( null == cellObj ) return null;
        return cellObj.getText();

    }   //getColumn2Value()

    //---------------------------------------------------------------------------------

    public  String  getColumn3Value()
    {
        GenreCell cellObj = (GenreCell) this.getCell( COLUMN_3 );
        if ( null == cellObj ) return null;
        return cellObj.getText();

    }   //getColumn3Value()

    //---------------------------------------------------------------------------------

}	//SongRow
