/*
 * Lets a Swing component accept dropped song lists and route them to the jukebox actions, based on
 * the category currently selected in KJBClientGui. canImport accepts a drop only when
 * songListFlavor is offered. importData pulls the list out of the transferable and calls
 * appendCollection, queueCollection or insertCollection. createTransferable returns null, so the
 * component never exports songs itself.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.common.media2.CategoryType;

public class SongImportHandler extends TransferHandler
{
    //---------------------------------------------------------------------------------------------

    private KJBClientGui    gui;

    //---------------------------------------------------------------------------------------------

    public SongImportHandler( KJBClientGui gui )
    {
        //----------------------------------------------------------

        super();
        this.gui = gui;

    }   //SongImportHandler()

    //---------------------------------------------------------------------------------------------

    protected Transferable  createTransferable( JComponent c )
    {
        // A null transferable makes Swing start no drag or clipboard export from this component.
        return null;

    }   //createTransferable()

    //---------------------------------------------------------------------------------------------

    public boolean  importData( JComponent c, Transferable t )
    {
        //----------------------------------------------------------

        java.util.List songs = null;

        //----------------------------------------------------------

        try
        {
            // A flavor or I/O failure is printed and leaves songs null, and the check below turns
            // that into a refused drop.
            songs = (java.util.List)
                    t.getTransferData( SongListTransferable.songListFlavor );
        }
        catch ( UnsupportedFlavorException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        // A transferable that holds a null list is refused the same way as a failed read.
        if ( null == songs ) return false;

        //----------------------------------------------------------

        JukeboxActions actions = (JukeboxActions) gui.getMainPanel().getComponentInfo();

        //----------------------------------------------------------

        Duid duid = gui.getSelectedDuid();
        // The category comes from getSelectedTuid, and the duid read above is passed on only in
        // the PLAYLIST_ICON branch.
        CategoryType category = gui.getSelectedTuid();
        if ( CategoryType.NOW_PLAYING == category )
        {
            actions.appendCollection( songs );
        }
        else if ( CategoryType.LIST_PLAYLIST == category )
        {
            actions.queueCollection( songs );
        }
        else if ( CategoryType.PLAYLIST_ICON == category )
        {
            actions.insertCollection( songs, duid );
        }

        // A category that matches none of the three branches still returns true, so the drop
        // counts as accepted even though no action was called.
        return true;

    }   //importData()

    //---------------------------------------------------------------------------------------------

    public boolean  canImport( JComponent c, DataFlavor [] flavor )
    {
        // An empty flavor array skips the loop, so the drop is refused.
        for ( int i = 0; i < flavor.length; ++i )
        {
		    if ( SongListTransferable.songListFlavor.equals( flavor[ i ] ) )
		    {
                return true;
		    }
        }

        return false;

    }   //canImport()

    //---------------------------------------------------------------------------------------------

    public int getSourceActions(JComponent c)
    {
        return TransferHandler.COPY_OR_MOVE;

    }   //getSourceActions()

    //---------------------------------------------------------------------------------------------

}	//SongImportHandler
