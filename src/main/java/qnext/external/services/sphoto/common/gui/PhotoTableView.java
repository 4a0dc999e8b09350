/*
 * Shows the photos of a thumbnail model as rows of an EnhancedTable, kept in a PhotoTableModel
 * that must stay in the same order as thumbnailModel.getPhotos(). The constructor derives
 * columnFlags from the browse view's type, and that value decides which columns exist, including
 * an optional checkbox column. initTable then wires the mouse, key, selection and drag handlers.
 * Items arrive through moveItems, which inserts rows and registers dataListener so that later
 * change notices rebuild the matching row; insertItems reorders rows for drags and passes the same
 * move on to the thumbnail model. destroy unregisters what initTable and setModel installed, and
 * its teardown runs at most once.
 */
package qnext.external.services.sphoto.common.gui;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.enhanced.EnhancedTable;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.sphoto.common.gui.phototable.PhotoRow;
import qnext.external.services.sphoto.common.gui.phototable.PhotoTableModel;
import qnext.external.services.sphoto.common.gui.phototable.cells.BooleanCell;
import qnext.external.services.sphoto.common.gui.transfer.PhotoTransferHandler;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.PhotoContextMenu;
import qnext.external.services.sphoto.sharer.gui.album.AlbumPanel;
import qnext.external.services.sphoto.sharer.gui.photobrowse.PhotoBrowseSkin;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.external.services.sphoto.viewer.gui.ViewerGui;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;

public class PhotoTableView extends AbstractPhotoListView
{
	private PhotoTableModel tableModel;
	
	public EnhancedTable table;
	
	/**
	 * Stays true until onLayoutChanged has applied column widths with a pane width above zero;
	 * after that the widths are never recomputed.
	 */
	private boolean widthsPending = true;
	
	private PhotoBrowseView browser;
	
	private MouseListener focusListener;
	private MouseListener clickListener;
	private ListSelectionListener selectionListener;
	
	/**
	 * Bit value 1 means a checkbox column exists and is tested before every check operation below;
	 * the whole value also goes to the model and to the PhotoRow index helpers. It is 3 for
	 * PhotoBrowseSkin, 2 for AlbumPanel and 0 otherwise.
	 */
	private final int columnFlags;

	/**
	 * Runs when a watched item reports a change: a failed ImageItem is first passed to handleDrop,
	 * then the row whose id is the source, or whose ViewerPhotoImage id wraps the source as its
	 * photo info, is rebuilt.
	 */
	private DataChangeListener dataListener = new DataChangeListener() {
		@Override public void onDataChanged(Object source)
		{
			if(source instanceof ImageItem) {
				ImageItem item = (ImageItem) source;
				if(ImageItem.STATE_FAILED == item.getState()) {
					handleDrop(item);
				}
			}
			
			int rows = tableModel.getRowCount();
			for(int i = 0; i < rows; i++) {
				PhotoRow row = (PhotoRow) tableModel.getRow(i);
				Object item = row.getId();
				
				boolean b = false;
				if(item instanceof ViewerPhotoImage)
					b = ((ViewerPhotoImage) item).getPhotoInfo() == source;
				else
					b = item == source;
					
				if(! b)
					continue;
				
				// The row is rebuilt from the item, so the old row's selection state and, when the
				// checkbox column exists, its check value are copied across before the rebuilt row
				// replaces the old one at index i.
				PhotoRow newRow = tableModel.toRow(item);
				boolean selected = tableModel.isRowSelected(row);
				tableModel.setRowSelected(newRow, selected);
				// refresh select cell - if any
				if(0 != (columnFlags & 1)) {
					int selectionIndex = PhotoRow.selectionIndex(columnFlags);
					newRow.setValue(selectionIndex, row.getValue(selectionIndex));
				}
				tableModel.refreshRow(newRow, i);
				
				// Only the first matching row is refreshed.
				break;
			}
		}
	};
	
	/**
	 * 0 until destroy begins, then 1.
	 */
	private int destroyState = 0;

	/////////////////////////////////////////////////////////////////////////////
	// construction
	/////////////////////////////////////////////////////////////////////////////
	
