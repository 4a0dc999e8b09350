package qnext.external.services.file.client.gui;

import java.io.File;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.file.client.gui.live.LiveClientSkinBase;
import qnext.external.services.file.client.gui.live.LiveSkinKeys;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.ClientContext;
import qnext.external.services.file.client.logic.TransferClient;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferQueue;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.gui.queuemenu.ContextMenuSkin;
import qnext.external.services.file.common.gui.queuemenu.QueueMenu;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.util.log.Logger;

/**
 * A class that mediates between the file table view, the button and menu
 * skins and the transfer logic.
 */
public class TransferController implements ClientCommand {
	// status for the client connection
	private ClientContext connectionInfo = null;
	// the logic that performs the actions
	private TransferClient  transferLogic=null;
	// the message handler for application state changes
	private ClientCommand messageHandler;
	// main display for the file requests
	private FileTablePanel transferView;
	// skin buttons used in the dialog
	ContextMenuSkin transferButtons;
	// skin menus used in file system dialog
	QueueMenu statusBar;
	// data used to display the status in title bar
	TransferStatistics transferStatistics;
	
	private static final String TRACE_QUEUE_STATES_KEY = "FSSTraceQueueStates";
	final boolean traceQueueStates;
	
	/**
	 * Constructor
	 * 
	 * @param handler commands are sent to this handler
	 */
	public TransferController(ClientCommand handler) {
		messageHandler=handler;
		// The trace flag is read once, defaulting to false. It configures the statistics object
		// and is also the value case 21 restores uploadMode to.
		traceQueueStates= Logger.getBoolean(TRACE_QUEUE_STATES_KEY, false);
		// initialize the in-process transfer feedback in the title bar
		transferStatistics = new TransferStatistics(traceQueueStates);
	}
	
	/**
	 * Initialization of gui related members  
	 * 
	 * @param skin skin of the file system dialog
	 * @param filetabledialog view that displays the transfers
	 */
	public void initViews( LiveClientSkinBase skin, FileTablePanel filetabledialog){
		// handleCommand and updateButtonStates dereference the views built here, so this must run
		// before commands arrive.
		transferButtons = new ContextMenuSkin( skin.getContext(), LiveSkinKeys.QUEUE_BUTTON_KEYS);
		
		statusBar = new QueueMenu( skin.getSkinApi(), this);
		// set the graphical view to be used to display all the files and directories
		transferView = filetabledialog;
	}
	
	
	/**
	 * Holds onto references to the actual queue and the connection state.
	 * 
	 * @param q the transfer logic
	 * @param con the connection information
	 */
	public void setLogic(TransferClient q, ClientContext con){
		// Most statistics cases cast this to TransferQueue, so any other TransferClient fails with
		// ClassCastException outside case 21. connectionInfo is needed only by case 1600.
		transferLogic = q;
		connectionInfo = con;
	}
	

