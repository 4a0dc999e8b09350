package qnext.external.services.common.data.representer;

import java.util.Date;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.interf.SelectRepresentation;
import qnext.external.services.common.data.interf.UpdateRepresentation;
import qnext.external.services.common.data.payload.LabelPayload;
import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.representer.channel.UpdateHandler;
import qnext.external.services.common.data.session.listener.CommandSet;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.common.network.filetransfer.TransferEvent;
import qnext.external.services.develop.debug.Debug;
import qnext.external.services.lib.filesystem.ShellFile;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Representer for a single file node: it reports the node's size and modification date, and runs a
 * transfer on commands that carry a file name, a target folder, or the CommandSet tokens CREATE
 * (download), PAUSE_OR_RESUME (start) and CANCEL (stop).
 */
public class FileTransferHandler extends AbstractRepresenter {
	/**
	 * Static, so the cached class is shared by every handler instance.
	 */
	private static Class fileTransferClass;
	
	// need to lookup
	private KFileTransfer fileTransfer;
	private KBaseClient baseClient;
	private int clientId;
	private ShellFile ownerHandle;
	private String fileName;
	private FilePath fileKey;
	
	// interaction
	private TreeNode node;
	private String nodeName;
	private long nodeSize;
	private UpdateHandler outRepresentation;
	private CommandListener selectRepresentation;
	private boolean started;
	private IDataCommandable commandable;
	private boolean registered;
	
	/**
	 * Needs fileKey and node from earlier commands and notifications; fileName is taken as stored,
	 * which is null if no String command has arrived yet. The file is registered with the transfer
	 * service before the command goes out.
	 */
	private void requestDownload() {
		fileTransfer.registerFile(fileKey);
		// now perform download request
		LabelPayload command = new LabelPayload();
		command.setLabel(fileName);
		commandable.sendCommand(node, command);
	}

	/**
	 * Only looks up an existing event (create is false); if none exists for this client and file,
	 * START does nothing.
	 */
	private void handleStart() {
		//We need to look for an event that has already been created for the consumer node
		TransferEvent event = (TransferEvent) fileTransfer.findAbsoluteEvent(clientId, fileKey, /*create*/false);
		if (null != event) {
			if (true == event.isForwardedFromConsumer()) {
				//This event was forwarded from a consumer device, start it now
				event.startForwarded();
			}
			else {
				//We have our own event, tell it to kickoff
				event.kickoff();
			}
		}
	}

	/**
	 * Runs both on a STOP command and on filter stop. Only the non-forwarded side unregisters the
	 * file; a forwarded event is just completed.
	 */
	private void handleStop() {
		// remote device will release his resources, locally we just complete the event
		TransferEvent event = (TransferEvent) fileTransfer.findAbsoluteEvent(clientId, fileKey, /*create*/false);
		if (null != event) {
			if (false == event.isForwarded()) {
				//It's not forwarded, so this is the consumer node and will release its resources
				fileTransfer.unregisterFile(fileKey);
			}
			event.complete();
		}
	}

	@Override
	public void setOutUpdateRepresentation(UpdateRepresentation representation) {
		// The representation must be an UpdateHandler, or the cast throws ClassCastException.
		outRepresentation = (UpdateHandler) representation;
	}

	@Override
	public SelectRepresentation getInSelectRepresentation() {
		// Created once, so the same listener is subscribed in onNotification and unsubscribed in
		// onStop.
		if (null == selectRepresentation) {
			selectRepresentation = new CommandListener(this);
		}
		return selectRepresentation;
	}

	@Override
	protected void onNotification(ValueHolder vHolder) {
		// Only the subtree root is handled, and only if it holds properties; other notifications
		// are ignored.
		DataNode node = (DataNode) vHolder.getValue();
		Duid nodeTuid = node.getTuid();
		if (true == nodeTuid.equals(getSubTreeRoot()) && node instanceof PropertiesHolder) {
			// The node is replaced before the properties are checked, so an incomplete
			// notification still changes the target of later downloads.
			this.node = new TreeNode(node);
			PropertySet props = ((PropertiesHolder)node).getProperties();
			String name = props.getString("Name");
			// -1 marks a missing size, so an empty file with size 0 is still accepted.
			long size = props.getLong("Size [Bytes]", -1L);
			long dateModified = props.getLong("DateModified", -1L);
			// An incomplete node reports nothing and subscribes nothing, so commands are not
			// received until a complete node arrives.
			if (null == name || -1 == size) {
			    Debug.warning("Node properties are not set");
                return;
			}
			this.nodeName = name;
			this.nodeSize = size;
			// Consumers receive the size as a Long first, then the date. A missing DateModified is
			// still sent, as new Date(-1).
			outRepresentation.onUpdate(new ValueHolder(new Long(size)));
			outRepresentation.onUpdate(new ValueHolder(new Date(dateModified)));
			//register us to potential commands, but only the first time
			if (false == registered) {
				subscriptionFilter.attach(selectRepresentation);
				registered = true;
			}
		}
	}

