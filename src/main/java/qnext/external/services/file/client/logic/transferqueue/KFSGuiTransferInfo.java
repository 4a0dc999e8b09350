/*
 * Holds a serializable snapshot of one transfer for display: id, file name, numeric state,
 * progress, speed in KB/s, size and direction (1 download, 2 upload, 0 unknown). It can be filled
 * from a GUI table row, from initial values, from raw update values, or from a TransferItem
 * resolved through a FileTransfer, and each of these zeroes or recomputes different fields.
 * setInitData and setTransferData take the direction from an explicit flag, while setUpdateData
 * and the table-row constructor derive it from the state code.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.Serializable;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.file.common.io.FileTransfer;

public class KFSGuiTransferInfo implements Serializable {

	public final static int STATE_IDLE = 0;
	public final static int STATE_ACTIVE = 1;
	public final static int STATE_DONE = 2;
	
		
	private long transferId;
	private String fileName;
	private int state;
	private int progress;
	private int speedKBps;
	private long size;
	private int typeOfTransfer;
	
	public KFSGuiTransferInfo() {
	    reset();
	    // State 6 is the code TransferItem.getState reports for an item with no flag set.
	    this.state = 6;
	}
	
	public KFSGuiTransferInfo(FileTableRow tRow){
	    // The row's progress status is passed as the state, so the direction is set only when that
	    // status is 4 or 5.
	    setUpdateData(tRow.getTransferId(), tRow.getNameCell().getContent(), tRow.getProgressCell().getProgress(),
	            tRow.getSpeedCell().getSpeed(), tRow.getProgressCell().getProgressStatus(), tRow.getSizeCell().getSize());
	 }
	 
	
	public void setInitData(Long transferId2, String srcPath, int state, long size, boolean isDownload) {
		// Clearing first leaves progress and speed at zero for a newly registered transfer.
		reset();
		this.transferId = transferId2;
		this.fileName = srcPath;
		this.state = state;
		this.size = size;
		this.state = state;
		// 1 = download, 2 = upload
		this.typeOfTransfer = (isDownload) ? 1 : 2;
	}
	
	public void setUpdateData(long transferId, String fileName, int progress, int speedKBps, int state, long size) {
		this.transferId = transferId;
		this.fileName = fileName;
		this.progress = progress;
		this.speedKBps = speedKBps;
		this.state = state;
		this.size = size;
		// Any state other than 4 or 5 sets the direction to 0, so an update for a paused or
		// finished transfer drops a direction set earlier.
		setTypeFromState(state);
	}

	public void setTransferData(TransferItem item, FileTransfer apiObj, int idReplace ) {
		transferId = item.getId();;
		// If the local end does not resolve, the previous file name is kept, which is null on an
		// object filled no other way.
		if(item.hasTagPathFor(apiObj, idReplace)) {
            fileName = item.getTagPath(apiObj, idReplace).getFullName();
        }
		
		progress = 0;
		speedKBps = 0;
		state = item.getState();
		size = item.getSize(apiObj, idReplace);
        // 1 = download, 2 = upload
        typeOfTransfer = (item.isDownload()) ? 1 : 2;		
	}

	public int getProgress() {
		return progress;
	}

	public int getSpeedKBps() {
		return speedKBps;
	}

	public long getSize() {
		return size;
	}

	public String getFileName() {
		return fileName;
	}
	
	
	public long getID() {
		return transferId;
	}
	
	public int getState() {
		return state;
	}
	
	public int getTypeOfTransfer() {
		return typeOfTransfer;
	}
	
	private void reset() {
	    transferId = 0;
	    state = 0;
	    fileName = null;
	    progress = 0;
	    speedKBps = 0;
	    size = 0;
	    typeOfTransfer = 0;
	}
	
	// state 5 is a running download, state 4 a running upload
	private void setTypeFromState(int trState) {
		if(trState == 5) {
			typeOfTransfer = 1;
		}
		else 	if(trState == 4) {
			typeOfTransfer = 2;
		}
		else
		{
			typeOfTransfer = 0;
		}
	}
	
	public void setSpeedKBps(int speedKBps){
        this.speedKBps = speedKBps;  
	}
}
