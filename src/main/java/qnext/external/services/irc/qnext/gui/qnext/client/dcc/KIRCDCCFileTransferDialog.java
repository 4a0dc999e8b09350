package qnext.external.services.irc.qnext.gui.qnext.client.dcc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.common.gui.filetransfer.FileTransferDialog;
import qnext.external.services.common.gui.filetransfer.FileTransferDialogController;
import qnext.external.services.common.gui.filetransfer.model.FileTransferTableModel;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DCCTransfer;
import qnext.external.services.irc.qnext.dcc.DccTransferQueue;
import qnext.external.services.irc.qnext.gui.StatusObserver;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccRequestHandler;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.messages.ModeFlags;
import qnext.external.services.irc.qnext.util.FileHelper;

/**
 * The DCC transfers of the IRC client in one dialog: files offered to the user wait for Accept
 * (or start at once with auto-accept), files the user sends are offered as soon as the queue
 * lets them, each row shows how far its transfer got; Add offers more files to the nick of a row,
 * View opens a received file, Explore its folder, Options the DCC settings, Remove ends a transfer
 * and takes it away. A DCC transfer has no pause, so the Pause button is hidden.
 */
public class KIRCDCCFileTransferDialog extends FileTransferDialogController implements DCCFileListener {
	private final Map offers = new HashMap();
	private final DccTransferQueue queue = new DccTransferQueue();
	private FileTransferTableModel model;
	private FileHelper fileHelper;
	private StatusObserver observer;
	private DccRequestHandler requests;
	private Runnable options;
	private int sendTimeout;
	private int receiveTimeout;
	private boolean autoAccept;

	public void init() {
		model = new FileTransferTableModel();
		view.setTableModel(model);
		view.repositionButton(FileTransferDialog.INDEX_PAUSE);
	}

	public FileTransferTableModel getModel() {
		return model;
	}

	public void setFileHelper(FileHelper fileHelper) {
		this.fileHelper = fileHelper;
	}

	/** Hears transfers start and finish. */
	public void setStatusObserver(StatusObserver observer) {
		this.observer = observer;
	}

	/** Sends the files that Add offers. */
	public void setRequestHandler(DccRequestHandler requests) {
		this.requests = requests;
	}

	/** Shows the DCC settings. */
	public void setOptionsAction(Runnable options) {
		this.options = options;
	}

	/** The timeouts of sends and receives, in seconds; 0 waits for ever. */
	public void setTimeouts(int send, int receive) {
		sendTimeout = send;
		receiveTimeout = receive;
	}

	private static String text(int code, String fallback) {
		MessageResources messages = MessageResources.getInstance();
		String text = messages == null ? null : messages.get(code);
		return text == null ? fallback : text;
	}

	/** A file offered to the user; params are its size, the sender's address and port. */
	public void addIncomingTransfer(DCCTransfer transfer, Object[] params) {
		transfer.setSize(((Integer) params[0]).longValue());
		offers.put(transfer, params);
		transfer.addListener(this);
		model.addRow(transfer, transfer.getFile().getName(), transfer.getNick(),
				text(ModeFlags.DCCTRANSFER_DIALOG_ACTION_ACCEPTING, "Accepting"), transfer.getSize(), "Waiting");
		if (autoAccept) {
			accept(transfer);
		}
	}

	/** A file offered to the user that is received at once when start is set. */
	public void addStartedIncomingTransfer(DCCTransfer transfer, Object[] params, boolean start) {
		addIncomingTransfer(transfer, params);
		if (start) {
			accept(transfer);
		}
	}

	/** A file the user sends; params are the connection, the receiver's nick and the folder depth. */
	public void addOutgoingTransfer(DCCTransfer transfer, Object[] params) {
		transfer.addListener(this);
		String name = offeredName(transfer.getFile(), ((Integer) params[2]).intValue());
		model.addRow(transfer, name, (String) params[1], text(ModeFlags.DCCTRANSFER_DIALOG_ACTION_SENDING, "Sending"),
				transfer.getFile().length(), "Offered");
		queue.queueReceive(transfer, (IrcEvent) params[0], name, (String) params[1]);
	}

	/** The name a file is offered by: with the folders of its depth, spaces made '_'. */
	static String offeredName(File file, int depth) {
		String name = file.getName();
		File folder = file.getParentFile();
		for (int i = 0; i < depth && folder != null; i++) {
			name = folder.getName() + "/" + name;
			folder = folder.getParentFile();
		}
		return name.replace(' ', '_');
	}

	private void accept(DCCTransfer transfer) {
		Object[] params = (Object[]) offers.remove(transfer);
		if (params == null) {
			return;
		}
		transfer.getConnection().setTimeout(receiveTimeout * 1000);
		model.setAction(transfer, text(ModeFlags.DCCTRANSFER_DIALOG_ACTION_RECEIVING, "Receiving"));
		queue.queueSend(transfer, (String) params[1], (String) params[2], Integer.valueOf(0));
	}

	private DCCTransfer selected() {
		int row = view.getTable().getSelectedRow();
		return row < 0 ? null : (DCCTransfer) model.getKeyAt(row);
	}

	public void setVisible(boolean visible) {
		view.getSkinFrame().setVisible(visible);
	}

	public void toFront() {
		view.getSkinFrame().getWindow().toFront();
	}

	public void closeDialog() {
		setVisible(false);
	}

	// the buttons

	/** Chooses files and offers them to the nick of the selected row, over the row's server connection. */
	public void onAdd() {
		DCCTransfer transfer = selected();
		if (transfer != null) {
			requests.sendFiles(transfer.getConnection().getIrcConnection(), transfer.getNick(), "");
		}
	}

	public void onOptions() {
		options.run();
	}

	public void onAccept() {
		DCCTransfer transfer = selected();
		if (transfer != null) {
			accept(transfer);
		}
	}

	public void onAutoAccept() {
		autoAccept = view.getAutoAcceptCheckBox().isSelected();
	}

	public void onView() {
		DCCTransfer transfer = selected();
		if (transfer != null && fileHelper != null) {
			fileHelper.open(transfer.getFile());
		}
	}

	public void onExplore() {
		DCCTransfer transfer = selected();
		if (transfer != null && fileHelper != null) {
			fileHelper.explore(transfer.getFile());
		}
	}

	public void onRemove() {
		DCCTransfer transfer = selected();
		if (transfer != null) {
			offers.remove(transfer);
			transfer.removeListener(this);
			transfer.getConnection().close();
			model.removeRow(view.getTable().getSelectedRow());
		}
	}

	// DCCFileListener, on the IRC thread: the rows change on the skin's thread

	public void started(final DCCTransfer transfer) {
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				model.setStatus(transfer, "Running");
				if (observer != null) {
					observer.onStarted();
				}
			}
		});
	}

	public void transmitted(final Integer transmitted, final DCCTransfer transfer) {
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				model.setProgress(transfer, transmitted.longValue(), transfer.getSize());
			}
		});
	}

	public void finished(final DCCTransfer transfer) {
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				model.setProgress(transfer, transfer.getTransmitted(), transfer.getSize());
				model.setStatus(transfer, "Finished");
				if (observer != null) {
					observer.onFinished();
				}
			}
		});
	}

	public void failed(final DCCTransfer transfer) {
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				model.setStatus(transfer, "Failed");
				if (observer != null) {
					observer.onFinished();
				}
			}
		});
	}
}