	@Override
	protected StateMachine createMachine() {
		return new FileTransferFilter(this);
	}

	public class FileTransferFilter extends AbstractRepresenterFilter {

		public FileTransferFilter(FilterContext eventListener) {
			super(eventListener);
		}
		
		@Override
		public FilterState getConnectStatus() {
			// Services are resolved from the environment before the base class connects.
			EnvironmentInterface ei = FileTransferHandler.this.getEnvironment();
			baseClient = (KBaseClient) ei.findByClass(KBaseClient.class);
			clientId = baseClient.getClientId();
			// avoid permanent lookups
			if (null == fileTransferClass) {				
				try {
					fileTransferClass = KFileTransfer.class;
				} catch (Throwable e) {
					Debug.exception(e);
				}
			}
			// The lookup uses the class held in the static cache.
			fileTransfer = (KFileTransfer) ei.findByClass(fileTransferClass);
			commandable = (IDataCommandable) ei.findByClass(IDataCommandable.class);
			return super.getConnectStatus();
		}
		
		@Override
		public FilterState getStartStatus() {
		    return super.getStartStatus();
		}

		@Override
		public FilterState getStopStatus() {
			// Unsubscribes only if onNotification ever subscribed the listener.
			if (true == registered) {
				subscriptionFilter.detach(selectRepresentation);
			}
			handleStop();
			return super.getStopStatus();
		}
	}

	private class CommandListener extends BufferedFilter implements CommandSet, SelectRepresentation {
		public CommandListener(FilterRequest listenerSink) {
			super(listenerSink);
		}

		/**
		 * The first ready signal also requests an update, once per handler. Every value is
		 * forwarded.
		 */
		public void execute(FilterMessage vHolder) {
			if (false == started) {
				subscribeSubTree();
				started = true;
			}
			receive(vHolder);
		}

		public void handle(Duid node) {
			FileTransferHandler.this.setSubTreeRoot(node);
		}

		/**
		 * The action depends on the value's type; values of any other type are ignored.
		 */
		public void handleMessage(FilterMessage vHolder) {
			Object value = vHolder.getValue();
			if (value instanceof String) {
			    String fn = (String) value;
				// just store the filename
				fileName = fn;
				// nothing local to transmit, just store inbound the filename
			}
			else if (value instanceof ShellFile) {
				ShellFile folderHandle = (ShellFile) value;
				ownerHandle = folderHandle;
				// nodeName must already be set by onNotification. For example, a node named
				// "a.txt" resolves to the entry "a.txt" inside the given folder.
				FilePath localFile = new FilePath(nodeName);
				fileKey = (FilePath) new FilePath(folderHandle.getPath()).getWithChild(localFile);
				outRepresentation.onUpdate(new ValueHolder(fileKey));
			}
			else if (value instanceof Token) {
				Token cmd = (Token) value;
				// Commands are compared by identity, so senders must pass the shared
				// CommandSet constants.
				if (CREATE == cmd) {
					requestDownload();
				}
				else if (CANCEL == cmd) {
					handleStop();
				}
				else if (PAUSE_OR_RESUME == cmd) {
					handleStart();
				}
			}
		}

	}

	@Override
	public void destroy() {
	    // The first call sets the state to 1 under the lock and runs cleanup; a call made after
	    // that returns at once.
	    if (destroyState == 0) {
	        synchronized (this) {
	            if (destroyState == 0) {
	                destroyState = 1;
	            } else {
	                return;
	            }
	        }
	    } else if (destroyState == 1) {
	        return;
	    }
        super.destroy();
	    fileTransfer = null;
	    baseClient = null;
    }
	
	/**
	 * 0 means not destroyed; 1 means destroy has started.
	 */
	private int destroyState = 0;
	    
}
