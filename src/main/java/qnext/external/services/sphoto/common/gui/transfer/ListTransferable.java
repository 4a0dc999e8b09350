/*
 * Carries a list of ImageItem objects through drag and drop or the clipboard under one custom
 * flavor whose representation class is java.util.List. Both constructors keep a list.
 * getTransferData returns that same list for the list flavor and throws for any other flavor.
 */
package qnext.external.services.sphoto.common.gui.transfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import qnext.external.services.sphoto.sharer.data.media.ImageItem;

public class ListTransferable implements Transferable, ClipboardOwner
{
	// ------------------------------------------------------------
	//  Public
	// ------------------------------------------------------------
	public static final DataFlavor	listFlavor	= new DataFlavor(
		"application/x-java-list-image-photo;class=java.util.List",
		null );
	/**
	 * The only supported flavor. getTransferDataFlavors returns a clone, so callers cannot change
	 * this shared array.
	 */
	private static final DataFlavor[]	flavors	= { listFlavor };

	private List	items	= null;
	
	// ------------------------------------------------------------
	//  Implementation
	// ------------------------------------------------------------

	public ListTransferable(ImageItem[] data)
	{
		// Arrays.asList gives a fixed-size list backed by the given array, so later changes to the
		// array show through.
		items	= Arrays.asList(data);
	}
	
	public ListTransferable(List items) throws ClassCastException
	{
		// Only the first element is checked: an empty list is accepted, and later elements of
		// other types pass. A null list throws NullPointerException on size().
		if	(
			(items.size() > 0)
			&&
			(false == items.get(0) instanceof ImageItem)
			)
		{
			throw new ClassCastException();
		}
		
		// The given list itself is kept, not a copy.
		this.items	= items;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for	(int i = 0 ; i < flavors.length ; ++i)
		{
			if	(flavor.equals(flavors[i]))
			{
			  return true;
			}
		}

		return false;
	}

	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{
		if	(true == flavor.equals(listFlavor))
		{
			return items;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Losing clipboard ownership needs no action.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable transferable)
	{
	}
}
