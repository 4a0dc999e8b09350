/*
 * Fills the song table from BindingInfo items. filter passes to the base ListView only media-type
 * items that are not the missing-playlist marker. The overridden hooks then clear, insert, append
 * and select rows in the table's SongTableModel. Column widths are recalculated at ever sparser
 * row counts during inserts, and recalculation stops once the user drags in the table header,
 * until the items are cleared. refresh updates the navigation buttons and the playback controller
 * and logs any failure.
 */
package qnext.external.services.jukebox.client.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.gui.ListView;
import qnext.external.services.common.gui.table.model.TransferException;
import qnext.external.services.common.gui.table.value.ColumnWidthAdjuster;
import qnext.external.services.common.gui.table.header.SortableTable;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.gui.songs.SongTableModel;
import qnext.external.services.jukebox.common.media.MediaNode;

/** Delegates view updates to the "master" model for playlist components */
public class PlaylistTableController extends ListView
{
    private SongTableModel model;
    private ColumnWidthAdjuster sorter;
    private KJBClientGui gui;
    /**
     * Set by any mouse drag on the table header and reset only in clearItems. While it is set,
     * insertItem does not call adjustWidths.
     */
    private boolean dragging = false;

    public PlaylistTableController(SortableTable table, KJBClientGui gui)
    {
        super();
        this.gui = gui;
        // The table's model must be a SongTableModel; any other model fails this cast.
        model = (SongTableModel)table.getModel();
        sorter = new ColumnWidthAdjuster(table);
        MouseMotionAdapter motionListener = new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent event)
            {
                dragging = true;
            }
        };
        table.getTableHeader().addMouseMotionListener(motionListener);
    }

    @Override
    public void filter(Object item, int position)
    {
        // Items must be BindingInfo. The tuid check drops anything that is not a media node before
        // the base class sees it.
        BindingInfo info = (BindingInfo)item;

        // Check tuid is for media type...
        if (MediaNode.tuid != info.getPair().getTuid())
            return;

        // if the component has sent the "missing playlist" the skip this item
        if (true == SearchResultsManager.isMissingPlaylist(info))
            return;

        super.filter(item, position);
    }

    @Override
    protected void clearItems()
    {
        // Clears the rows and the width state together and turns automatic width adjustment back
        // on.
        model.clear();
        sorter.reset();

        dragging = false;
    }

    @Override
    protected void insertItem(Object item, int position)
    {
        BindingInfo info = (BindingInfo)item;
        Property property = info.getProperty();
        String title = property.get("Title");
        String artist = property.get("Artist");
        String album = property.get("Album");
        String genre = property.get("Genre");
        String duration = property.get("Duration");

        String error = property.get("Error");
        boolean selectable = true;
        // An "Error" property equal to the string "256" makes the row unselectable. A missing
        // property or any other value leaves it selectable.
        if ((null != error) && (true == error.equals("256")))
        {
            selectable = false;
        }

        try
        {
            // The row's error code is always passed as 0; only the selectable flag carries the
            // Error property.
            int errorCode = 0;
            model.insertSong(title, errorCode, artist, album, genre, duration,
                selectable, info.getPair(), position);
            int rowCount = model.getRowCount();
            boolean adjust = false;

            // Width recalculation gets sparser as the table grows: on every insert below 10 rows,
            // every 10th row below 100, every 50th below 1000 and every 100th after that. So row
            // 250 adjusts while row 260 does not.
            if (rowCount < 10)
            {
                adjust = true;
            }
            else if (rowCount < 100)
            {
                adjust = ((rowCount % 10) == 0);
            }
            else if (rowCount < 1000)
            {
                adjust = ((rowCount % 50) == 0);
            }
            else
            {
                adjust = ((rowCount % 100) == 0);
            }

            if ((true == adjust) && (false == dragging))
                sorter.adjustWidths();
        }
        catch (TransferException te)
        {
            // A failed insert is printed and not rethrown.
            te.printStackTrace();
        }
    }

    @Override
    protected void selectRow(int position)
    {
        // Positions outside 0 to rowCount - 1 are ignored; position 5, for example, needs at least
        // 6 rows.
        if (position < 0)
            return;

        int rowCount = model.getRowCount();
        if (rowCount < (position + 1))
            return;

        model.selectRow(position);
    }

    /**
     * Reads the same properties as insertItem, but appending never recalculates column widths.
     */
    @Override
    protected void appendItem(Object item, int position)
    {
        BindingInfo info = (BindingInfo)item;
        Property property = info.getProperty();
        String title = property.get("Title");
        String artist = property.get("Artist");
        String album = property.get("Album");
        String genre = property.get("Genre");
        String duration = property.get("Duration");

        String error = property.get("Error");
        boolean selectable = true;
        if ((null != error) && (true == error.equals("256")))
        {
            selectable = false;
        }

        try
        {
            int errorCode = 0;
            model.appendSong(title, errorCode, artist, album, genre, duration,
                selectable, info.getPair(), position);
        }
        catch (TransferException te)
        {
            te.printStackTrace();
        }
    }

    @Override
    protected void refresh()
    {
        // Failures from either call are logged and swallowed, so a refresh error does not reach
        // the caller.
        try
        {
            gui.updateNavigationButtons();
            gui.getPlaybackController().refresh();
        }
        catch (Exception e)
        {
            DebugLog.logThrowable(e);
        }
    }
}
