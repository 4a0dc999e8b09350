package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A {@code Transferable} with one data flavor which represents a list
 * of songs.
 */
public class SongListTransferable
    implements Transferable, ClipboardOwner
{
    //---------------------------------------------------------------------------------------------

    public static final DataFlavor  songListFlavor =
            new DataFlavor( "application/x-java-list-song;class=java.util.List", null );

    /**
     * The only flavor offered. Transferable lists its flavors in order of preference, so any
     * flavor added later goes after it only if it is less preferred.
     */
    private static final DataFlavor [] flavors = new DataFlavor [] {
            songListFlavor,
        };

    /**
     * The caller's list is kept by reference and not copied here. Later changes to it show up in
     * whatever the drop target receives, and it may be null.
     */
    private java.util.List  songs = null;

    //---------------------------------------------------------------------------------------------

    public SongListTransferable( java.util.List songs )
    {
        super();
        this.songs = songs;
    }

    //---------------------------------------------------------------------------------------------

    //Returns an array of DataFlavor objects indicating the flavors the data can be provided in.
    public DataFlavor [] getTransferDataFlavors()
    {
        // A clone, so callers cannot rewrite the shared static array.
        return flavors.clone();

    }   //getTransferDataFlavors()

    //---------------------------------------------------------------------------------------------

    //Returns whether or not the specified data flavor is supported for this object.
    public boolean  isDataFlavorSupported( DataFlavor flavor )
    {
        for ( int i = 0; i < flavors.length; ++i )
        {
		    // Matching uses DataFlavor.equals, not identity, so an equal flavor built elsewhere is
		    // also accepted.
		    if ( flavor.equals( flavors[ i ] ) )
		    {
                return true;
		    }
        }

        return false;

    }   //isDataFlavorSupported()

    //---------------------------------------------------------------------------------------------

    /** Returns an object which represents the data to be transferred.
     * The class of the object returned is defined by the representation class of the
     * flavor.
     * @param flavor the requested flavor for the data
     * @throws UnsupportedFlavorException if the requested data flavor is not supported.
     * @see DataFlavor#getRepresentationClass
     */
    public Object   getTransferData( DataFlavor flavor )
        throws UnsupportedFlavorException, IOException
    {
        if ( flavor.equals( songListFlavor ) )
        {
            // The same list object given to the constructor is handed out on every call.
            return songs;
        }
        else
        {
            // SongImportHandler catches this and treats the drop as failed.
            throw new UnsupportedFlavorException( flavor );
        }

    }   //getTransferData()

    //---------------------------------------------------------------------------------------------

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }	//lostOwnership()

    //---------------------------------------------------------------------------------------------

    public java.util.List   getSongs()
    {
        return songs;

    }   //getSongs()

    //---------------------------------------------------------------------------------------------

}	//SongListTransferable
