/*
 * Instant messaging plug-in node. It receives TransferTransport data, turns decoded messages into
 * node events with rate-limited sounds, and keeps one InstantMessageWindow per peer UID in
 * nodeHandlers, created on demand by processInstantMessage. Settings live in one lazily built
 * Settings object parsed from XML that setConfigurationData stores per thread ID. Setters write
 * through to that object and, for display options, notify every open window. initialize creates
 * the external protocol manager before first reading settings, because the settings parser is
 * handed that manager and the result is cached.
 */
package qnext.peernode.message;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.skin.SkinWindow;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.pending.PendingEvent;
import qnext.client.user.NodeEvent;
import qnext.peernode.message.external.ExternalClient;
import qnext.peernode.message.external.ExternalProtocolManager;
import qnext.peernode.message.external.ProtocolAccountPane;
import qnext.peernode.message.handler.InternalMessageHandler;
import qnext.peernode.message.handler.MessageHelper;
import qnext.services.DefaultPeerNodeMenu;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;
import qnext.services.peernode.PeerDataRegistryEntry;
import qnext.services.peernode.PeerNodeWrapper;

public final class MessageNode extends DefaultPeerNodeMenu implements PeerDataCallback {
    /**
     * Base path for the skin XML files and the resources they reference.
     */
    private static final String RESOURCE_PATH = "qnext/peernode/message/resource";
    /**
     * Pane IDs registered by initializeSkinRegistry and matched case-insensitively by
     * getControlPaneBridge.
     */
    protected static final String CONTROLPANE_ID = "IM_CONTROLPANE";
    protected static final String CONTROLPANE_ICQ = "EXTERNAL_ICQ";
    protected static final String CONTROLPANE_MSN = "EXTERNAL_MSN";
    protected static final String CONTROLPANE_AIM = "EXTERNAL_AIM";  
    protected static final String CONTROLPANE_YAHOO = "EXTERNAL_YAHOO";
    private static final String FRAME_ID = "PN_INSTANT_MESSAGING";
    private static final String PERFORM_ACTION = "perform";
    
    private static final String MAIN_FILE        = "main.xml";
    private static final String CONTROLPANE_FILE = "controlpanel.xml";    
    private static final String EXT_ICQ_FILE = "exticq.xml";    
    private static final String EXT_MSN_FILE = "extmsn.xml";    
    private static final String EXT_AIM_FILE = "extaim.xml";     
    private static final String EXT_YAHOO_FILE = "extyahoo.xml";        
    
    private static final String MESSAGE_EVENT_IMAGE = "Image.Event.Message";
    private static final String MENU_ID = "Menu.Friend.Communication.InstantMessaging";
    private static final String MENU_TEXT_KEY = "menu.instance.message";
    public static final String NODE_NAME = "Instant Message";
    
    /**
     * Menu item ID given to constructMenuItem and matched again in actionPerformed(ActionEvent).
     */
    private static final int MENU_ITEM_PERFORM = 0;
    
    /**
     * Client property key under which createNodeMenu stores the peer ID on each menu item.
     */
    private static final String NODE_PROPERTY = "node";
    
    /**
     * Minimum gap between message sounds; with 6000 ms, a second message 4 s after a played sound
     * stays silent.
     */
    private static final long SOUND_INTERVAL_MS = 6000;
    
    private ImageIcon messageIcon = null;
    private boolean iconLoaded = false;
    /**
     * Raw configuration XML keyed by Integer thread ID, filled by setConfigurationData and parsed
     * only for the client's own thread.
     */
    private Hashtable configByThread = new Hashtable();
    protected static ThreadGroup threadGroup = new ThreadGroup("Qnext Instant Message - Plugin");
    /**
     * Message windows keyed by Integer peer UID, holding at most one window per UID; the setters
     * and the node callbacks walk every window in it.
     */
    private Hashtable nodeHandlers = new Hashtable();
    /**
     * Log and time flags per node ID, kept so they survive while no window is open for that node.
     */
    private Hashtable nodeParameters = new Hashtable();
    private long lastUpdate = 0;
    private InstantMessageAPI instantMessageAPI = null;
    /**
     * Time of the last played sound; starting at 0 means the first eligible message always plays.
     */
    private long lastSoundTime = 0;
    
