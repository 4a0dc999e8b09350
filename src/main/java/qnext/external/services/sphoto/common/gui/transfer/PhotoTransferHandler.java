/*
 * Drag and drop for photo list views that accepts three kinds of data: ListTransferable image
 * lists, file lists, and the index transfers handled by IndexTransferHandler. canImport allows
 * drops only on multi-select views. importData uses the first list or file flavor offered and
 * otherwise passes the drop to the index handler. Lists and converted files go to the view's
 * thumbnail model along with the drop index, and file drops on an album panel refresh its cover.
 * Exports from a multi-select view go through the index handler; other views export their selected
 * items.
 */
package qnext.external.services.sphoto.common.gui.transfer;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.lib.framework.filter.BuildGraphFilter;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.transfer.file.FileTransfer;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.common.gui.AbstractPhotoListView;
import qnext.external.services.sphoto.sharer.gui.PhotoContextMenu;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;

public class PhotoTransferHandler extends TransferHandler
{
	// ------------------------------------------------------------
	//  Protected
	// ------------------------------------------------------------

	protected int				sourceActions		= COPY_OR_MOVE;
	/**
	 * Used for index transfers in both directions, so its getSelectionData and getDropPoint rules
	 * apply here too.
	 */
	protected IndexTransferHandler	indexHandler		= new IndexTransferHandler();

	// ------------------------------------------------------------
	//  Implementation
	// ------------------------------------------------------------

	@Override
	protected Transferable createTransferable(JComponent component)
	{
		AbstractPhotoListView	view	= (AbstractPhotoListView)IndexTransferHandler.getSelectionData(component);

		// Multi-select views export visible item indices through the index handler instead of the
		// selected items.
		if	(true == view.isMultiSelect())
		{
			return indexHandler.createTransferable(component);
		}
		
		List<?>	items	= null;
		
		// Get Selection
		items	= view.getSelectedItems();			
		
		if	(0 == items.size())
		{
			return null;
		}

		if	(null != PhotoSettings.startAlbum)
		{
			DebugLog.printToNamedStreamDefault(PhotoSettings.startAlbum, "Create DnDTransferableListImage: size=" + items.size());
		}

		// The ListTransferable constructor throws ClassCastException when the first selected item
		// is not an ImageItem.
		return (new ListTransferable(items));
	}

	@Override
	public boolean importData(JComponent component, Transferable transferable)
	{
		AbstractPhotoListView	view	= (AbstractPhotoListView)IndexTransferHandler.getSelectionData(component);
		Point point     =  IndexTransferHandler.getDropPoint(component);
		DataFlavor[]    flavors = transferable.getTransferDataFlavors();

		// This also refuses any drop onto a view that is not multi-select.
		if	(false == canImport(component, flavors))
		{
			return false;
		}

		boolean	useFiles		= false;
		boolean	useList			= false;
		DataFlavor	flavor	= null;
		
		// Flavors are checked in the order offered. The first one that is a list or file flavor
		// wins and stays in flavor.
		for	(int i = 0 ; i < flavors.length ; ++i)
		{
			flavor	= flavors[i];

			if	(true == flavor.equals(ListTransferable.listFlavor))
			{
				useList	= true;
				break;
			}
			else if	(true == FileTransfer.isFileFlavor(flavor))
			{
				useFiles	= true;
				break;
			}
		}

		// Since canImport passed, a drop with no list or file flavor must carry the index flavor,
		// so it is handed to the index handler here.
		if	(
			(false == useFiles)
			&&
			(false == useList)
			)
		{
			// Use Index Transfer
			if	(true == indexHandler.canImport(component, flavors))
			{
				return indexHandler.importData(component, transferable);
			}
		}

		// Get Data
		Object	data	= null;

		try
		{
			// For files, the fetched data only serves as the non-null check below; the file list
			// itself is read again through FileTransfer.getFiles.
			data	= transferable.getTransferData(flavor);
		}
		catch (UnsupportedFlavorException ufe)
		{
			ufe.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		if	(null == data)
		{
			return false;
		}

		//
		// List<ImageItem>
		//
		AlbumSharerPanel	albumPanel	= null;
		int			index		= view.indexAt(point);
		List<?>		items		= null;
		boolean		replaced	= false;

		// Use FileTransfer
		if	(true == useFiles)
		{
			List		fileList	= Arrays.asList(FileTransfer.getFiles(transferable));

			// List of File Names to List of ImageItems
			BuildGraph	buildGraph	= null;
			// The build graph that turns files into photo entries comes from the album panel's
			// filter, or from a skin that is a BuildGraphFilter; otherwise null is passed. Only
			// the album panel case records albumPanel, so the cover refresh below happens just for
			// file drops on an album panel.
			if	(view.getSkin() instanceof AlbumSharerPanel)
			{
				albumPanel	= (AlbumSharerPanel)view.getSkin();
				buildGraph	= albumPanel.getFilter().getBuildGraph();
			}
			else if	(view.getSkin() instanceof BuildGraphFilter)
			{
				buildGraph	= ((BuildGraphFilter)view.getSkin()).getBuildGraph();
			}
			items	= AbstractPhotoView.toPhotoEntries(fileList, buildGraph);
		}
		else 
		{// Use List<?>
			items	= (List<?>)data;
		}

		// Replace Data

		if	(null != items)
		{
			((PhotoContextMenu)view.thumbnailModel).reloadCopies(items, index);
			// After the thumbnail model, which must be a PhotoContextMenu, reloads the items at
			// the drop index, setEnabledState(false) is applied as in IndexTransferHandler. If the
			// file conversion returns null, replaced stays false and the method returns false.
			view.setEnabledState(false);
			replaced	= true;
		}

		// Set Cover
		if	(null != albumPanel)
		{
			albumPanel.refreshCover();
		}

		return replaced;
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		AbstractPhotoListView	view	= (AbstractPhotoListView)IndexTransferHandler.getSelectionData(component);

		// A view that is not multi-select refuses every drop.
		if	(false == view.isMultiSelect())
		{
			return false;
		}
		else
		{
			// Returns true on the first list or file flavor, or as soon as the index handler
			// accepts the whole array. For example, with {stringFlavor, listFlavor} and no index
			// flavor, index 0 fails both tests and index 1 returns true. An empty array returns
			// false.
			for	(int i = 0 ; i < flavors.length ; ++i)
			{
				if	(
					(true == ListTransferable.listFlavor.equals(flavors[i]))
					||
					(true == FileTransfer.isFileFlavor(flavors[i]))
					)
				{
					return true;
				}
				else if	(true == indexHandler.canImport(component, flavors))
				{
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public int getSourceActions(JComponent component)
	{
		if	(null != PhotoSettings.startAlbum)
		{
			DebugLog.printToNamedStreamDefault(PhotoSettings.startAlbum,
				"getSourceActions: " + sourceActions);
		}

		return sourceActions;
	}
}
