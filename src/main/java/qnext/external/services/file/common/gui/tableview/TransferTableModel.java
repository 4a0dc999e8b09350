/*
 * Table model for the transfer queue that builds rows from KFSGuiTransferInfo objects and keeps
 * them updated. applySkin loads the direction and status labels, so it must run before addTransfer
 * or getValueAt needs them. setTransferService must run before removeItem. getValueAt replaces the
 * progress cell of failed and paused transfers with a label, and moveUp and moveDown shift a row
 * by one position.
 */
package qnext.external.services.file.common.gui.tableview;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableModel;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.common.gui.FileStrings;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.util.log.Logger;
import qnext.services.api.SkinAPI;

public class TransferTableModel extends FileTableModel implements Disposable {
	
	private ClientCommand transferService;

	private String localLabel;

	private String remoteLabel;

	private String defaultLabel;

	private String failedLabel;

	private String pausedLabel;
	
	public TransferTableModel(SkinAPI skin) {
		super(skin);
	}
	
	@Override
	public void removeItem(int itemIndex) {
		super.removeItem(itemIndex);
		// Removing a row also notifies the transfer service, so transferService must already be
		// set.
		transferService.execute(89, null);
	}
	
	public void addTransfer(KFSGuiTransferInfo info) {
		String modeLabel;
		int modeID = info.getTypeOfTransfer();
		// Type 1 shows the receive label, type 2 the send label, and any other value the label for
		// no action.
		switch (modeID)
		{
			case 1 : 
				modeLabel = localLabel ; 
				break;
			case 2 : 
				modeLabel = remoteLabel ; 
				break;
			default : 
				modeLabel = defaultLabel ;
				break;
		}				
			
		try {
			addFileRow(
					info.getID(),
					info.getFileName(),
					0, 
					modeLabel ,
					info.getSize(),
					info.getSpeedKBps(),
					info.getProgress(),
					-1,
					info.getState(), 
					null);		
		} catch (TableException e) {
			// A row that cannot be added is only printed, so the queue simply lacks that transfer.
			e.printStackTrace();
		}
		
	}
	
		
	@Override
	public void dispose() {
		super.dispose();
	}


	public void setTransferService(ClientCommand transferService) {
		this.transferService = transferService;		
	}


	public void moveDown(int index) {
		Object testedObject = this.getRowObject(index);
		
		if(testedObject instanceof TableRow){
			TableRow row = (TableRow)testedObject;
			
			try {
				// The index is not checked here; a move past the last row is left to moveRowTo,
				// and a TableException is logged as a warning.
				moveRowTo(row.getId(), row, index + 1);
			} catch (TableException e) {
				Logger.log( e, Logger.LogLevel.WARNING);
			}
			
		}			
	}


	public void moveUp(int index) {
		Object testedObject = this.getRowObject(index);
		
		if(testedObject instanceof TableRow){
			TableRow row = (TableRow)testedObject;
			
			try {
				// Row 3 moves to index 2; row 0 would request index -1, which is left to moveRowTo
				// to accept or reject.
				moveRowTo(row.getId(), row, index - 1);
			} catch (TableException e) {
				Logger.log( e, Logger.LogLevel.WARNING);
			}
			
		}	
		
	}


	public void applySkin(SkinContext context) {
		this.localLabel = context.getString(
				FileStrings.QUEUE_ACTION_RECEIVE_ID);
		this.remoteLabel = context.getString(
				FileStrings.QUEUE_ACTION_SEND_ID);
		this.defaultLabel = context.getString(
				FileStrings.QUEUE_ACTION_NONE_ID);
		this.failedLabel = context.getString(
				FileStrings.FAILED_ID);
		this.pausedLabel = context.getString(
				FileStrings.PAUSED_ID);
	}

	/** A failed (state -102) or paused (12) transfer shows its state where its progress would be. */
	@Override
	public Object getValueAt(int row, int column) {
		Object value = super.getValueAt(row, column);
		// Cells other than progress cells count as state 0 and are returned unchanged.
		int state = (value instanceof FileTableRow.ProgressCell) ? ((FileTableRow.ProgressCell) value).getProgressStatus() : 0;
		return (-102 == state) ? failedLabel : (12 == state) ? pausedLabel : value;
	}
	
	public void updateTransfers(KFSGuiTransferInfo[] someTransfers){
		for (int i = 0; i < someTransfers.length; i++) {
			KFSGuiTransferInfo transfer = someTransfers[i];
			int transferState = transfer.getState();
			
			// a transfer at full progress still in state 12 is shown with state 11
			if((transfer.getProgress() == 100) && (transferState == 12)){
				transferState = 11;
			}
			// Progress, state and speed are all updated on the row matched by transfer ID.
			updateRow(
					transfer.getID(), 
					transfer.getProgress(), 
					transferState, 
					transfer.getSpeedKBps());
		}
	}
	
	public void refreshStates(KFSGuiTransferInfo[] someTransfers){
		for (int i = 0; i < someTransfers.length; i++) {
			KFSGuiTransferInfo transfer = someTransfers[i];
			// Only the state changes here, and without the progress-100 remapping that
			// updateTransfers does.
			int transferState = transfer.getState();
			
			updateRowState(
					transfer.getID(), 
					transferState);
		}		
	}

}