    private ExternalProtocolManager externalClientManager = null;
    
    /**
     * Settings for the client's own thread, built once on first use and then shared by every
     * getter and setter.
     */
    private Settings activeConfig = null;
    
    public PeerMenuAPI getPeerMenuAPI() {
        return api;
    }
    
    public PeerNodeAPI getPeerNodeAPI() {
        // Created once and reused; its constructor runs the permission check on that first call.
        if (instantMessageAPI == null) {
            instantMessageAPI = new InstantMessageAPI(this);
        }
        return instantMessageAPI;
    }
    
    public void initialize() {
        api.addPackage(MessageNode.class, "com.bravirel.");
        
        try {
            // Register callback for peer data
            PeerDataRegistry.addPeerDataRegistryEntry(new PeerDataRegistryEntry(this, new Class[] {TransferTransport.class}));
            
            // Load Skin Template Extensions
            if (!api.skin.getUtility().frameExists(FRAME_ID)) {
                // Loaded only if no frame with FRAME_ID exists yet, so the main template is never
                // added twice.
                api.skin.loadSkinExtension(this, RESOURCE_PATH + "/"+MAIN_FILE, RESOURCE_PATH);
            }
        } catch (Exception e) {
            // A registration or skin-loading failure is only printed; initialization still goes on
            // to create the protocol manager and icons.
            e.printStackTrace();
        }
        
        // Must exist before getActiveConfigurationParameters below runs, since the settings parser
        // is built with this manager.
        externalClientManager = new ExternalProtocolManager(api);    
        
        SkinWindow swin = api.skin.getSkinFrame(0).getSkinContentPane();
        // The icons are handed to setIcons in the fixed order AIM, Yahoo, MSN, ICQ.
        InstanceToolIcon icons[] = new InstanceToolIcon[4];
        icons[0] = (InstanceToolIcon)swin.findComponent("Protocol.AIM", InstanceToolIcon.class);
        icons[1] = (InstanceToolIcon)swin.findComponent("Protocol.Yahoo", InstanceToolIcon.class);
        icons[2] = (InstanceToolIcon)swin.findComponent("Protocol.MSN", InstanceToolIcon.class);
        icons[3] = (InstanceToolIcon)swin.findComponent("Protocol.ICQ", InstanceToolIcon.class);
        externalClientManager.setIcons(icons);
        
        // Called for its effect of building and caching activeConfig before the external clients
        // are reset.
        getActiveConfigurationParameters();
        externalClientManager.resetClients();
    }
    
    public void close() {
        if (externalClientManager != null) {
            // Saves only if initialize got far enough to create the manager.
            externalClientManager.saveState();
        }
    }
    
    public ExternalProtocolManager getExternalClientManager() {
        return this.externalClientManager;
    }
     
    public String getName() {
        return NODE_NAME;
    }
    
    public String toString() {
        return getName();
    }
    