	/**
	 * Control how the GUI responds to issued commands. Commands that are not
	 * handled here are passed on to the message handler.
	 * 
	 * @param command GUI request or response
	 * @param object optional object or request param
	 * @return the requested object or null
	 */
	public Object handleCommand(int command, Object object) {
		Object returnObj=null;
			switch( command){ 
			case 21:
				try {
					// Only this case catches ClassCastException. The catch covers this cast and
					// the one on the command object below.
					TransferQueue transferQueue = (TransferQueue)transferLogic;
					transferQueue.fillProgressStatistics( transferStatistics);
					// The statistics go out with uploadMode false and are then set back to the
					// trace flag. If the command object is not a KFSGuiTransferInfo, this notice
					// has already been sent and only the row update and button refresh are
					// skipped.
					transferStatistics.uploadMode = false;
					messageHandler.handleCommand( 2004, transferStatistics);
					transferStatistics.uploadMode = traceQueueStates;
					KFSGuiTransferInfo prog = (KFSGuiTransferInfo) object;
					transferView.updateTransfer( prog);
					updateButtonStates();
					break;
				} catch( ClassCastException cce){
					break; // skip the update on an unexpected type
				}
				
			case 22:
				transferView.setTransfers( (KFSGuiTransferInfo[]) object);
				break;
				
			case 30:
		    	pauseSelected();
	    		selectFirstMatch();
				break;
			case 31:
		    	resumeSelected();
	    		selectFirstMatch();
				break;
			case 32: {
				Long[] selectedIds_pause  = transferView.getSelectedIds();
				if( null != selectedIds_pause){
					transferLogic.pauseTransfers(selectedIds_pause);
				}
				break;
			}
				
			case 33: {
				Long[] selectedIds  = transferView.getSelectedIds();
				transferLogic.removeTransfers( selectedIds);
				updateButtonStates();
				break;
			}

			case 34:
				// The removing-all flag is set before removal starts, on either path.
				transferLogic.clearAll();
				// On the event dispatch thread the removal runs on its own thread. The view clear
				// and the notice below may then run before it finishes. Off that thread
				// removeAllFiles completes first.
				if(SwingUtilities.isEventDispatchThread() ){
					// do the work off the event dispatch thread
					Thread deleter=new Thread(	
							new Runnable(){
								public void run() {
									removeAllFiles();
								}});
					deleter.setName( "removing all files from internal queues");
					deleter.start();
				} else {
					removeAllFiles();
				}
				SkinThreads.runOnSkinThread(
						new Runnable(){
							public void run(){
								refreshView();
							}
						}
				);
				// This null notice follows the reset statistics notice that removeAllFiles sends.
				messageHandler.handleCommand( 2004, null);
				break;			

			case 35:
				updateButtonStates();
				statusBar.applyItem( object);
				break;

			case 37:
				updateButtonStates();
				break;

			case 39: {
				TransferQueue transferQueue = (TransferQueue)transferLogic;
				transferQueue.fillStatistics( transferStatistics);
				messageHandler.handleCommand( 2004, transferStatistics);
				break;
			}
				
			case 50: {
					KPath dirPath = null;
					// A null object means use the selected path. A non-KPath object leaves dirPath
					// null and only logs an error.
					if( object == null){
						dirPath = transferView.getSelectedPath();
					} else if(object instanceof KPath){
						dirPath = (KPath) object;
					}
					if(null != dirPath){
						File dirFile = new File( dirPath.toString());
						// The path is checked on the local file system. A missing directory sends
						// a SYNC status with code 21 through 2002 instead of opening.
						if( dirFile.exists()){
							transferLogic.cancelDirectory( dirPath);
						} else {
							KMessageStatus ms = new KMessageStatus( OperationType.SYNC, dirPath, 21 );
							messageHandler.handleCommand( 2002, ms);
						}
					} else {
						Logger.log( "Invalid cmd object", Logger.LogLevel.ERROR, true);
					}
				}
				break;

			case 52: {
				Long[] selectedIds_retry = transferView.getSelectedIds();
				transferLogic.retryTransfers( selectedIds_retry);
				break;
			}
						
			case 54: {
				Long[] selectedIds_resu = transferView.getSelectedIds();
				transferLogic.resumeTransfers( selectedIds_resu);
				updateButtonStates();
				break;
			}

			case 55: {
				TransferQueue transferQueue = (TransferQueue)transferLogic;
				transferQueue.fillStatistics( transferStatistics);
				messageHandler.handleCommand( 2004, transferStatistics);
				selectFirstMatch();
				break;
			}
				
			case 56: {
				TransferQueue transferQueue = (TransferQueue)transferLogic;
				transferQueue.fillStatistics( transferStatistics);
				messageHandler.handleCommand( 2004, transferStatistics);
				selectFirstMatch();
				break;
			}

			case 84:
				transferView.focusTable();
				updateButtonStates();
				break;

			case 89: {
				Long[] selectedIds_cancel = transferView.getSelectedIds();
				transferLogic.cancelTransfers( selectedIds_cancel);
				break;
			}
				
			case 112:
				returnObj= transferView.getSelectedPath(); // might be null
				break;
				
			case 301: {
					KFSGuiTransferInfo fp = (KFSGuiTransferInfo)object;
					transferView.addTransfer( fp);
					updateButtonStates();
					TransferQueue transferQueue = (TransferQueue)transferLogic;
					transferQueue.fillStatistics( transferStatistics);
					messageHandler.handleCommand( 2004, transferStatistics);
				break;
			}

			case 310:
			case 340: {
				TransferQueue transferQueue = (TransferQueue)transferLogic;
				transferQueue.fillStatistics( transferStatistics);
				updateButtonStates();
				messageHandler.handleCommand( 2004, transferStatistics);
				selectFirstMatch();
				break;
			}
				
			case 330:
				if( null != object){
					Long[] ids = (Long[]) object;
					transferView.moveUp( ids);
					// update the "move" buttons with display changes
					updateButtonStates();
					selectFirstMatch();
				}
				break;
			case 331:
				if( null != object){
					Long[] ids = (Long[]) object;
					transferView.moveDown( ids);
					updateButtonStates();
					selectFirstMatch();
				}
				break;

			case 332: {
				transferView.removeTransfer( (Long) object);
				updateButtonStates();
				TransferQueue transferQueue = (TransferQueue)transferLogic;
				transferQueue.fillStatistics( transferStatistics);
				messageHandler.handleCommand( 2004, transferStatistics);
				selectFirstMatch();
				break;
			}
				
			case 335: {
				TransferQueue transferQueue = (TransferQueue)transferLogic;
				transferQueue.fillStatistics( transferStatistics);
				messageHandler.handleCommand( 2004, transferStatistics);
				selectFirstMatch();
				break;
			}

			case 900:
				if( null != transferView){
					transferView.setPaused( false);
					transferView.resetActivity();
				}
				break;

			case 1300:
				transferLogic.removeTransfers( null);
				updateButtonStates();
				break;

			case 1301:
				transferLogic.resumeTransfers( null);
				updateButtonStates();
				break;
				
			case 1400:
				if( null != transferView){
					transferView.selectAll();
					updateButtonStates();
				}
		        break;
				
			case 1600:
				returnObj= new Integer( connectionInfo.getStatusFlags());
				break;

			case 12000:
				((TransferQueue)transferLogic).processQueue();
				break;

			default: // always send it to the gui commands
				returnObj=messageHandler.handleCommand( command, object);
				break;
			} // switch( command)
		// Only 112, 1600 and forwarded commands return a value; every other case returns null.
		return returnObj;
	}
	

