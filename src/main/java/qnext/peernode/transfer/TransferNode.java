package qnext.peernode.transfer;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.NodeEvent;
import qnext.services.DefaultPeerNodeMenu;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;
import qnext.services.peernode.PeerDataRegistryEntry;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * Peer node that handles file transfers between peers
 */
public class TransferNode extends DefaultPeerNodeMenu implements PeerDataCallback {

	private static final String RESOURCE_PATH = "qnext/peernode/transfer/resource";
	protected static final String CONTROLPANE_ID = "FT_CONTROLPANE";
	private static final String FRAME_NAME = "PN_FILE_TRANSFER";
	private static final String ACTION_PERFORM = "perform";
	private static final String MAIN_SKIN_FILE = "main.xml";
	private static final String CONTROL_PANE_FILE = "controlpanel.xml";

	private static final String FILE_EVENT_IMAGE = "Image.Event.File"; 

	private static final String FILE_TRANSFER_MENU = "Menu.Friend.Communication.FileTransfer";
	private static final String FILE_TRANSFER_MENU_TEXT = "menu.file.transfers";

	public static final String NODE_NAME = "File Transfer";

	private static final int MENU_INDEX = 0;

	private static final String NODE_PROPERTY = "node";
	/**
	 * 25 * 1000 = 25000 ms. Requests that end up as tree events play at most one sound per 25
	 * seconds.
	 */
	private static final long NOTIFY_INTERVAL_MS = 25 * 1000;

	// we keep this for all the peers and use it if we load a skin
	private ImageIcon treeNodeIcon = null;
	/**
	 * Set once the skin lookup has been tried, even if it failed, so a missing image is not looked
	 * up again; treeNodeIcon then stays null.
	 */
	private boolean treeNodeIconLoaded = false;


	// current list of configurations for each peernode
	private Hashtable configurations = new Hashtable();

	// thread group
	protected static ThreadGroup threadGroup = new ThreadGroup("Qnext File Transfer - Plugin");

	// a node peerid = file transfer window
	private Hashtable sessions = new Hashtable();
	/**
	 * Maps a peer UID to the auto-accept config stored by setNodeData. It is applied when that
	 * peer's window is created.
	 */
	private Hashtable nodeDataStore = new Hashtable();

	// last time a transfer sound was played
	private long lastSoundTime = 0;

	// save a refernce to the API
	private FileTransferAPI peerNodeApi = null;

	// save the last path
	private String fileSelectPath = "";

	// save the basepath for the current drop operation
	private String baseDirectory = "";

	// save the file transfer window session
	private PeerFileTransferWindow currentSession = null;

	// cached class literals
	static Class transferDataClass;
	static Class transferNodeClass;
	static Class transferTransportClass;


	/**
	 * parses the bytes and create data for this node
	 */
	public boolean parseData(BroadcastNode bnode, Object data){
		// Returns true when this node consumed the data, and false when the data is not its type
		// or has nowhere to go.
		if (data instanceof TransferData) { 
			Object userObject = bnode.getUserObject();
			if(userObject == null) return false;
			// The broadcast node's user object must be the worker that owns this transfer; without
			// one the data is rejected.
			if(userObject instanceof FileTransferWorker == false) return false;

			// decrypt data
			FileTransferWorker.decryptData((TransferData) data, bnode);

			// get handler
			FileTransferWorker worker = (FileTransferWorker) userObject;

			// give data to handler
			worker.handleTransferData((TransferData)data);
			return true;
		}
		else if (data instanceof TransferTransport) {
			// Taken before decoding, so the sound throttle compares arrival times.
			long time = System.currentTimeMillis();

			// process
			TransferWrapper transfer = TransferCodec.decodeTransport((TransferTransport) data, bnode);

			// not valid
			if(transfer == null) return false;

			// we need the peer
			PeerNodeWrapper peer = api.getNode(bnode.getActiveThreadID());

			// should we deliver it
			boolean shdDeliver = shouldDeliver(bnode, peer, transfer);

			// no - just return
			if(!shdDeliver) return true;

			// we can deliver it to the node
			boolean delivered = deliverToSession(bnode, peer, transfer);

			// check for delivery
			if(delivered) return true;

			// play sound
			if( ( time - lastSoundTime) > NOTIFY_INTERVAL_MS){
				// lastSoundTime only advances when a sound actually plays, so with sound turned
				// off the throttle does not hold back the next request.
				if(getActiveConfigurationParameters().isSound()) {
					SoundEffects.play("File Transfer");   	
					lastSoundTime = time;
				}
			}

			// notify peernode
			NodeEvent event = new NodeEvent(this, transfer, peer.getUID());
			// Only transfers not handed to a window reach this point. They become a tree event for
			// the peer, which getNextMessage later hands out once.
			api.addEvent(event);         

			// notify the peer node
			notifySession(peer);

			// delivered
			return true;
		}
		else return false;
	}

