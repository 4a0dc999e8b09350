/*
 * Handles drag and drop of photo positions inside a photo list view. createTransferable exports
 * the view's visible item indices as an IndexTransferable. importData inserts those indices at the
 * index under the drop point. getSelectionData and getDropPoint resolve the view and the point
 * from the component, unwrapping a viewport. PhotoTransferHandler reuses both helpers and this
 * handler for its multi-select case. Debug output is written only when PhotoSettings.startAlbum is
 * set, and that value names the stream.
 */
package qnext.external.services.sphoto.common.gui.transfer;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.SelectionHolder;
import qnext.external.services.common.gui.dnd.PointSource;
import qnext.external.services.common.gui.table.cellselection.CellSelectable;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.util.transfer.index.IndexTransferable;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.gui.AbstractPhotoListView;

public class IndexTransferHandler extends TransferHandler
{
	// ------------------------------------------------------------
	//  Protected
	// ------------------------------------------------------------

	protected int	sourceActions	= COPY_OR_MOVE;

	// ------------------------------------------------------------
	//  Implementation
	// ------------------------------------------------------------

	@Override
	protected Transferable createTransferable(JComponent component)
	{
		// The component must resolve to an AbstractPhotoListView. A null result makes the next
		// call throw NullPointerException, and another type fails the cast.
		AbstractPhotoListView	view	= (AbstractPhotoListView)getSelectionData(component);
		List<Integer>	items	= null;

		// Get Selection
		items	= view.getVisibleItems();

		// Returning null for an empty list means Swing starts no transfer.
		if	(0 == items.size())
		{
			return null;
		}

		if	(null != PhotoSettings.startAlbum)
		{
			DebugLog.printToNamedStreamDefault(PhotoSettings.startAlbum, "Create DnDTransferableListIndex: Selected: "
				+ items.toString());
		}

		return (new IndexTransferable(items));
	}

	@Override
	public boolean importData(JComponent component, Transferable transferable)
	{
		AbstractPhotoListView	view	= (AbstractPhotoListView)getSelectionData(component);
		Point point = getDropPoint(component);

		// Get Data
		Object	selectedData	= null;
		List<Integer>	array	= null;
		
		try
		{
			// Either exception is printed and leaves selectedData null, so the drop is refused
			// below.
			selectedData	= transferable.getTransferData(IndexTransferable.indexFlavor);
		}
		catch (UnsupportedFlavorException ufe)
		{
			ufe.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		if	(null == selectedData)
		{
			return false;
		}

		int		newIndex	= view.indexAt(point);

		array	= (List<Integer>)selectedData;

		if	(null != PhotoSettings.startAlbum)
		{
			DebugLog.printToNamedStreamDefault(PhotoSettings.startAlbum,
				"virtualToVirtual: Selected:" + array.toString());
		}

		// Dropping onto one of the dragged indices inserts nothing here. Dragging [2, 3] onto 5
		// inserts both at 5, while dropping them onto 3 falls through. contains uses equals, so
		// the boxed index matches by value.
		if	(!array.contains(new Integer(newIndex)))
		{
			// This is the same call PhotoActions.selectNone makes, applied before the items are
			// inserted.
			view.setEnabledState(false);
			view.insertItems(array, newIndex);
			return true;
		}

		// When no insert happened, the result comes from the base TransferHandler.
		return super.importData(component, transferable);
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		// Returns true as soon as one offered flavor is the index flavor; an empty array gives
		// false.
		for	(int i = 0 ; i < flavors.length ; ++i)
		{
			if	(true == IndexTransferable.indexFlavor.equals(flavors[i]))
			{
				return true;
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

  /**
   * Unwraps a JViewport so the handler also works when installed on a scroll pane's viewport.
   * Returns null if the view is neither SelectionHolder nor CellSelectable, and callers cast the
   * result to AbstractPhotoListView.
   */
  public static Object getSelectionData(JComponent component)
  {
    if (component instanceof JViewport) {
      component = (JComponent)((JViewport)component).getView();
    }

    if (component instanceof SelectionHolder) {
      return ((SelectionHolder)component).getSelection();
    }
    else if (component instanceof CellSelectable) {
      return ((CellSelectable)component).getSelectedCells();
    }
    else {
      return null;
    }
  }

  /**
   * Uses the component's last point when the component is a PointSource, otherwise its selection
   * object's last point, and null when neither is.
   */
  public static Point getDropPoint(JComponent component) {
    if (component instanceof JViewport) {
      component = (JComponent)((JViewport)component).getView();
    }

    if (component instanceof PointSource) {
      return ((PointSource)component).getLastPoint();
    }

    Object selection = getSelectionData(component);
    if (selection instanceof PointSource) {
      return ((PointSource)selection).getLastPoint();
    }
    else {
      return null;
    }
  }
}