	public PhotoTableView(EnhancedTable table, SkinContext skin, boolean actionButtons)
	{
		// The scroll pane is the table's grandparent (table, viewport, scroll pane), so the table
		// must already sit inside an InstanceScrollPane when this runs, or the cast throws.
		super(skin, (InstanceScrollPane)(table.getParent().getParent()), actionButtons);
		this.table = table;
		
		this.browser = skin.getBrowseView();
		
		if(browser instanceof PhotoBrowseSkin)
			columnFlags = 3;
		else if(browser instanceof AlbumPanel)
			columnFlags = 2;
		else
			columnFlags = 0;

		///////////////////////////////////

		try {
			// Any failure is printed and swallowed, so construction can finish with a partly
			// set-up table.
			initTable();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTable() throws Exception
	{
		// The model is set and bound before anything below, because the column count and the
		// column indexes come from it.
		tableModel = new PhotoTableModel(columnFlags, browser);
		table.setModel(tableModel);
		tableModel.bindTable(table);
		
		// BEHAVIOR
		//////////////////////////////////////////////////////////////////
		
		table.setBorder(null);

		table.getTableHeader().setReorderingAllowed(false);
		table.setOwner(this);
		
		// every column except the name column
		int columnCount = tableModel.getColumnCount();
		// Lists every column except the name column as resizable, e.g. five columns with the name
		// at 1 give {0, 2, 3, 4}.
		int nameIndex = PhotoRow.nameIndex(columnFlags);
		int[] columnIndexes = new int[columnCount - 1];
		int count = 0;
		for(int i = 0; i < nameIndex; i++)
			columnIndexes[count++] = i;
		for(int i = nameIndex + 1; i < columnCount; i++)
			columnIndexes[count++] = i;
		table.setResizableColumns(columnIndexes);
		table.applyColumnSettings();

		// focus on scrollbars
		//////////////////////////////////////////////////////////////////
		
		scrollPane.setBorder(null);
		
		// Pressing on a scrollbar, the header or the empty viewport moves keyboard focus to the
		// table through onScrollChanged, so the key listener below keeps receiving keys.
		focusListener = new MouseAdapter() {
			@Override public void mousePressed(MouseEvent event) {
				onScrollChanged();
			}
		};
		scrollPane.getVerticalScrollBar().addMouseListener(focusListener);
		scrollPane.getHorizontalScrollBar().addMouseListener(focusListener);
		table.getTableHeader().addMouseListener(focusListener);
		scrollPane.getViewport().addMouseListener(focusListener);
		
		// scrolling
		//////////////////////////////////////////////////////////////////

		scrollPane.getVerticalScrollBar().setUnitIncrement(table.getRowHeight());
		
		// DnD
		//////////////////////////////////////////////////////////////////
		
		table.setTransferHandler(new PhotoTransferHandler());
		// A second handler on the viewport lets drags and drops work over the empty area below the
		// last row.
		scrollPane.getViewport().setTransferHandler(new PhotoTransferHandler());
		
		// selection focus / mouse clicks
		//////////////////////////////////////////////////////////////////
		
		clickListener = new MouseAdapter() {
			// A click on the checkbox column toggles that row's check and stops there. Otherwise,
			// in a ViewerGui skin any click without modifier keys refreshes the gallery, and in
			// other skins only double or longer clicks do.
			@Override public void mouseClicked(MouseEvent event)
			{
				// consider selection toggle
				if(0 == (columnFlags & 1))
					;
				else if(table.columnAtPoint(event.getPoint()) ==
					PhotoRow.selectionIndex(columnFlags))
				{
					int row = table.rowAtPoint(event.getPoint());
					toggleCheck(row);
					event.consume();
					return;
				}
				
				// consider double click
				if(skin instanceof ViewerGui) {
					if(
						false == event.isControlDown() &&
						false == event.isAltDown() &&
						false == event.isShiftDown() &&
						false == event.isMetaDown()
					) {
						thumbnailModel.refreshGallery();
					}
				}
				else {
					if(1 < event.getClickCount())
						thumbnailModel.refreshGallery();
				}
			}
		};
		table.addMouseListener(clickListener);
		
		// The null check covers notices that fire while the list is rebuilt, before a thumbnail
		// model is set.
		selectionListener = new ListSelectionListener() {
			@Override public void valueChanged(ListSelectionEvent event) {
				// this may be called when the list is being rebuilt
				// so this make sure the model is ready for it

				if(null != thumbnailModel)
					thumbnailModel.onDataChanged();
			}
		};
		table.getSelectionModel().addListSelectionListener(selectionListener);
		
		table.addKeyListener(new KeyAdapter() {
			@Override public void keyPressed(KeyEvent event)
			{
				// Every key goes to the browse view's handler first; Enter and Delete get extra
				// handling after it.
				skin.getBrowseView().getKeyHandler().processKeyEvent(event);
				
				if(KeyEvent.VK_ENTER == event.getKeyCode()) {
					thumbnailModel.refreshGallery();
					event.consume();
				}
				else if(KeyEvent.VK_DELETE == event.getKeyCode()) {
					// only models of this type support removal
					if(thumbnailModel instanceof PhotoContextMenu) {
						thumbnailModel.removeSelected();
					}
				}
			}
		});
		
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		
		// LAYOUT
		table.setAnchorColumn(PhotoRow.nameIndex(columnFlags));
		// With auto-resize off, the widths set in onLayoutChanged stay as set and the table
		// scrolls sideways instead of squeezing columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setDragEnabled(true);
		table.setColumnLayout(PhotoRow.nameIndex(columnFlags), 2);
		int encodingIndex = PhotoRow.encodingIndex(columnFlags);
		// An index of -1 means the current columnFlags have no encoding column.
		if(encodingIndex != -1) {
			table.setColumnLayout(encodingIndex, 2);
		}
		table.setColumnLayout(PhotoRow.sizeIndex(columnFlags), 4);
		table.setColumnLayout(PhotoRow.dimensionIndex(columnFlags), 2);
		table.setColumnLayout(PhotoRow.dateIndex(columnFlags), 4);
	}

	/////////////////////////////////////////////////////////////////////////////
	// overrides
	/////////////////////////////////////////////////////////////////////////////
	
	@Override public void setModel(AbstractPhotoView model)
	{
		// The popup listener goes on both the viewport, for clicks in the blank area, and the
		// table; destroy removes both.
		super.setModel(model);
		model.installPopupListener(scrollPane.getViewport()); // if the user clicks in the blank area
		model.installPopupListener(table);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * gives the table the keyboard focus
	 */
	@Override public void onScrollChanged()
	{
		if(false == table.isFocusOwner())
			table.requestFocusInWindow();
	}
	
	/**
	 * removes all the selected rows
	 */
	@Override public void refresh()
	{
		// iterate backwards down the selection
		int[] selected = table.getSelectedRows();
		
		// Removing from the highest index down keeps the indexes still to be removed valid, e.g.
		// selected {2, 5} removes row 5 and then row 2.
		for(int i = selected.length - 1; i >= 0; i--)
			removeAt(selected[i]);
	}
	
	@Override public void removeAt(int index)
	{
		// The table row is removed first, then the item at the same index in the photo list loses
		// dataListener, which relies on both lists having the same order.
		tableModel.removeRow(index);

		// hACK: remove listeners
		Object item = thumbnailModel.getPhotos().get(index);
		if(item instanceof ViewerPhotoImage)
			((ViewerPhotoImage) item).getPhotoInfo().removeListener(dataListener);
	}
	
	@Override public void removeItems(List indexes)
	{
		// After sorting, each removal shifts later rows up by one, so the k-th removal (counting
		// from zero) subtracts k: [4, 1, 6] becomes [1, 4, 6] and removes rows 1, 3 and 4. The
		// list must hold Integers and is emptied by this call.
		Collections.sort(indexes);
		
		int i = 0;
		while(0 < indexes.size()) {
			int index = ((Integer) indexes.remove(0)).intValue();
			removeAt(index - i);
			i++;
		}
	}
	
	@Override public Object getFocusedItem()
	{
		ListSelectionModel model = table.getSelectionModel();
		// The lead index is -1 when nothing is selected, which the bounds check turns into null.
		int index = model.getLeadSelectionIndex();
		
		if(index < 0 || table.getRowCount() <= index)
			return null;
		
		return ((PhotoRow) tableModel.getRow(index)).getId();
	}
	
	@Override public void setFocusedItem(Object item)
	{
		// The index in the photo list is used as the table row. Calling changeSelection twice with
		// toggle set flips the row's selection and flips it back, so the selection stays the same
		// while the lead moves to the row and, with autoscroll on, the row scrolls into view.
		int index = thumbnailModel.getPhotos().indexOf(item);
		table.changeSelection(index, 0, true, false);
		table.changeSelection(index, 0, true, false);
	}
	
	@Override public List getSelectedItems()
	{
		List output = new LinkedList();
		
		int[] rows = table.getSelectedRows();
		for(int i = 0; i < rows.length; i++) {
			int row = rows[i];
			Object item = ((PhotoRow) tableModel.getRow(row)).getId();
			output.add(item);
		}
		
		return output;
	}
	
	@Override public List getVisibleItems()
	{
		List output = new LinkedList();
		
		// Each selected row is mapped to its item's index in the photo list, in ascending row
		// order, with -1 for an item not found there.
		int[] rows = table.getSelectedRows();
		List photos = thumbnailModel.getPhotos();
		
		for(int i = 0; i < rows.length; i++) {
			int row = rows[i];
			Object item = ((PhotoRow) tableModel.getRow(row)).getId();
			int index = photos.indexOf(item);
			output.add(new Integer(index));
		}
		
		return output;
	}

	/////////////////////////////////////////////////////////////////////////////
	
	@Override public void selectIndex(int index, boolean select)
	{
		// Indexes outside the current rows are ignored.
		if(index < 0 || index > table.getRowCount() - 1)
			return;
		
		if(select)
			table.addRowSelectionInterval(index, index);
		else
			table.removeRowSelectionInterval(index, index);
	}

	/////////////////////////////////////////////////////////////////////////////
	// remote drop target
	/////////////////////////////////////////////////////////////////////////////
	
	@Override public void moveItems(List items, int index)
	{
		if(null == items || items.isEmpty())
			return;
		
		// An index of -1 means append after the last row.
		if(-1 == index)
			index = tableModel.getRowCount();

		ListIterator listIterator = items.listIterator();
		
		while(listIterator.hasNext()) {
			Object item = listIterator.next();
			
			PhotoRow row = tableModel.toRow(item);
			try {
				// The items go in at consecutive positions and keep their order; a failed insert
				// is logged, and the position still moves on.
				tableModel.insertRow(row, index);
			} catch(TableException e) {
				DevLog.log(e);
			}

			if(item instanceof ImageItem)
				((ImageItem) item).addLoadListener(dataListener);
			
			// hack: force the model state
			if(item instanceof ViewerPhotoImage) {
				ViewerPhotoImage vimage = (ViewerPhotoImage) item;
				vimage.getPhotoInfo().addListener(dataListener);
				// Notifying at once runs dataListener straight away, so the new row is rebuilt
				// from the photo info's current state.
				vimage.getPhotoInfo().notifyListeners();
			}
			
			index++;
		}
	}

	@Override public void reset()
	{
		int rowCount = tableModel.getRowCount();
		if(0 == rowCount)
			return;
		
		// Rows go from the end so each removal leaves the remaining indexes unchanged; selection
		// state is cleared afterwards and the header repainted.
		for(int i = rowCount - 1; i >= 0; i--)
			tableModel.removeRow(i);
		
		table.getSelectionState().clear();
		tableModel.notifyReset();
		table.getTableHeader().repaint();
	}

	/////////////////////////////////////////////////////////////////////////////
	// photo hover actions
	/////////////////////////////////////////////////////////////////////////////

	@Override public void setEnabledState(boolean enabled)
	{
		if(enabled)
			table.selectAll();
		else
			table.clearSelection();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// DnD
	/////////////////////////////////////////////////////////////////////////////
	
	@Override public void insertItems(List indexes, int position)
	{
		// The drop position must be an existing row index, and nothing moves while the model is
		// locked.
		if(null == indexes || indexes.size() < 1 ||
			position < 0 || position > table.getRowCount() - 1)
		{
			return;
		}

		if(true == tableModel.isLocked())
			return;
		
		int totalRows = tableModel.getRowCount();

		List photos = thumbnailModel.getPhotos();
		List draggedObjects = new Vector();
		int typedOffset = 0;
		boolean typedBOF = true;
		// The dragged indexes are walked from last to first and those outside the rows are
		// skipped.
		ListIterator listIterator = indexes.listIterator(indexes.size());
		
		while(true == listIterator.hasPrevious()) {
			int prevIndex = ((Integer) listIterator.previous()).intValue();
			
			if(prevIndex <= -1 || prevIndex >= totalRows)
				continue;
			
			// locate the photo's row in the table by the item itself
			
			Object prevObject = photos.get(prevIndex);
		 
			// Each row is found by its item, because earlier removals in this loop have already
			// shifted the row indexes.
			int realIndex = indexOfItem(prevObject);

			tableModel.removeRow(realIndex);
			// Adding at the front while walking backwards leaves draggedObjects in the original
			// order.
			draggedObjects.add(0, prevObject);
			
			// typedOffset counts dragged rows above the drop position; typedBOF stays true only
			// when every dragged row was above it.
			if(prevIndex < position)
				typedOffset++;
			else
				typedBOF = false;
		}
		
		// when every dragged row was before the drop position, insert one further down

		int index = position - typedOffset;
		// E.g. rows r0 to r5, dragging [1, 2] to position 4: the offset is 2 and every row was
		// above it, so the index is 4 - 2 + 1 = 3, and inserting into [r0, r3, r4, r5] at 3 puts
		// r1 and r2 just after r4. Dragging [5] to 2 gives index 2, just before r2.
		if(true == typedBOF)
			index++;
		
		Iterator title = draggedObjects.iterator();
		
		while(true == title.hasNext()) {
			Object draggedObject = title.next();

			PhotoRow row = tableModel.toRow(draggedObject);
			try {
				tableModel.insertRow(row, index);
			} catch(TableException e) {
				DevLog.log(e);
			}
			
			final int fIndex = index;
			// Selecting each inserted row is deferred until the insert events have been handled on
			// the event thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				table.addRowSelectionInterval(fIndex, fIndex);
			}});
			
			index++;
		}
		
		// The thumbnail model gets the original indexes and position, so its photo list ends in
		// the same order as the rows.
		thumbnailModel.movePhotos(indexes, position);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// geometry
	/////////////////////////////////////////////////////////////////////////////
	
	@Override public int indexAt(Point pos)
	{
		// JTable returns -1 when the point lies outside all rows.
		return table.rowAtPoint(pos);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// bind photo
	/////////////////////////////////////////////////////////////////////////////
	
	@Override public void onLayoutChanged()
	{
		if(true == widthsPending) {
			int paneWidth = getScrollPane().getWidth();
			// A width of zero means the pane has not been laid out yet; the method returns and
			// tries again on the next layout change.
			if(paneWidth <= 0)
				return;
			else
				widthsPending = false;
			
			TableColumnModel columnModel = table.getColumnModel();
			
			// set column sizes
			
			int sizeIndex = PhotoRow.sizeIndex(columnFlags);
			columnModel.getColumn(sizeIndex).setPreferredWidth(55);
		
			int encodingIndex = PhotoRow.encodingIndex(columnFlags);
			if(encodingIndex != -1)
				columnModel.getColumn(encodingIndex).setPreferredWidth(50);
			
			int selectionIndex = PhotoRow.selectionIndex(columnFlags);
			if(selectionIndex != -1 )
				columnModel.getColumn(selectionIndex).setPreferredWidth(20);
			
			// hACK: work out if the table can fit
			int setWidth = columnModel.getColumn(sizeIndex).getWidth() + 
				columnModel.getColumn(PhotoRow.dimensionIndex(columnFlags)).getWidth() + 
				columnModel.getColumn(PhotoRow.dateIndex(columnFlags)).getWidth();
			if(selectionIndex != -1 )
				setWidth += columnModel.getColumn(selectionIndex).getWidth();
			if(encodingIndex != -1 )
				setWidth += columnModel.getColumn(encodingIndex).getWidth();
			// The name column gets whatever the pane has left after the current widths of the
			// other columns, at least 90, e.g. pane 400 minus 300 gives 100, and pane 300 minus
			// 300 gives 90.
			int spareWidth = paneWidth - setWidth;
			spareWidth = Math.max(spareWidth, 90);
			
			columnModel.getColumn(PhotoRow.nameIndex(columnFlags)).setPreferredWidth(spareWidth);
			
			table.sizeColumnsToFit(-1);
			
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	private int indexOfItem(Object item)
	{
		int count = tableModel.getRowCount();
		for(int row = 0; row < count; row++) {
			// Rows are matched with equals on the row id; the first match wins and -1 means no row
			// holds the item.
			if(((PhotoRow) tableModel.getRow(row)).getId().equals(item))
				return row;
		}
		
		return -1;
	}
	
	@Override public void bindItem(final ImageItem item, final boolean selected)
	{
		// The lookup happens inside the deferred task, so it sees the rows as they are then; an
		// item removed in the meantime is ignored.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			int index = indexOfItem(item);

			if(-1 == index)
				return;

			PhotoRow row = (PhotoRow) tableModel.getRow(index);

			tableModel.setRowSelected(row, selected);
			tableModel.refreshRow(row, index);
		}});
	}
	
	@Override public void destroy()
	{
		// The check and set under the lock let only the first call run the teardown, and every
		// later call returns early.
		if(destroyState == 0)
		{
			synchronized(this)
			{
				if(destroyState == 0)
				{
					destroyState = 1;
				}
				else
				{
					return;
				}
			}
		}
		else if(destroyState == 1)
		{
			return;
		}
		// This releases, in turn, what setModel and initTable installed, and the superclass
		// teardown runs last.
		thumbnailModel.removePopupListener(scrollPane.getViewport());
		thumbnailModel.removePopupListener(table);
		
		scrollPane.getVerticalScrollBar().removeMouseListener(focusListener);
		scrollPane.getHorizontalScrollBar().removeMouseListener(focusListener);
		table.getTableHeader().removeMouseListener(focusListener);
		scrollPane.getViewport().removeMouseListener(focusListener);
		table.removeMouseListener(clickListener);
		
		table.getSelectionModel().removeListSelectionListener(selectionListener);
		
		// disable DND
		
		table.setTransferHandler(null);
		scrollPane.getViewport().setTransferHandler(null);
		
		// destroy
		
		table.destroy();
		
		super.destroy();
	}

	/////////////////////////////////////////////////////////////////////////////
	// album hooks
	/////////////////////////////////////////////////////////////////////////////
	
	public void toggleCheck(int row)
	{
		// Without the checkbox column, toggling does nothing.
		if(0 == (columnFlags & 1))
			return;

		boolean wasChecked = isChecked(row);

		setSelected(row, ! wasChecked);
		
	}

	@Override public void setSelected(int row, boolean select)
	{
		if(0 == (columnFlags & 1))
			return;

		int selectionIndex = PhotoRow.selectionIndex(columnFlags);

		try {
			// The cell update event makes the table redraw the check, and updateUi lets the
			// thumbnail model show the change; a TableException is printed and the check stays as
			// it was.
			tableModel.setCellValue((select ? BooleanCell.CHECKED : BooleanCell.UNCHECKED), row, selectionIndex);
			tableModel.fireTableCellUpdated(row, selectionIndex);
			thumbnailModel.updateUi();
			
		
		} catch(TableException d1) {
			d1.printStackTrace();
		}
	}

	public boolean isChecked(int row)
	{
		if(0 == (columnFlags & 1))
			return false;
		
		// The cell value is compared by reference with the BooleanCell.CHECKED constant.
		return tableModel.getCellValue(row, PhotoRow.selectionIndex(columnFlags)) == BooleanCell.CHECKED;
	}

	@Override public void clearSelection()
	{
		int[] selectedRows = table.getSelectedRows();
		
		// This flips the check of each selected row, so checked rows become unchecked and
		// unchecked ones become checked, and the row selection itself is left alone.
		for(int i = 0; i < selectedRows.length; i++) 
			toggleCheck(selectedRows[i]);

		SwingUtilities.invokeLater( new Runnable(){ public void run() {
			table.repaint();
		}});
	}

	@Override public void setSelectionEnabled(boolean select)
	{
		int rowCount = tableModel.getRowCount();
		
		for(int i = 0; i < rowCount; i++){
			// Sets the check of every row; without the checkbox column each call does nothing.
			setSelected(i,select);
		}
	}

	@Override public List getAllItems()
	{
		List output = new LinkedList();
		
		// Returns the ids of checked rows in row order, or an empty list when there is no checkbox
		// column.
		if(0 != (columnFlags & 1)) {
			int rowCount = tableModel.getRowCount();
			
			for(int i = 0; i < rowCount; i++){
				if(isChecked(i))
					output.add( tableModel.getRow(i).getId() );
			}
		}
		
		return output;
	}
	
}
