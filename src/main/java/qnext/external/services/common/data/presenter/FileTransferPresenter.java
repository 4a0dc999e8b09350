/*
 * Tracks one file node in the data tree and drives a file transfer for it. The root node's
 * notification supplies name, size and date, forwards size and date to the output FilterListener
 * and attaches the select handler once. Commands reach FileTransferEventHandler through execute,
 * whose first call subscribes the root. In the handler, a String sets the file name, a KPath
 * builds the file path from the node name, and Tokens create, cancel or pause/resume the transfer.
 * The environment filter looks up the client, the KFileTransfer service and the command channel at
 * init, and cancels any transfer on stop.
 */
package qnext.external.services.common.data.presenter;

import java.util.Date;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.payload.LabelPayload;
import qnext.external.services.common.data.session.listener.CommandSet;
import qnext.external.services.common.data.session.listener.FilterListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class FileTransferPresenter extends AbstractRepresenter {
	private KFileTransfer fileTransfer;
	private KBaseClient client;
	/**
	 * The client id read at init; together with file it locates this presenter's transfer.
	 */
	private int sessionId;
	private KPath path;
	private String fileName;
	private FilePath file;
	private TypeDataPair nodePair;
	private String nodeName;
	private long fileSize;

	private FilterListener outRepresentation;
	private FileTransferEventHandler selectRepresentation;

	/**
	 * Set by the first execute so that subscribeRoot runs only once.
	 */
	private boolean started;
	private IDataCommandable commandable;
	/**
	 * Set when onNotification attaches the select handler; keeps that attach to once and tells
	 * stop whether to detach.
	 */
	private boolean subscribed;

	private int state = 0;

	/**
	 * Needs file and fileName from earlier KPath and String messages, nodePair from the root
	 * notification and commandable from init; the command sent is the file name as a label on the
	 * node.
	 */
	private void sendCreateCommand() {
		fileTransfer.registerFile(file);

		LabelPayload label = new LabelPayload();
		label.setLabel(fileName);
		commandable.sendCommand(nodePair, label);
	}

	private void pauseOrResume() {
		// With no matching transfer nothing happens; otherwise the paused flag is flipped.
		FileTransferInfo info = fileTransfer.findAbsoluteEvent(sessionId,
				file, false);
		if (null != info) {
			if (true == info.isPaused()) { // already paused
				info.unpause();
			} else {
				info.pause();
			}
		}
	}

	private void cancelTransfer() {
		// With no matching transfer nothing happens; otherwise the receiving side unregisters the
		// file before the transfer is canceled.
		FileTransferInfo info = fileTransfer.findAbsoluteEvent(sessionId,
				file, false);
		if (null != info) {
			if (false == info.isSender()) { // only the receiving side unregisters the file
				fileTransfer.unregisterFile(file);
			}
			info.cancel();
		}
	}

	@Override
	public void setOutUpdateRepresentation(FilterSource filter) {
		this.outRepresentation = (FilterListener) filter;
	}

	@Override
	public BaseCommandListener getInSelectRepresentation() {
		if (null == selectRepresentation) {
			selectRepresentation = new FileTransferEventHandler(this);
		}
		return selectRepresentation;
	}

	@Override
	protected void onNotification(FilterMessage filterToMatch) {
		DataTreeNode node = (DataTreeNode) filterToMatch.getPayload();
		// Only the subtree root's own notification is used; other nodes and roots that are not
		// PropertyHolders are ignored.
		if (true == node.getDuid().equals(getSubTreeRootDuid())) {
			if (node instanceof PropertyHolder) {
				this.nodePair = new TypeDataPair(node);
				PropertyHolder accessor = (PropertyHolder) node;
				Property properties = accessor.getProperty();
				String name = properties.get("Name");
				long size = properties.getAsLong("Size [Bytes]", -1);
				long dateModified = properties
						.getAsLong("DateModified", -1);
				// A size of -1, the fallback passed to getAsLong, is taken as not set, and the
				// notification is dropped before any field changes.
				if (null == name || -1 == size) {
					DebugLog.logMessage("Node properties are not set");
					return; // skip this notification
				}
				this.nodeName = name;
				this.fileSize = size;
				// Each accepted notification sends two messages in this order: the size as a Long,
				// then the modification time as a Date.
				outRepresentation.onFilterChanged(new FilterMessage(new Long(size)));
				outRepresentation.onFilterChanged(new FilterMessage(new Date(dateModified)));
				if (false == subscribed) {
					filter.attach(selectRepresentation);
					subscribed = true;
				}
			}
		}
	}

	@Override
	protected StateMachine createMachine() {
		return new FileTransferEnvFilter(this);
	}

	@Override
	public void destroy() {
		if (state == 0) {
			synchronized (this) {
				if (state == 0) {
					state = 1;
				} else {
					return;
				}
			}
		} else if (state == 1) {
			return;
		}
		super.destroy();
		fileTransfer = null;
		client = null;
	}

	private class FileTransferEventHandler extends BufferedFilter implements CommandSet {
		public FileTransferEventHandler(FilterRequest followingFilter) {
			super(followingFilter);
		}

		@Override
		public void execute(FilterMessage filterToMatch) {
			// Only the first command triggers subscribeRoot; every command then goes through
			// receive.
			if (false == started) {
				subscribeRoot();
				started = true;
			}
			receive(filterToMatch);
		}

		@Override
		public void handle(Duid targetDuid)  {
			setSubTreeRootDuid(targetDuid);
		}

		@Override
		public void handleMessage(FilterMessage filterToMatch) {
			Object object = filterToMatch.getPayload();
			if (object instanceof String) {
				String fileName = (String) object;
				FileTransferPresenter.this.fileName = fileName;
			} else if (object instanceof KPath) {
				KPath fileDirectory = (KPath) object;
				FileTransferPresenter.this.path = fileDirectory;
				// nodeName comes from onNotification, so this branch expects the root notification
				// to have been handled first; the resulting file is also pushed to the output
				// listener.
				FilePath childToFind = new FilePath(nodeName);
				file = (FilePath) fileDirectory.getWithChild(childToFind);
				outRepresentation.onFilterChanged(new FilterMessage(file));
			} else if (object instanceof Token) {
				Token sign = (Token) object;
				// Tokens are compared by identity, so only the CREATE, CANCEL and PAUSE_OR_RESUME
				// instances match; any other Token is ignored.
				if (CREATE == sign) {
					sendCreateCommand();
				} else if (CANCEL == sign) {
					cancelTransfer();
				} else if (PAUSE_OR_RESUME == sign) {
					pauseOrResume();
				}
			}
		}
	}

	/**
	 * Filled with KFileTransfer.class on the first init and then shared by all instances.
	 */
	private static Class fileTransferClass;

	public class FileTransferEnvFilter extends RepresentationActivation {
		public FileTransferEnvFilter(FilterContext environment) {
			super(environment);
		}

		@Override
		public FilterState getInitStatus() {
			EnvironmentInterface env = FileTransferPresenter.this.getEnvironment();

			// first, find client objects we use later
			client = (KBaseClient) env.findByClass(KBaseClient.class);
			// getClientId is called right after the lookup, so init needs a KBaseClient in the
			// environment.
			sessionId = client.getClientId();

			if (null == fileTransferClass) {
				try {
					fileTransferClass = KFileTransfer.class;
				} catch (Throwable t) {
					DebugLog.logThrowable(t);
				}
			}
			fileTransfer = (KFileTransfer) env.findByClass(fileTransferClass);
			commandable = (IDataCommandable) env.findByClass(IDataCommandable.class);
			
			return super.getInitStatus();
		}

		@Override
		public FilterState getStartStatus() {
			return super.getStartStatus();
		}

		@Override
		public FilterState getStopStatus() {
			// Takes the select handler off only if it was attached in onNotification, then cancels
			// any transfer still running for this file.
			if (true == subscribed) {
				filter.detach(selectRepresentation);
			}

			// Runs whether or not a transfer exists; cancelTransfer does nothing when none is
			// found.
			cancelTransfer();
			return super.getStopStatus();
		}
	}
}