	/** return the directory for all file selections */
	protected String getFileSelectPath() {
		return fileSelectPath;
	}

	/** set the directory for file selections */
	protected void setFileSelectPath(String path) {
		fileSelectPath = path;
	}

	/**
	 * this will return the next available transfer operation for specified id or null
	 */
	protected synchronized TransferWrapper getNextMessage(int peerNodeID) {
		// handle null case
		PeerNodeWrapper peer = api.getNode(peerNodeID);
		if(peer == null) return null;

		// retrieve all events for this handler
		NodeEvent [] events = api.getHandlerEvents(peerNodeID, transferNodeClass == null ? (transferNodeClass = loadClass("qnext.peernode.transfer.TransferNode")) : transferNodeClass);
		// Events are walked in array order, and the loop stops at the first null or unprocessed
		// one.
		NodeEvent imEvent = null;

		// cycle to next  
		for(int i = 0; i < events.length; i++) {
			imEvent = events[i];
			if(imEvent == null || imEvent.getProcessed()==false) break;
		}

		// null case
		if(imEvent == null ) return null;
		// If the loop ran off the end, imEvent is the last event and is already processed, so
		// nothing is pending; an empty array leaves it null. An event is marked processed before
		// it is returned, so it is handed out only once.
		if(imEvent.getProcessed() == true) return null;

		// save processed state
		imEvent.setProcessed(true);

		// return TransferWrapper
		return (TransferWrapper) imEvent.getData();
	}

	/**
	 * notify any listeners that there is a new transfer
	 */
	private void notifySession(PeerNodeWrapper peer) {
		// do we have a session
		PeerFileTransferWindow session = (PeerFileTransferWindow) sessions.get(new Integer(peer.getUID()));

		// notify
		if(session != null) {
			// Passes true here, while nodeUpdate passes false for connection changes.
			session.handlePeerChange(peer, true);
		}
	}


	/**
	 * @return true - if the tranfer operation has been delivered
	 * to the node
	 */
	private boolean deliverToSession(BroadcastNode bnode, final PeerNodeWrapper peer, final TransferWrapper transfer) {
		// look up session
		PeerFileTransferWindow session = (PeerFileTransferWindow) sessions.get(new Integer(peer.getUID()));

		// make session
		if(session == null){
			// AWT Request
			Toolbox.invokeAndWait(new Runnable() {
				// The window is built on the AWT thread. invokeAndWait blocks until createSession
				// has put it in sessions, so the lookup below finds it.
				public void run() {
					createSession(peer);
				}
			});
		}

		// get session
		if(session == null) 
			session = (PeerFileTransferWindow) sessions.get(new Integer(peer.getUID()));

			// check for pending
			if( (transfer.opcode == 1 || transfer.opcode == 6)
					&& transfer.autoAccept == false) return false;			

			// hand the transfer to the session
			session.handleTransfer(bnode, transfer);

			// Reached only after the window has the transfer. Opcode 1 or 6 requests that are not
			// auto-accepted returned false above, so parseData queues them as events instead.
			return true;
	}

	/**
	 * This function returns TRUE if this is the correct node 
	 * for this clients transaction
	 */
	private boolean shouldDeliver(final BroadcastNode bnode, PeerNodeWrapper peer, final TransferWrapper transfer) {

		// should never be null
		if(peer == null) return false;

		// visitors not allowed - decline requests from non qnext clients
		if( (getActiveConfigurationParameters().isVisitors() == false) && (peer.isQnextClient() == false) ) {

			// check if this is a request
			if( (transfer.opcode == 1 || transfer.opcode == 6) ) {
				// The reply reuses the request's filename, path and size with opcode 2 and
				// autoAccept false, and is sent later on the event thread. Returning false keeps
				// the request out of the window and out of the events.
				final TransferWrapper wrap = new TransferWrapper(transfer.filename, transfer.destPath, transfer.size, 2, false);
				Toolbox.invokeLater(new Runnable() {
					public void run() {
						TransferCodec.sendWrapper(wrap, bnode);
					}        	
				});
				return false;
			}
		}

		// look up session
		PeerFileTransferWindow session = (PeerFileTransferWindow) sessions.get(new Integer(peer.getUID()));
		// With no window yet, every transfer counts as new.
		if(session == null) return true;

		// let the session decide whether the transfer is new
		return session.isNewTransfer(transfer);        	
	}