    /**
     * Returns false for non-TransferTransport data, a message that cannot be decoded, or when the
     * sending thread has no known peer.
     * Typing notices only update an open window; other messages become events.
     */
    public boolean parseData(BroadcastNode node, Object data) {
        if (data instanceof TransferTransport) {
            MessageWrapper wrapper = InternalMessageHandler.decodeTransfer((TransferTransport)data, node);
            
            // The peer comes from the node's active thread ID, not from the decoded message.
            PeerNodeWrapper peer = api.getNode(node.getActiveThreadID());
            if (peer == null || wrapper == null) {
                return false;
            }
            
            // Typing notices never become events; type 3 passes true to processTyping and any
            // other typing type passes false.
            if (wrapper.isTyping()) {
                processTyping(peer, (wrapper.type == 3));
                return true;
            }
            
            // Stamps the time and forces type 1 before the wrapper is stored in an event.
            wrapper.setMessageTime();
            wrapper.type = 1;
            
            if (!peer.isKnown() && !getAllowVisitors()) {
                // Do not save events from visitors who are not allowed to send them
                ((InstantMessageAPI)getPeerNodeAPI()).sendMessage(peer.getUID(), api.skin.getSkin().findStringTableEntry("im.the.user.is.only"), false, 0, false, 0);
                // Returns true so the data counts as handled even though no event is stored; the
                // sender receives the skin's string table notice as a reply.
                return true;
            }
            
            NodeEvent event = new NodeEvent(this, wrapper, peer.getUID());
            api.addEvent(event);
            
            // A sound needs both the setting and isSoundRequired, which is true when no window is
            // open for the peer or that window is stale.
            boolean fPlay = getPlaySound();
            if (fPlay) {
                fPlay = isSoundRequired(peer.getUID());
            }
            
            // Play sound at minimum interval
            if (fPlay && System.currentTimeMillis() - lastSoundTime > SOUND_INTERVAL_MS) {
                SoundEffects.play(MessageNode.NODE_NAME);
                // Updated only when a sound plays, so silenced messages do not extend the gap:
                // messages at 0 s, 4 s and 7 s play at 0 s and 7 s.
                lastSoundTime = System.currentTimeMillis();
            }
            
            // true leaves the typing indicator untouched while the peer's window refreshes.
            nodeUpdate(peer.getUID(), true);
            
            return true;
        }
        return false;
    }
    
    private void registerFrame(SkinRegistry registry, String frameID, String xmlName) {
        registry.add(api.skin.createSkinRegisteredFrame(this, frameID, true, "x", RESOURCE_PATH + "/" + xmlName, RESOURCE_PATH, false));
    }
    
    public void initializeSkinRegistry(SkinRegistry registry) {
        registerFrame(registry, CONTROLPANE_ID, CONTROLPANE_FILE);
        registerFrame(registry, CONTROLPANE_ICQ, EXT_ICQ_FILE);
        registerFrame(registry, CONTROLPANE_MSN, EXT_MSN_FILE);
        registerFrame(registry, CONTROLPANE_AIM, EXT_AIM_FILE);
        registerFrame(registry, CONTROLPANE_YAHOO, EXT_YAHOO_FILE);
    }
    
    /**
     * Returns a new bridge on every call, or null for an unknown pane ID.
     */
    public SkinControlPaneBridge getControlPaneBridge(String paneID) {
        if (paneID.equalsIgnoreCase(CONTROLPANE_ID)) {
            return new MessagingControlPane(this);
        } else if (paneID.equalsIgnoreCase(CONTROLPANE_ICQ)) {
            return new ProtocolAccountPane(this, ExternalClient.ICQ);
        } else if (paneID.equalsIgnoreCase(CONTROLPANE_MSN)) {
            return new ProtocolAccountPane(this, ExternalClient.MSN);
        } else if (paneID.equalsIgnoreCase(CONTROLPANE_AIM)) {
            return new ProtocolAccountPane(this, ExternalClient.AIM);            
        } else if (paneID.equalsIgnoreCase(CONTROLPANE_YAHOO)) {
            return new ProtocolAccountPane(this, ExternalClient.YAHOO);            
        }
        return null;
    }
    
    protected Settings getActiveConfigurationParameters() {
        if (activeConfig == null) {
            // Only the client's own thread ID is looked up here; XML stored for other threads is
            // never parsed by this method.
            Integer tid = new Integer(api.getClientThreadID());
            String map = (String)configByThread.get(tid);
            
            if (map == null) {
                // No stored XML for this thread, so the parser's settings are used without parsing
                // anything.
                activeConfig = new SettingsParser(externalClientManager).getSettings();
            } else {
                SettingsParser parser = new SettingsParser(externalClientManager);
                // If parseXml returns null, nothing is cached and the next call parses the same
                // XML again.
                activeConfig = parser.parseXml(map);
            }
        }
        return activeConfig;
    }
    
