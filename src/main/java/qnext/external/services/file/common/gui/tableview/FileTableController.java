/*
 * Sets up a skinned file table for multi-row selection and gives it a drop handler that turns
 * dropped files into commands on the ClientCommand service. The constructor configures the table
 * and its listeners at once. Key presses go to the skin's event listener, and a focus handler is
 * added only when the skin is a LiveClientSkin. canImport reads both selection callbacks, so
 * setSelectionStates must be called before any drag reaches the table. dispose detaches the
 * listeners this class added.
 */
package qnext.external.services.file.common.gui.tableview;

import com.zalrelix.skin.InstanceTable;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.file.client.gui.live.LiveClientSkin;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.gui.browse.FileModelCallbacks;
import qnext.external.services.lib.external.util.FlavorUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;

public class FileTableController implements Disposable {
	private InstanceTable table;
	/**
	 * Package-visible; dispose sets it to null, after which getTransferHandler returns null.
	 */
	TableTransferHandler transferHandler;
	
	ClientCommand transferService;
	private SkinToolbarBase skin;

	private KeyAdapter keyListener;
	private TableFocusHandler focusListener;

	private FileModelCallbacks localSelection;
	private FileModelCallbacks remoteSelection;

	public FileTableController(SkinToolbarBase skin,
			ClientCommand transferService2, InstanceTable instanceTable) {
		this.skin = skin;
		this.transferService = transferService2;
		this.table = instanceTable;
		this.transferHandler = new TableTransferHandler();
		initTable();
	}

	private void initTable() {
		this.table.setRowSelectionAllowed(true);
		this.table.setColumnSelectionAllowed(false);
		// Rows only, with any number of separate ranges, for example rows 1 to 3 and row 7
		// together.
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.getTableHeader().setFont(SkinToolbarBase.getTableHeaderFont());
		this.initListeners();
		this.table.getTableHeader().setReorderingAllowed(false);
		this.table.setShowGrid(false);
		// With no grid and zero spacing, neighbouring cells touch with no gap between them.
		this.table.setIntercellSpacing(new Dimension(0 , 0));
	}
	
	private void initListeners() {
		this.keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				FileTableController.this.skin.getEventListener().processKeyEvent(e);
			}
		};

		this.table.addKeyListener(this.keyListener);
		// For other skins the focus listener stays null, and dispose checks for that.
		if (this.skin instanceof LiveClientSkin) {
			this.focusListener = new TableFocusHandler(
					(LiveClientSkin) this.skin, this.table);
			this.table.addFocusListener(this.focusListener);
		}
	}
	
	public TransferHandler getTransferHandler() {
		return this.transferHandler;
	}
	
	public void clearSelection(){
		this.table.clearSelection();
	}

	private class TableTransferHandler extends TransferHandler {
		FlavorUtil flavorUtil = new FlavorUtil();

		/**
		 * Rows dragged out of this table can only be copied.
		 */
		public int getSourceActions(JComponent arg0) {
			return TransferHandler.COPY;
		}
		
		public boolean importData(JComponent component, Transferable transferable) {
			// Stays false on the remote-flavor branch, so only a file-list or local-flavor drop
			// that yields resources reports success.
			boolean oneFilePushed = false;
			
			try {
				if(FlavorUtil.isFileListTransfer(transferable) || transferable.isDataFlavorSupported( TableViewLocal.localFlavor)) {
					ListResult fileResource = TableTransferUtil.extractResources(transferable);
					
					if(null != fileResource){
						transferService.execute(40, fileResource);
						oneFilePushed = true;
					}
					
				}
				
				else if(transferable.isDataFlavorSupported( TableViewRemote.remoteFlavor)){
					ListResult fileResource = TableTransferUtil.extractResources(transferable);
					if(null != fileResource){
						transferService.execute(10, fileResource);
					}			
					
				}
			}
			catch (Throwable e) {
				Logger.log(e , LogLevel.ERROR);
			}
			
			return oneFilePushed;
		}

		/**
		 * The first flavor that passes either check decides the result; later flavors are not
		 * looked at, and no match gives false.
		 */
		public boolean canImport(JComponent component, DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++) {
				DataFlavor flavor = flavors[i];
				boolean expectedFlavor = false;

				if (TableTransferUtil.isSupportedFlavor(flavor)) {
					if (flavor.equals(TableViewRemote.remoteFlavor)){
						// A remote-flavor drop needs remote search and local browse; the local
						// flavor below needs the reverse.
						expectedFlavor = remoteSelection.canSearch() && localSelection.canBrowse();
					} 
					else if (flavor.equals(TableViewLocal.localFlavor)){
						expectedFlavor = remoteSelection.canBrowse() && localSelection.canSearch();
					}
				}

				boolean resourceFlavor = false;
				if (FlavorUtil.isResourceFlavor(flavor)) {
					resourceFlavor = remoteSelection.canBrowse();
				}
				
				if(expectedFlavor || resourceFlavor){
					Integer queueModeMask = (Integer)transferService.execute(1600, null);
					
					// accepted only while bit 4 of the queue mode mask is clear
					if(null != queueModeMask){
						// For example, a mask of 5 gives 5 & 4 = 4 and refuses the drop, while a
						// mask of 3 gives 0 and accepts it; a null mask refuses.
						return (queueModeMask.intValue() & 4) != 4;
						
					}					
					return false;
				}
			}

			return false;
		}			
	}


	public void dispose() {
		transferHandler = null;
		this.table.removeKeyListener(this.keyListener);
		this.keyListener = null;
		if (null != this.focusListener) {
			this.table.removeFocusListener(this.focusListener);
			this.focusListener = null;
		}
	}
	
	public void setSelectionStates(
			FileModelCallbacks localSelection ,
			FileModelCallbacks remoteSelection) {
		
		this.localSelection = localSelection;
		this.remoteSelection = remoteSelection;
	}

}
