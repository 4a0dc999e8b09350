/*
 * Lets a Swing component act only as a drag source for songs. When a drag starts,
 * createTransferable asks the shared KJBClientGui for its current selection and wraps that list in
 * a SongListTransferable. importData and canImport both return false, so nothing can be dropped
 * onto the component.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.jukebox.client.gui.KJBClientGui;

public class SongExportHandler extends TransferHandler
{
    //---------------------------------------------------------------------------------------------

    private KJBClientGui    gui;

    //---------------------------------------------------------------------------------------------

    public SongExportHandler( KJBClientGui gui )
    {
        //----------------------------------------------------------

        super();
        // The gui is kept so that each drag reads the selection at the moment it starts, not at
        // construction.
        this.gui = gui;

        //----------------------------------------------------------

    }   //SongExportHandler()

    //---------------------------------------------------------------------------------------------

    protected Transferable  createTransferable( JComponent c )
    {
        //----------------------------------------------------------

        java.util.List songs = gui.getSelectedItems();
        // The selection list is passed to the transferable as is, and SongImportHandler later
        // reads it back under songListFlavor.
        return new SongListTransferable( songs );

    }   //createTransferable()

    //---------------------------------------------------------------------------------------------

    public boolean  importData( JComponent c, Transferable t )
    {
        return false;

    }   //importData()

    //---------------------------------------------------------------------------------------------

    public boolean  canImport( JComponent c, DataFlavor [] flavor )
    {
        return false;

    }   //canImport()

    //---------------------------------------------------------------------------------------------

    public int getSourceActions(JComponent c)
    {
        // Both copy and move are offered, and SongImportHandler treats them alike because its
        // importData does not look at the drop action.
        return TransferHandler.COPY_OR_MOVE;

    }   //getSourceActions()

    //---------------------------------------------------------------------------------------------

}	//SongExportHandler