    public String getConfigurationData(int threadID) {
        // For the client's own thread, the XML is rebuilt from the live settings and protocol
        // accounts; for any other thread, the stored string is returned as is, or null if none was
        // stored.
        if (threadID == api.getClientThreadID()) {
            StringBuffer buffer = new StringBuffer();
            
            // The root element is named by entry 8 of Settings.KEY_NAMES; general settings come
            // first inside it, then the external account XML.
            buffer.append("<" + Settings.KEY_NAMES[8] + ">");
            
            String general = getActiveConfigurationParameters().toXml();
            if (general != null) {
                buffer.append(general);
            }
            
            if (externalClientManager != null) {
                externalClientManager.appendXml(buffer);
            }
            
            buffer.append("</" + Settings.KEY_NAMES[8] + ">");
            
            return buffer.toString();
        } else {
            return (String)configByThread.get(new Integer(threadID));
        }
    }
    
    public void setConfigurationData(int threadID, String data) {
        // Stores raw XML only; once activeConfig has been cached, later data for the client's
        // thread no longer changes the settings in use.
        configByThread.put(new Integer(threadID), data);
    }
    
    public void createNodeMenu(JComponent menu, int id) {
        Skin skin = api.skin.getSkin();
        InstanceMenuItem item = skin.skinMenu.constructMenuItem(MENU_ID, skin.findStringTableEntry(MENU_TEXT_KEY), this, menu, MENU_ITEM_PERFORM);
        item.setIcon(Skin.findImage(MENU_ID));
        
        // Stores the peer ID so actionPerformed(ActionEvent) can find the peer when the item
        // fires.
        item.putClientProperty(NODE_PROPERTY, new Integer(id));
    }
    
    public Icon getTreeNodeImage(int id, NodeEvent event) {
        // The lookup is tried once; if it fails, the icon stays null and is not retried.
        if (!iconLoaded) {
            try {
                messageIcon = Skin.findImage(MESSAGE_EVENT_IMAGE);
            } catch (Exception e) {
            }
            iconLoaded = true;
        }
        return messageIcon;
    }
    
    public boolean getAutoRead() {
        return getActiveConfigurationParameters().autoRead;
    }
    
    public void setAutoRead(boolean fRead) {
        getActiveConfigurationParameters().autoRead = fRead;
        // Windows are refreshed only when auto-read is turned on; turning it off leaves them as
        // they are.
        if (fRead) {
            // Hashtable methods lock on the table itself, so holding its monitor keeps put and
            // remove from changing the table during the walk.
            synchronized (nodeHandlers) {
                Enumeration windows = nodeHandlers.elements();
                while (windows.hasMoreElements()) {
                    InstantMessageWindow window = (InstantMessageWindow)windows.nextElement();
                    window.scheduleRefresh();
                }
            }
        }
    }
    
    public boolean getPlaySound() {
        return getActiveConfigurationParameters().sound;
    }
    
    public void setPlaySound(boolean fValue) {
        getActiveConfigurationParameters().sound = fValue;
    }
    
    public boolean getEmoticons() {
        return getActiveConfigurationParameters().emoticons;
    }
    
    public void setEmoticons(boolean fValue) {
        getActiveConfigurationParameters().emoticons = fValue;
        // Unlike setAutoRead, every window is notified whether the value is turned on or off; the
        // same holds for spell checking and log blocking below.
        synchronized (nodeHandlers) {
            Enumeration windows = nodeHandlers.elements();
            while (windows.hasMoreElements()) {
                InstantMessageWindow window = (InstantMessageWindow)windows.nextElement();
                window.reload();
            }
        }
    }
    
    public boolean getSpellChecking() {
        return getActiveConfigurationParameters().spellChecking;
    }
    
    public void setSpellChecking(boolean fValue) {
        getActiveConfigurationParameters().spellChecking = fValue;
        synchronized (nodeHandlers) {
            Enumeration windows = nodeHandlers.elements();
            while (windows.hasMoreElements()) {
                InstantMessageWindow window = (InstantMessageWindow)windows.nextElement();
                window.clearStyleState();
            }
        }
    }
    
    public boolean getAllowVisitors() {
        return getActiveConfigurationParameters().visitors;
    }
    
    public void setAllowVisitors(boolean fValue) {
        getActiveConfigurationParameters().visitors = fValue;
    }
    