	/** return the unique name of this peernode */
	public String getName() {
		return NODE_NAME;
	}

	/** return the name of this node */
	public String toString() {
		return getName();
	}

	/**
	 * return the api for this qnext client to access its related peer
	 */
	public PeerNodeAPI getPeerNodeAPI() {
		// return a qnext peer api for this ft peer node
		if(peerNodeApi == null) peerNodeApi = new FileTransferAPI(this);  

		// return it
		return peerNodeApi;
	}

	/**
	 * called by the client to allow the peer node to 
	 * initialize
	 */
	public void initialize() {
		// Any failure is printed and swallowed, so the client keeps running; a registration
		// already made before the failure stays in place.
		try{
			// register the data classes handled by this node
			PeerDataRegistryEntry pdra = new PeerDataRegistryEntry(this, 
					new Class[] {  (transferTransportClass == null ? (transferTransportClass = loadClass("qnext.peernode.transfer.TransferTransport")) : transferTransportClass), 
							(transferDataClass == null ? (transferDataClass = loadClass("qnext.peernode.transfer.TransferData")) : transferDataClass) });

			// activate it
			PeerDataRegistry.addPeerDataRegistryEntry(pdra);

			// register the skin frame
			if (api.skin.getUtility().frameExists(FRAME_NAME) == false)
				api.skin.loadSkinExtension(this, RESOURCE_PATH + "/" + MAIN_SKIN_FILE, RESOURCE_PATH);
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * called when a peer node is removed
	 */
	public void nodeRemove(int peerNodeID) {
		// get window
		PeerFileTransferWindow ftw = (PeerFileTransferWindow) sessions.get(new Integer(peerNodeID));
		if(ftw != null) {
			ftw.hideWindow();
			ftw.disposeWindow();
			// The window is hidden and disposed before its entry is removed, and it is never
			// returned by a lookup afterwards.
			sessions.remove(new Integer(peerNodeID));
		}
	}

	public void nodeAdd(int peerNodeID) {
	}

	public void nodeUpdate(int nodeID, boolean isConnected) {
		// get window
		PeerFileTransferWindow ftw = (PeerFileTransferWindow) sessions.get(new Integer(nodeID));
		if(ftw != null) {
			ftw.handlePeerChange(api.getNode(nodeID), false);
		}        
	}

	public void nodeChanged(int nodeID) {
		// get window
		PeerFileTransferWindow session = (PeerFileTransferWindow) sessions.get(new Integer(nodeID));
		if(session != null) {
			session.updateTitle(api.getNode(nodeID));
		}        
	}

	/**
	 * create a ft session for a friend
	 */
	private PeerFileTransferWindow createSession(PeerNodeWrapper peer) {
		// Runs on the AWT thread through invokeAndWait. The window is stored under the peer UID,
		// then any stored auto-accept setting for that UID is applied.
		PeerFileTransferWindow session = new PeerFileTransferWindow(this, peer); 
		sessions.put(new Integer(peer.getUID()), session);

		// get pre-loaded config
		AutoAcceptParser.AutoAcceptConfig config = (AutoAcceptParser.AutoAcceptConfig) nodeDataStore.get(new Integer(peer.getUID()));
		if(config != null) session.setAutoAccept(config.autoAccept);

		// return 
		return session;
	}

	/**
	 * this will create or retrieve a ft session for the peer node
	 */
	public PeerFileTransferWindow processFileTransfer(final PeerNodeWrapper peer, boolean show) {
		// get session
		PeerFileTransferWindow session = (PeerFileTransferWindow) sessions.get(new Integer(peer.getUID()));

		// create sesssion
		Runnable run = new Runnable() {
			public void run() {
				createSession(peer);
			}
		};

		// if no session up the thread
		if(session == null) {
			// AWT
			Toolbox.invokeAndWait(run);

			// get session
			session = (PeerFileTransferWindow) sessions.get(new Integer(peer.getUID()));
		}

		// set visiblity
		if(show) {
			// When show is false the window is created but left hidden; dropData shows it itself
			// after queuing the files.
			session.onPeerAdded(peer);
		}

		// return 
		return session;
	}

	/**
	 * returns the registered peer menu
	 */
	protected PeerMenuAPI getPeerMenuAPI() {
		return api;
	}

	/**
	 * get peern ode configuration parameters
	 */
	private TransferSettings getConfigurationFor(int peerNodeID) {
		Integer ID = new Integer(peerNodeID);

		TransferSettings config = (TransferSettings) configurations.get(ID);

		// we dont know about this peers configuration yet (we will)
		if(config == null) {
			// An unknown thread id gets default settings, which are cached. Later changes to the
			// returned object therefore persist, and getConfigurationData saves them.
			config = new SettingsParser().getSettings();

			configurations.put(ID, config);
		}

		// return the configuration parameters for this node
		return config;
	}

	/**
	 * get peer node configuration parameters for the active node
	 * using current threadID
	 */
	protected TransferSettings getActiveConfigurationParameters() {
		// The settings follow the client thread id at the time of the call.
		return getConfigurationFor(api.getClientThreadID());
	}


	/**
	 * we return save XML specifically for this node
	 */
	public String getConfigurationData(int threadID) {
		return getConfigurationFor(threadID).toXml();
	}

	/** 
	 * set the configuration data 
	 */
	public void setConfigurationData(int threadID, String xml) {
		Integer ID = new Integer(threadID);

		// parse
		TransferSettings config = new SettingsParser().parse(xml);

		// restore
		configurations.put(ID, config);
	}

	/**
	 * action performed
	 */
	public void actionPerformed(int peerNodeID, String command) {
		// get node
		PeerNodeWrapper wrapper = api.getNode(peerNodeID);

		// Only Qnext clients get the window from the menu; other peers and other commands do
		// nothing.
		if( (wrapper.isQnextClient() == true) && (command.equals(ACTION_PERFORM))) {
			processFileTransfer(wrapper, true);
		}
	}

	/**
	 * context menu selected
	 */
	public void actionPerformed(ActionEvent e) {
		// instant menu
		InstanceMenuItem menuItem = (InstanceMenuItem) e.getSource();

		// get node with the event
		Integer peerNodeID = (Integer) menuItem.getClientProperty(NODE_PROPERTY);

		// call function above
		actionPerformed(peerNodeID.intValue(), ACTION_PERFORM);
	}

	/**
	 * create the current node menu
	 * 
	 */
	public void createNodeMenu(JComponent parent, int peerNodeID) {
		// get node
		api.getNode(peerNodeID);

		// constract
		Skin skin = api.skin.getSkin();

		// make menu option
		InstanceMenuItem fileTransferSelect = skin.skinMenu.constructMenuItem(FILE_TRANSFER_MENU, skin.findStringTableEntry(FILE_TRANSFER_MENU_TEXT), this, parent, MENU_INDEX);
		fileTransferSelect.setIcon(Skin.findImage(FILE_TRANSFER_MENU));
		// The peer id travels on the menu item as an Integer so actionPerformed(ActionEvent) can
		// find the node again.
		fileTransferSelect.putClientProperty(NODE_PROPERTY, new Integer(peerNodeID));
	}

	/** when a file event is activated from the tree */
	public boolean eventActivated(int peerNodeID, NodeEvent event) {
		if(event.getData() instanceof TransferWrapper) {
			processFileTransfer(api.getNode(peerNodeID), true);
			return true;
		}
		return false;
	}

	/**
	 * called by the Client Framework to initialize the skin registry
	 * with the link between skin elements and the peernode actual components
	 */
	public void initializeSkinRegistry(SkinRegistry registry) {
		registry.add(api.skin.createSkinRegisteredFrame(this, CONTROLPANE_ID, true, "x", RESOURCE_PATH + "/" + CONTROL_PANE_FILE, RESOURCE_PATH, false));
	}

	/**
	 * this returns implementors of the control pane bridge. It is used to
	 * process the context on the panes
	 */
	public SkinControlPaneBridge getControlPaneBridge(String controlPaneName) {
		if(controlPaneName.equalsIgnoreCase(CONTROLPANE_ID)) {
			return new TransferSettingsPane(this);
		}
		else return null;
	}

	/**
	 * Returns the image for each node related event
	 */
	public Icon getTreeNodeImage(int peerNodeID, NodeEvent event) {
		// if not loaded from skin
		if(treeNodeIconLoaded == false) {
			// Any exception from the skin lookup is ignored, leaving the icon null.
			try{ 
				// try to get it from the skin
				this.treeNodeIcon = Skin.findImage(FILE_EVENT_IMAGE);
			}
			catch(Exception e) {}

			// loaded from skin
			treeNodeIconLoaded = true;
		}

		return treeNodeIcon;
	}

	/** return the node data for persistant possesses */
	public String getNodeData(int peerNodeID) {
		// does ft window exist
		PeerFileTransferWindow window = (PeerFileTransferWindow)sessions.get(new Integer(peerNodeID));

		// session exists
		if(window == null) {
			// use preloaded
			AutoAcceptParser.AutoAcceptConfig config = (AutoAcceptParser.AutoAcceptConfig) nodeDataStore.get(new Integer(peerNodeID));

			// return what we have
			return config == null ? null : config.toXml();
		}
		else {
			// get current slider state
			AutoAcceptParser.AutoAcceptConfig config = new AutoAcceptParser.AutoAcceptConfig();
			// While a window is open, its live auto-accept state is saved rather than the stored
			// value.
			config.autoAccept = window.isAutoAccept();

			// make xml
			return config.toXml();
		}
	}

	/** set the node data for persistant possesses */
	public void setNodeData(int peerNodeID, String nodeData) {
		// create parser
		AutoAcceptParser parser = new AutoAcceptParser();

		// do we have data
		if(parser.parse(nodeData) != null) {
			// Stored only when parsing succeeds; bad or empty data leaves any earlier entry for
			// that peer in place.
			nodeDataStore.put(new Integer(peerNodeID), parser.config);
		}        

	}    

	/**
	 * This function will get called when files are pulled from the 
	 * native operating system and dropped onto a peer node
	 * 
	 */
	public int getDropStatus(Object data) {
		if(data instanceof List) {
			// A List returns 1; anything else returns 2.
			return 1;
		}
		else {
			return 2;
		}
	}

	private void addFiles(PeerNodeWrapper wrapper, Object object, boolean first, TransferBatch queue) {
		// not right
		if(object instanceof File == false) return;

		// cast
		File file = (File)object;

		// use its parent as the base path
		if(first && baseDirectory.length() == 0) {
			File parentFile = file.getParentFile();
			if(parentFile != null) {
				// Only a top-level item of a drop sets the base directory, and only while it is
				// still empty, so every queued path is paired with the first parent found. A root
				// with no parent leaves it empty for the next item.
				baseDirectory = parentFile.getAbsolutePath();
			}
		}

		// recurse
		if(file.isDirectory()) {
			// get all children
			File [] all = file.listFiles();

			// add children (null if the directory cannot be read)
			if(all != null) {
				for(int i = 0; i < all.length; i++) {
					// Children are passed first=false so they never set the base. A directory
					// itself is queued after its contents.
					addFiles(wrapper, all[i], false, queue);
				}
			}
		}


		// if no session
		if(this.currentSession == null) {
			// Created hidden; later files reuse it.
			this.currentSession = processFileTransfer(wrapper, false);
		}

		// push file into queue
		queue.addEntry(file.getAbsolutePath(),this.baseDirectory);
	}

	/**
	 * Only List drops are handled; any other data is ignored. Each drop starts with an empty base
	 * directory and no current window.
	 */
	public void dropData(int nodeID, Object data) {
		// get node
		PeerNodeWrapper wrapper = api.getNode(nodeID);

		// if list
		if(data instanceof List) {
			// reset base directory
			baseDirectory = "";

			// create session
			currentSession = null;

			// create queue
			TransferBatch queue = new TransferBatch(processFileTransfer(wrapper, false));

			// add files
			List list = (List)data;
			for(int i = 0; i < list.size(); i++) {
				addFiles(wrapper, list.get(i), true, queue);    
			}

			// show window
			this.currentSession.onPeerAdded(wrapper);

			// start
			queue.flush();
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			// Turns a missing class into an unchecked error, so callers need no catch.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