	/**
	 * Statistics are reset before sending, so the title bar shows nothing queued.
	 */
	private void removeAllFiles(){ // no param == remove everything
		transferLogic.pauseTransfers( null);
		updateButtonStates();
		// send a statistics notice with nothing queued
		transferStatistics.resetStatistics();
		messageHandler.handleCommand( 2004, transferStatistics);
	}
	
	private void refreshView(){
		transferView.clearAll();
	}
	
	/**
	 * Passes the sorted selection to the transfer logic to be moved up (getTransfers raises it).
	 */
	public void pauseSelected(){
		if(0 < transferView.getSelectedRowCount()){
			Long[] ids2Pause = transferView.getSortedSelectedIds( true /*paused*/);
			if(null != ids2Pause){
				transferLogic.getTransfers( ids2Pause);
			}
		}
	}
	
	public void resumeSelected(){
		if(0 < transferView.getSelectedRowCount()){
			Long[] ids2Resume = transferView.getSortedSelectedIds( false /*resumed*/);
			if(null != ids2Resume){
				transferLogic.getStatuses( ids2Resume);
			}
		}
	}
	
	/**
	 * Recomputes the button and menu states from the current selection and queue state. It is
	 * called after nearly every change to the table or queue.
	 */
	private void updateButtonStates(){
		boolean isFailed=false;
		int menumask = 0x0000;

		// collect the states of the selected transfers
		Long[] selectedIds = transferView.getSelectedIds();
		if( null != selectedIds){
			for( int i_=0; i_<selectedIds.length; ++i_){
				Long fid = selectedIds[i_];
				boolean weIsFailed = transferLogic.isFailed( fid);
				isFailed = isFailed || weIsFailed;
				
				// Queued selections add no bit. Non-queued ones set 2 if paused, else 1. One
				// paused and one active selection give menumask 3.
				if( false == transferLogic.isQueued( fid)){
					if( transferLogic.isPaused( fid)){
						menumask = menumask | 2;
						
					} else {
						menumask = menumask | 1;
					}
				}
			}
		}
		
		boolean busy    = transferLogic.isBusy();
		boolean started = transferLogic.isIdle();
		boolean stopped = transferLogic.isEmpty();

		// Busy clears both bits. Otherwise bits change only when exactly one of started and
		// stopped is true. For example, started true and stopped false gives bmask 2. When both or
		// neither are true, bmask stays 3.
		int bmask = 3;
		if( true==busy){
			bmask = bmask & ~1 & ~2;
		} else if( started!=stopped){
			if( started){
				bmask &= ~1;
			}
			if( stopped){
				bmask &= ~2;
			}
		}
		
		boolean isEmpty = transferView.isEmpty();
		boolean oneSelected = transferView.hasSelection();
		boolean allSelected = transferView.isAllSelected();
		// A null selection counts as zero files.
		int fileCount = null == selectedIds ? 0 : selectedIds.length;
		boolean wantDownButton  = true;
		boolean wantUpButton    = true;
		
		// The loop stops at the first busy finding, so later selected rows are not examined.
		if( false==allSelected){
			// moving is prohibited if a selected row or its neighbour is busy
			int selectedRows[] = transferView.getSelectedRows();
			for( int sidx=0; sidx < selectedRows.length; ++sidx){
				FileTableRow selectedRow = transferView.getItem( selectedRows[sidx]);
				// The neighbour index may be -1 or one past the last row. A null row counts as
				// busy and disables that direction.
				FileTableRow upRow = transferView.getItem( selectedRows[sidx]-1);
				FileTableRow dnRow = transferView.getItem( selectedRows[sidx]+1);
				
				if( isBusy( selectedRow)){
					wantUpButton   = false;
					wantDownButton = false;
					break;
				}
				if( isBusy( upRow)){
					wantUpButton = false;
					break;
				}
				if( isBusy( dnRow)){
					wantDownButton = false;
					break;
				}
			}
		} else {
			// disable up/down
			wantUpButton    = false;
			wantDownButton  = false;
		}

		transferButtons.applyState( 
				isEmpty, oneSelected, allSelected,
				menumask, bmask, 
				wantDownButton, wantUpButton);
		
		statusBar.updateMenu( isEmpty, fileCount, allSelected, menumask, bmask, isFailed);
		
	}

	/**
	 * A row is busy when its transfer is queued or completed, or when the row is null.
	 */
	private boolean isBusy( FileTableRow row){
		boolean busy = false;
		if( null != row){
			long rowID = row.getTransferId();
			Long longID = new Long( rowID);
			boolean queued = transferLogic.isQueued( longID);
			boolean completed = transferLogic.isCompleted( longID);
			if(queued || completed){
				busy = true;
			}
		} else {
			busy = true; // a missing row counts as busy
		}
		return busy;
	}
	
	/**
	 * Scrolls the view to the first row whose transfer reports as completed.
	 */
	private void selectFirstMatch(){
		Long[] allIds = transferView.getAllIds();
		// Only the first completed transfer is used. The index is its position in getAllIds order.
		for(int i = 0; i < allIds.length; i++){
			if(transferLogic.isCompleted( allIds[i])){
				final int index = i;
				if(!SwingUtilities.isEventDispatchThread())
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							transferView.scrollToRow( index);
						}
					});
				else
					transferView.scrollToRow( index);
				break;
			}
		}
	}
	
}