    public boolean getTyping() {
        return getActiveConfigurationParameters().typing;
    }
    
    public void setTyping(boolean fValue) {
        getActiveConfigurationParameters().typing = fValue;
    }
    
    public boolean getSendOnEnter() {
        return getActiveConfigurationParameters().enter;
    }
    
    public void setSendOnEnter(boolean fValue) {
        getActiveConfigurationParameters().enter = fValue;
    }
    
    public boolean getLogBlock() {
        return getActiveConfigurationParameters().logBlock;
    }
    
    public void setLogBlock(boolean fValue) {
        getActiveConfigurationParameters().logBlock = fValue;
        synchronized (nodeHandlers) {
            Enumeration windows = nodeHandlers.elements();
            while (windows.hasMoreElements()) {
                InstantMessageWindow window = (InstantMessageWindow)windows.nextElement();
                window.updateLogCheckBox();
            }
        }
    }
    
    public boolean getAutoHide() {
        return getActiveConfigurationParameters().autoHide;
    }
    
    public void setAutoHide(boolean fValue) {
        getActiveConfigurationParameters().autoHide = fValue;
    }
    
    public void processTyping(PeerNodeWrapper peer, boolean fTyping) {
        if (peer == null) {
            return;
        }
        // Dropped when no window is open for the peer; the typing state is not kept anywhere else.
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(peer.getUID()));
        if (window != null) {
            window.setResponsePending(fTyping);
        }
    }
    
    public boolean isSoundRequired(int node) {
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(node));
        // With no open window, a sound is always wanted.
        if (window == null) {
            return true;
        }
        return window.isStale();
    }
    
    /**
     * Closes and forgets the removed peer's window, then every remaining window refreshes its
     * selections.
     */
    public synchronized void nodeRemove(int node) {
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(node));
        if (window != null) {
            // The window is hidden before it is closed, and the table entry is removed only after
            // both calls return.
            window.hide();
            window.close();
            nodeHandlers.remove(new Integer(node));
        }
        
        Enumeration windows = nodeHandlers.elements();
        while (windows.hasMoreElements()) {
            window = (InstantMessageWindow)windows.nextElement();
            window.refreshSelections();
        }
    }
    
    /**
     * Opens no window for the new node; it only refreshes selections in the existing windows.
     */
    public synchronized void nodeAdd(int node) {
        Enumeration windows = nodeHandlers.elements();
        while (windows.hasMoreElements()) {
            InstantMessageWindow window = (InstantMessageWindow)windows.nextElement();
            window.refreshSelections();
        }
    }
    
    /**
     * fSetTyping false clears the peer's typing indicator before the refresh; true leaves the
     * indicator as it is.
     */
    public synchronized void nodeUpdate(int node, boolean fSetTyping) {
        // Every window repaints its list, not only the updated peer's window.
        Enumeration windows = nodeHandlers.elements();
        while (windows.hasMoreElements()) {
            InstantMessageWindow window = (InstantMessageWindow)windows.nextElement();
            window.repaintList();
        }
        
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(node));
        if (window != null) {
            if (!fSetTyping) {
                window.setResponsePending(false);
            }
            window.scheduleRefresh();
        }
    }
     
    public void nodeChanged(int node) {
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(node));
        if (window != null) {
            window.updateTitle();
        }
    }
    
    public void actionPerformed(int id, String command) {
        PeerNodeWrapper peer = api.getNode(id);
        // The command must equal "perform" exactly, and an unknown ID returns quietly.
        if (command.equals(PERFORM_ACTION) && peer != null) {
            processInstantMessage(peer, true);
        }
    }
    
    public void actionPerformed(ActionEvent evt) {
        InstanceMenuItem item = (InstanceMenuItem)evt.getSource();
        // The menu ID decides the action, while the peer ID comes from the client property set in
        // createNodeMenu.
        int id = api.skin.getSkin().skinMenu.getMenuItemID(item);
        
        PeerNodeWrapper peer = api.getNode((Integer)item.getClientProperty(NODE_PROPERTY));
        if (peer == null) {
            return;
        }
        
        switch (id) {
            case MENU_ITEM_PERFORM:
                processInstantMessage(peer, true);
                break;
        }
    }
    
    public boolean eventActivated(int id, NodeEvent ev) {
        // Only message events open a window; any other event data returns false.
        if (ev.getData() instanceof MessageWrapper) {
            PeerNodeWrapper peer = api.getNode(id);
            processInstantMessage(peer, true);
            return true;
        }
        return false;
    }
    
    public InstantMessageWindow processInstantMessage(PeerNodeWrapper peer, boolean fShow) {
        if (peer == null) {
            return null;
        }
        
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(peer.getUID()));
        // Created once per UID and kept until nodeRemove closes it, so later calls return the same
        // window.
        if (window == null) {
            window = new InstantMessageWindow(this, peer);
            nodeHandlers.put(new Integer(peer.getUID()), window);
        }
        
        // Without fShow, the window is returned without being shown or refreshed.
        if (fShow) {
            window.show();
            window.scheduleRefresh();
        }
        
        return window;
    }
    
    public MessageWrapper getNextMessage(int id) {
        // Takes the next pending event for this ID that belongs to MessageNode and removes it, so
        // each message is returned only once.
        NodeEvent ev = api.getNextHandlerEvent(id, MessageNode.class);
        if (ev == null) {
            return null;
        }
        
        MessageWrapper wrapper = (MessageWrapper)ev.getData();
        
        api.removeEvent(ev);
        
        return wrapper;
    }
    
    public LogTimeParser.ParseResult getParameters(int id) {
        // Empty parameters are created and stored on first request, so getNodeData returns them
        // afterwards even with no window open.
        LogTimeParser.ParseResult result = (LogTimeParser.ParseResult)nodeParameters.get(new Integer(id));
        
        if (result == null) {
            result = new LogTimeParser.ParseResult();
            nodeParameters.put(new Integer(id), result);
        }
        
        return result;
    }
    
    public String getNodeData(int id) {
        // An open window's live log and time state takes precedence over the stored parameters.
        InstantMessageWindow window = (InstantMessageWindow)nodeHandlers.get(new Integer(id));
        if (window == null) {
            // No open window, use the stored parameters
            LogTimeParser.ParseResult result = (LogTimeParser.ParseResult)this.nodeParameters.get(new Integer(id));
            if (result != null) {
                return result.toXml();
            } else {
                return null;
            }
        } else {
            // Built fresh from the window and not written back into nodeParameters.
            LogTimeParser.ParseResult result = new LogTimeParser.ParseResult();
            result.log = window.isLogEnabled();
            result.time = window.isTimeEnabled();
            return result.toXml();
        }
    }
    
    public void setNodeData(int id, String data) {
        LogTimeParser parser = new LogTimeParser();
        // When parseXml returns null the existing parameters stay unchanged.
        if (parser.parseXml(data) != null) {
            nodeParameters.put(new Integer(id), parser.result);
        }
    }
    
    public Object writeNodeEvent(int id, NodeEvent evt) {
        // The message wrapper itself is what gets written, and readNodeEvent turns it back into an
        // event.
        return evt.getData();
    }
    
    public void readNodeEvent(int id, Object obj) {
        // Anything other than a MessageWrapper is dropped without an event.
        if (obj instanceof MessageWrapper) {
            NodeEvent ev = new NodeEvent(this, obj, id);
            api.addEvent(ev);
        }
    }
    
    public boolean processPendingEvent(PendingEvent event, long ageInMilliseconds) {
        try {
            // The pending data is a serialized MessageWrapper; its text is sent to the event's UID
            // with the event age and carbon fields, and history off.
            MessageWrapper wrapper = (MessageWrapper)MessageHelper.deserialize((byte[])event.getData());
            
            ((InstantMessageAPI)this.getPeerNodeAPI()).sendMessage(event.getUID(), wrapper.message, false, ageInMilliseconds, wrapper.carbon, wrapper.carbonUID);
        } catch (Throwable e) {        
            e.printStackTrace();
        }
        // Always return true, consume errors within Instant Message plug-in
        return true;
    }
    
    public boolean isDefault() {
        return true;
    }
}
