package qnext.external.services.jukebox.client.gui.songs.cells;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.IndexedCellRenderer;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.jukebox.client.gui.cellrender.PlayingCellRenderer;

/**
 * Title cell, column 0 of a SongRow: the song's title beside the icon of its index, sorted by
 * title ignoring case, drawn bold while the song plays.
 */
public class TitleCell
    extends IndexedStringValue
{
    public TitleCell()
    {
        super();
    }

    public TitleCell( int iconIndex, String title )
    {
        super( iconIndex, title );
    }

    public static TableCellRenderer newRenderObject()
    {
        return new PlayingCellRenderer( new IndexedCellRenderer() );
    }
}
