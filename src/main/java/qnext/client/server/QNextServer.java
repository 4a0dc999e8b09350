package qnext.client.server;

import com.melralix.IBrowserCanvas;
import com.zalrelix.cache.CacheManager;
import com.zalrelix.dependent.NativeLink;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.UserDictionary;
import com.zalrelix.spellchecker.WordDictionary;

import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.JarClassLoader;
import qnext.client.QNextProperties;
import qnext.client.Qnext;
import qnext.client.VersionLoader;
import qnext.client.dialog.LiveContentDialog;
import qnext.client.dialog.ZoneLayoutController;
import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.implement.PeerService;
import qnext.client.internal.PeerDataParser;
import qnext.client.internal.QNextServerLayer;
import qnext.client.live.LiveHTTPWrapper;
import qnext.client.properties.PeerPropertiesDialog;
import qnext.client.properties.ZonePropertiesDialog;
import qnext.client.redirect.Redirect;
import qnext.client.search.SearchEngine;
import qnext.client.server.parser.HTTPData;
import qnext.client.server.parser.PeerData;
import qnext.client.update.VersionList;
import qnext.client.upnp.UpnpManager;
import qnext.client.url.URLResolver;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.IpAddress;
import qnext.client.user.NodeEvent;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;
import qnext.client.user.Zone;
import qnext.client.user.ZoneRegistry;
import qnext.gui.ZoneTabbedPane;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.EmoticonManager;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * The client core. It is created by the application and handed to every subsystem: it owns the
 * accounts and config.xml, the peer listener and the connection tasks, the plug-ins found in the
 * install folder's services folder, and the link to the central server.
 */
public class QNextServer {
    /** Staging and test clients listen from 5335 instead of 5235. */
    private static boolean testMode = false;

    public Skin skin = null;
    /** The skin's string table: the same object as skin, once the skin is loaded. */
    public Skin stringTable = null;
    public QNextServerLayer serverLayer = null;
    public AppBridge nodeListener = null;
    public Qnext qnextClient = null;
    public Qnext client = null;
    public Qnext statusBar = null;
    public Qnext zoneBrowser = null;
    public SkinControlPanel skinControlPanel = null;
    public ServerUrls serverNotifier = null;
    public NativeLink nativeLink = null;
    public NativeLink browserLauncher = null;
    public ThreadGroup utilityThreads = new ThreadGroup("Qnext Utility Threads");
    public ThreadGroup socketThreads = new ThreadGroup("Qnext Socket Threads");
    public VersionList resourceLoader = null;
    public SessionManager sessionRegistry = null;
    public UDPManager connectionMonitor = null;
    public SearchEngine searchEngine = null;
    public PeerEventBus eventHandler = new PeerEventBus();
    public PeerEventBus eventDispatcher = eventHandler;
    public CacheManager cacheManager = null;
    public NetworkHosts networkHosts = new NetworkHosts();
    public ContactsManager contactsManager = new ContactsManager(this);
    public URLResolver urlHandler = null;
    public ProxyTable threadTable = new ProxyTable();
    public SessionTracker sessionTracker = new SessionTracker(this);
    public StatusMonitor statusMonitor = new StatusMonitor(this);
    public PendingManager pendingManager = new PendingManager(this);
    public ChildConnectQueue zoneManager = null;
    public SpellChecker spellChecker = null;
    public UserDictionary userDictionary = null;
    public WordDictionary wordDictionary = null;
    public Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private String installPath;
    private String jarPath;
    private Qnext mainFrame = null;
    private ConfigStore configStore;
    private ZoneRegistry accounts;
    private SessionList threadRegistry = new SessionList();
    private ConnectionTasks connectionTasks;
    private PeerManager peerManager;
    private ConnectionState connectionState = new ConnectionState(this);
    private InstanceDataMonitor resourceStore;
    private SubscriberList subscriberList = new SubscriberList();
    private ZonePanelRegistry zonePanels;
    private LayoutPanelRegistry layoutPanels;
    private ThrottledWriter[] throttles = new ThrottledWriter[4];
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("QNext Server");
    private GenericTreeModel treeModel = new GenericTreeModel(rootNode);
    private ZoneTabbedPane zoneTabs = null;
    private ZoneTabbedPane layoutTabs = null;
    private LiveHTTPWrapper liveHttpWrapper = null;
    private EmoticonManager emoticonManager = null;
    private UpnpManager upnp = null;
    private PeerPropertiesDialog peerDialog = null;
    private ZonePropertiesDialog zoneDialog = null;
    private MaintenanceThread maintenance = null;
    private IPUpdater addressUpdater = null;
    private ArrayList proxyAddresses = new ArrayList();
    private boolean proxyRequired = false;
    private boolean updatesSuspended = false;

    private ServiceManager hostServices = new ServiceManager();
    private ServiceManager hostClients = new ServiceManager();
    private ServiceManager hostConfigurations = new ServiceManager();
    private ServiceManager liveExtensions = new ServiceManager();
    private ServiceManager httpApplications = new ServiceManager();
    private ServiceManager externalNodeMenus = new ServiceManager();
    /** One class loader for each plug-in jar of the services folder. */
    private ArrayList pluginLoaders = new ArrayList();

    public QNextServer(Qnext qnextClient, PublicKey[] publicKeys, String installPath, String jarPath) {
        this.qnextClient = client = statusBar = zoneBrowser = qnextClient;
        this.installPath = installPath.endsWith("/") || installPath.endsWith(File.separator) ? installPath : installPath + "/";
        this.jarPath = jarPath;

        configStore = new ConfigStore(this);
        accounts = new ZoneRegistry(this);
        resourceStore = new InstanceDataMonitor(this);
        sessionRegistry = new SessionManager(this);
        connectionMonitor = new UDPManager(this);
        serverNotifier = new ServerUrls(this);
        nodeListener = new AppBridge(this);
        urlHandler = new URLResolver(this);
        zoneManager = new ChildConnectQueue(this);
        connectionTasks = new ConnectionTasks(this);
        peerManager = new PeerManager(this);
        zonePanels = new ZonePanelRegistry(this);
        layoutPanels = new LayoutPanelRegistry(this);
        for (int i = 1; i < throttles.length; i++) throttles[i] = new ThrottledWriter(socketThreads, "Throttle " + i);
        try {
            nativeLink = browserLauncher = new NativeLink(utilityThreads, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        zoneTabs = new ZoneTabbedPane();
        layoutTabs = new ZoneTabbedPane();
        cacheManager = new CacheManager(new File(this.installPath + "cache"));
        userDictionary = new UserDictionary(this.installPath + "dictionaries/user.dic");
        emoticonManager = new EmoticonManager();
        serverLayer = createServerLayer(QNextProperties.getProperty(CENTRAL_SERVER_SETTING, System.getProperty(CENTRAL_SERVER_SETTING, "")));
        loadPlugins();
        resourceLoader = new VersionList(this, this.installPath);
        liveHttpWrapper = (LiveHTTPWrapper) installLiveExtension(new LiveHTTPWrapper());
    }

    /** The setting (qnext.properties, or a system property) that holds the central server's URL. */
    public static final String CENTRAL_SERVER_SETTING = "server";

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    // ----------------------------------------------------------------------
    // Install folder, frames and debug
    // ----------------------------------------------------------------------

    public String getInstallPath() {
        return installPath;
    }

    public String getJarPath() {
        return jarPath;
    }

    public String getJarName() {
        return new File(jarPath).getName();
    }

    public void setMainFrame(Qnext frame) {
        mainFrame = frame;
    }

    public Qnext getMainFrame() {
        return mainFrame;
    }

    /** The live and the zone windows are panes of the main window. */
    public Qnext getParentFrame() {
        return mainFrame;
    }

    public Qnext getOwnerFrame() {
        return mainFrame;
    }

    /**
     * Debug output is chosen by the "debug" setting of qnext.properties: tokens such as
     * "connect,config,proxy" (or "all").
     */
    public boolean isDebugToken(String token) {
        String tokens = "," + QNextProperties.getProperty("debug", "").replace(' ', ',') + ",";
        return tokens.indexOf("," + token + ",") >= 0 || tokens.indexOf(",all,") >= 0;
    }

    public boolean isDebug(String token) {
        return isDebugToken(token);
    }

    public boolean isDebugEnabled(String token) {
        return isDebugToken(token);
    }

    public void logMemory() {
        if (isDebugToken("memory")) {
            Runtime rt = Runtime.getRuntime();
            System.out.println("Memory: " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "K used of " + rt.totalMemory() / 1024 + "K");
        }
    }

    public void setSplashMessage(String text) {
        qnextClient.setSplashMessage(text);
    }

    public void closeSplash() {
        qnextClient.closeSplash();
    }

    // ----------------------------------------------------------------------
    // Accounts, settings and config.xml
    // ----------------------------------------------------------------------

    public ZoneRegistry getAccounts() {
        return accounts;
    }

    public ZoneRegistry getAccountManager() {
        return accounts;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public ConfigStore getConfirmSettings() {
        return configStore;
    }

    public ConfigStore getLoginSettings() {
        return configStore;
    }

    public ZoneRegistry getSettings() {
        return accounts;
    }

    /** A new account asks the central server whether it needs a proxy, as a log on does. */
    public boolean getClientInfo() {
        return isProxyRequired();
    }

    public String getDefaultSkin() {
        return configStore.getSkin();
    }

    public void setDefaultSkin(String name) {
        configStore.setSkin(name);
    }

    public String getOriginalSkin() {
        return configStore.getOriginalSkin();
    }

    public void setOriginalSkin(String name) {
        configStore.setOriginalSkin(name);
    }

    /** A frame of the skin named by the "skinpreview" setting of qnext.properties is shown alone. */
    public String getSkinName() {
        return QNextProperties.getProperty("skinpreview", "");
    }

    public String getLocalNetmask() {
        return configStore.getNetmask();
    }

    public void setLocalNetmask(String mask) {
        configStore.setNetmask(mask);
    }

    /** The folder that holds the active account's own files (instance data, avatars). */
    public String getAccountDirectory() {
        return getAccountDirectoryFor(accounts.getActiveAccount());
    }

    public String getAccountDirectoryFor(Account account) {
        String path = installPath + "accounts/" + account.getUid() + "/";
        new File(path).mkdirs();
        return path;
    }

    public void accountsChanged() {
        writeConfig();
    }

    /**
     * Writes config.xml in the install folder: the settings and every account, as ConfigLoader
     * reads them back. The previous file is kept as config.xml.bak.
     */
    public synchronized void writeConfig() {
        File file = new File(installPath + "config.xml");
        File temp = new File(installPath + "config.xml.tmp");
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
            writeLine(writer, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writeLine(writer, 0, "<qnext>");
            configStore.writeXml(this, writer, 1);
            writeLine(writer, 1, "<accounts>");
            // Account 0 is the placeholder of the registry, not a user's account.
            for (int i = 1; i < accounts.getZoneCount(); i++) {
                accounts.getZone(i).writeAccount(this, writer, 2);
            }
            writeLine(writer, 1, "</accounts>");
            writeLine(writer, 0, "</qnext>");
            writer.close();
            writer = null;
            File backup = new File(installPath + "config.xml.bak");
            if (file.exists()) {
                backup.delete();
                file.renameTo(backup);
            }
            if (!temp.renameTo(file)) throw new IOException("Unable to replace " + file);
            if (isDebugToken("config")) System.out.println("Configuration written to " + file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
            }
        }
    }

    /** Writes one line of config.xml, indented by tabs. */
    public void writeLine(OutputStreamWriter writer, int tabs, String line) throws IOException {
        for (int i = 0; i < tabs; i++) writer.write('\t');
        writer.write(line);
        writer.write("\n");
    }

    public String getDictionaryName() {
        return configStore.getDictionary();
    }

    /** Loads a word list from the install folder's dictionaries folder; spelling follows it. */
    public void loadDictionary(String name) {
        try {
            wordDictionary = new WordDictionary(installPath + "dictionaries/" + name, null);
            spellChecker = new SpellChecker(wordDictionary);
            configStore.setDictionary(name);
        } catch (Exception e) {
            if (isDebugToken("config")) e.printStackTrace();
        }
    }

    public EmoticonManager getEmoticonManager() {
        return emoticonManager;
    }

    /** The values that services keep for the account between sessions. */
    public InstanceDataMonitor getResourceStore() {
        return resourceStore;
    }

    public ThrottledWriter getThrottle(int priority) {
        return throttles[Math.max(1, Math.min(3, priority))];
    }

    public VersionLoader getPeerClient() {
        return new VersionLoader(this);
    }

    /** The layer that talks to the central server at the given URL. */
    public QNextServerLayer createServerLayer(String url) {
        try {
            QNextServerLayer layer = new Redirect();
            layer.setServer(url);
            return layer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ----------------------------------------------------------------------
    // Start, network and shut down
    // ----------------------------------------------------------------------

    /**
     * Starts the listener on the configured port, the UDP listener (through UPnP, which maps the
     * router's ports when there is one), the proxy test and the background threads. The local
     * account's zones are registered with the listener, its instance data are read, and the
     * contact menus and HTTP applications start (the skin and the main window are up by now).
     */
    public boolean initializeServer() {
        int port = configStore.getPort();
        connectionState.beginWork(1);
        try {
            if (sessionRegistry.findSession(port) == null && !sessionRegistry.addSession(port)) {
                System.err.println("Unable to listen on port " + port);
                return false;
            }
            ListenerThread listener = sessionRegistry.findSession(port);
            listener.refreshPeers();
            peerManager.joinPendingChannels();
            resourceStore.startWaiter();
            for (int i = 0; i < externalNodeMenus.size(); i++) {
                try {
                    ((PeerNodeMenu) externalNodeMenus.get(i)).initialize();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            for (int i = 0; i < httpApplications.size(); i++) {
                HTTPApplication application = (HTTPApplication) httpApplications.get(i);
                application.initialize(accounts.getActiveAccount().getHttpConfig(application.getIdentification()));
            }
            listener.setPaused(false);
            synchronized (listener) {
                listener.notifyAll();
            }
            // the account's own zones, as config.xml keeps them, are hosted again
            accounts.getActiveAccount().refreshZones();
            upnp = new UpnpManager(this);
            upnp.registerListener();
            upnp.waitForRoot(UpnpManager.STATE_PORTS_READY);
            new ProxyUdpListener(this);
            ProxyTestThread proxyTest = new ProxyTestThread(this);
            proxyTest.start();
            proxyRequired = !proxyTest.awaitResult();
            maintenance = new MaintenanceThread(this);
            maintenance.start();
            addressUpdater = new IPUpdater(this);
            addressUpdater.start();
            return true;
        } finally {
            connectionState.endWork();
            updateConnectionStatus();
        }
    }

    /** True while a listener runs on the given port. */
    public boolean isSessionReady(int port) {
        return port != 0 && sessionRegistry.findSession(port) != null;
    }

    public boolean hasDefaultSession() {
        return isSessionReady(configStore.getPort());
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void updateConnectionStatus() {
        if (statusBar != null && accounts.hasActiveAccount()) statusBar.updateStatus();
    }

    public ConnectionTasks getConnectionTasks() {
        return connectionTasks;
    }

    public PeerManager getPeerManager() {
        return peerManager;
    }

    public SessionList getThreadRegistry() {
        return threadRegistry;
    }

    public SubscriberList getSubscriberList() {
        return subscriberList;
    }

    public GenericTreeModel getTreeModel() {
        return treeModel;
    }

    public DefaultMutableTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Takes the values of the log on reply for the keys the log on asked for, "Account.Friends"
     * then "Account.Bans": the uids (separated by ';') that the server keeps for the account.
     * Friends missing from the contact list are added to it, bans to the ban list.
     */
    public void applyServerLists(ArrayList members) {
        Account active = accounts.getActiveAccount();
        for (int i = 0; members != null && i < members.size() && i < 2; i++) {
            if (!(members.get(i) instanceof String)) continue;
            java.util.StringTokenizer uids = new java.util.StringTokenizer((String) members.get(i), ";");
            while (uids.hasMoreTokens()) {
                int uid = Integer.parseInt(uids.nextToken().trim());
                PeerTreeModel tree = active.getPeerTree();
                if (i == 0 && tree.findFirstNode(uid) == null) {
                    tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, Integer.toString(uid), uid, 22));
                } else if (i == 1 && active.getBanList().getBan(uid) == null) {
                    active.getBannedList().addPeer(Integer.toString(uid), uid);
                }
            }
        }
    }

    /**
     * Dials every contact of the active account: each one's address comes from the central
     * server, and a contact is online while a main pipe to it is open.
     */
    public void startAllConnections(boolean force) {
        connectionTasks.connectAll(force);
    }

    /** Dials the contact with the given uid again, for example after its pipe closed. */
    public void connectPeer(int uid, boolean force) {
        ClientTreeNode node = accounts.getActiveAccount().getPeerTree().findFirstNode(uid);
        // A node whose address was scrubbed (its dial was refused before it identified, as by a
        // peer that banned this user) waits for the next dial that asks for its address.
        if (node instanceof PeerNodeClient && node.isEnabled() && ((PeerNodeClient) node).isAddressSet()) {
            connectionTasks.queue((PeerNodeClient) node, force);
        }
    }

    /**
     * Opens a connection to the node's address for the given request: the request is resolved
     * once the new connection has identified itself. With refresh set, the address is asked of
     * the central server first.
     */
    public void startPeerConnection(PeerNodeClient node, int attempts, int requestId, boolean refresh) {
        connectionTasks.dial(node, attempts, requestId, refresh);
    }

    public void startPeerTask(PeerNodeClient node, int attempts, int requestId) {
        connectionTasks.dial(node, attempts, requestId, false);
    }

    /**
     * Connects a socket to one of the node's addresses ("ip-port", several joined by ':') and
     * hands it to the listener as an initiating connection. Returns false when no address could
     * be reached.
     */
    public boolean openConnection(PeerNodeClient node, int requestId) {
        ListenerThread listener = sessionRegistry.findSession(configStore.getPort());
        if (listener == null) return false;
        String[] addresses = node.getAddresses(true);
        for (int i = 0; i < addresses.length; i++) {
            IpAddress address = new IpAddress(addresses[i]);
            if (address.getHost() == null || address.getPort() <= 0) continue;
            try {
                Socket socket = new Socket();
                socket.connect(new java.net.InetSocketAddress(address.getHost(), address.getPort()), 10000);
                if (isDebugToken("connect")) System.out.println("Connected to " + node.getType() + " at " + address);
                return listener.deliverSocket(0, socket, true, node.getType(), false, requestId);
            } catch (IOException e) {
                if (isDebugToken("connect")) System.out.println("Unable to connect to " + node.getType() + " at " + address);
            }
        }
        return false;
    }

    public PeerDataParser createDataParser(PeerThread thread, String header) {
        if (header.equals("QN-I:UTF-16") || header.equals("QN-R:UTF-16")) return new PeerData();
        // a web request, or the child connection a web application's page opens back to it
        if (header.startsWith("GET ") || header.startsWith("POST ") || header.startsWith("QNHTTPAPPL:")) return new HTTPData();
        return null;
    }

    /** 1: the address is this machine's or on its local network; 2: it is outside; 0: unknown. */
    public int classifyAddress(String address) {
        try {
            InetAddress remote = InetAddress.getByName(address);
            if (remote.isLoopbackAddress() || remote.isSiteLocalAddress() || remote.isLinkLocalAddress()) return 1;
            int[] local = networkHosts.ipStringToInts(networkHosts.localHost().getHostAddress());
            int[] other = networkHosts.ipStringToInts(remote.getHostAddress());
            int[] mask = networkHosts.ipStringToInts(getLocalNetmask());
            for (int i = 0; i < 4; i++) {
                if ((local[i] & mask[i]) != (other[i] & mask[i])) return 2;
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The best class among the node's addresses. */
    public int classifyPeer(PeerNodeClient node) {
        String[] addresses = node.getAddresses(true);
        int result = 0;
        for (int i = 0; i < addresses.length; i++) {
            IpAddress address = new IpAddress(addresses[i]);
            if (address.getHost() == null) continue;
            int kind = classifyAddress(address.getHost());
            if (kind == 1) return 1;
            if (kind != 0) result = kind;
        }
        return result;
    }

    /** The throttle a connection uses: 1 local, 2 outside, 3 proxied. */
    public int getPeerLocation(PeerThread thread, PeerNodeClient node) {
        if (thread.isProxy() || thread.getProxyThread() != null) return 3;
        return classifyAddress(thread.getRemoteAddress()) == 1 ? 1 : 2;
    }

    public boolean isProxyRequired() {
        return proxyRequired || ProxySettings.getInstance().isEnabled();
    }

    /** Tells the central server whether this client needs a proxy, after log on. */
    public void onProxyRequiredChanged() {
        Account active = accounts.getActiveAccount();
        if (active == null || active.getUid() == 0) return;
        serverLayer.proxyRequired(active.getUid(), active.getZoneSelection(), active.getPeerSelection());
    }

    public synchronized void addProxy(String address) {
        if (!proxyAddresses.contains(address)) proxyAddresses.add(address);
        sendProxies();
    }

    public synchronized void removeProxy(String address) {
        if (proxyAddresses.remove(address)) sendProxies();
    }

    private void sendProxies() {
        Account active = accounts.getActiveAccount();
        if (active != null && active.getUid() != 0) {
            serverLayer.proxySet(active.getUid(), active.getZoneSelection(), active.getPeerSelection(), new ArrayList(proxyAddresses));
        }
    }

    /** The addresses through which this client can be reached, for its proxies. */
    public synchronized String getProxyString() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < proxyAddresses.size(); i++) {
            result.append(i > 0 ? ":" : "").append(proxyAddresses.get(i));
        }
        return result.toString();
    }

    public int getActiveUid() {
        Account active = accounts.getActiveAccount();
        return active == null ? 0 : active.getUid();
    }

    /** The node that stands for the local user in the contact list. */
    public PeerNodeClient getHostNode() {
        ClientTreeNode node = accounts.getActiveAccount().getPeerTree().findFirstNode(getActiveUid());
        return node instanceof PeerNodeClient ? (PeerNodeClient) node : null;
    }

    /** Closes every connection of the node's uid. */
    public void stopThreadsOfType(int uid) {
        ArrayList nodes = accounts.getActiveAccount().getPeerTree().getNodesOfType(uid);
        for (int i = 0; i < nodes.size(); i++) {
            ((ClientTreeNode) nodes.get(i)).presence.updateThreads(false, true);
        }
    }

    /** A uid with no enabled node left loses its local proxy entry. */
    public void removeType(int uid) {
        peerManager.markRemote(uid);
    }

    public void setNodeConnected(ClientTreeNode node, boolean connected) {
        peerManager.refreshType(node.getType());
        // The plug-ins hear whether the uid is still connected through any of its nodes.
        boolean online = false;
        ArrayList nodes = accounts.getActiveAccount().getPeerTree().getNodesOfType(node.getType());
        for (int i = 0; i < nodes.size(); i++) online |= ((ClientTreeNode) nodes.get(i)).isPresent();
        for (int i = 0; i < externalNodeMenus.size(); i++) {
            ((PeerNodeMenu) externalNodeMenus.get(i)).nodeUpdate(node.getType(), online);
        }
        if (connected) {
            node.getTreeModel().nodeChanged(node.getTreeNode());
        }
        updateConnectionStatus();
    }

    public void notifyNodeAdded(int uid) {
        for (int i = 0; i < externalNodeMenus.size(); i++) ((PeerNodeMenu) externalNodeMenus.get(i)).nodeAdd(uid);
    }

    public void notifyNodeRemoved(int uid) {
        for (int i = 0; i < externalNodeMenus.size(); i++) ((PeerNodeMenu) externalNodeMenus.get(i)).nodeRemove(uid);
    }

    public void notifyNodeChanged(ClientTreeNode node) {
        if (!updatesSuspended) node.getTreeModel().nodeChanged(node.getTreeNode());
        for (int i = 0; i < externalNodeMenus.size(); i++) ((PeerNodeMenu) externalNodeMenus.get(i)).nodeChanged(node.getType());
    }

    public void notifyNodeChanged(SubscriberNode node) {
        notifyNodeChanged((ClientTreeNode) node);
    }

    /** Hands a contact's event to the menu that raised it, which removes it once handled. */
    public void notifyNodeEvent(ClientTreeNode node, NodeEvent event) {
        event.getHandler().eventActivated(node.getType(), event);
        notifyNodeChanged(node);
    }

    public void updateContact(ClientTreeNode node) {
        notifyNodeChanged(node);
    }

    public void refreshContact(ClientTreeNode node) {
        startNodeRefresh(node);
    }

    /** Selects the contact with that uid in the contact list. */
    public void selectNode(int uid) {
        ClientTreeNode node = accounts.getActiveAccount().getPeerTree().findFirstNode(uid);
        if (node != null && qnextClient != null) {
            qnextClient.getUserTree().setSelectionPath(new javax.swing.tree.TreePath(node.getTreeNode().getPath()));
        }
    }

    public void suspendUpdates() {
        updatesSuspended = true;
    }

    public void resumeUpdates() {
        updatesSuspended = false;
        PeerTreeModel tree = accounts.getActiveAccount().getPeerTree();
        tree.getTreeModel().resortNode(tree.getRootNode().getTreeNode());
    }

    /** Refreshes a contact: its address and its connection. */
    public void startNodeRefresh(ClientTreeNode node) {
        if (node instanceof PeerNodeClient && node.isEnabled()) {
            ((PeerNodeClient) node).setAddress("0.0.0.0-0");
            connectionTasks.queue((PeerNodeClient) node, true);
        }
    }

    /**
     * Makes a change of the zone (its sharing, which the caller has set on the nodes, its name or
     * description) known: the zone list shows it, and every contact in the node's part of the
     * tree with an open main pipe hears its list of zones again where that list changed.
     */
    public void applyNodeToZone(ClientTreeNode node, Zone zone, boolean share, boolean recursive) {
        accounts.getActiveAccount().getZoneList().getTreeModel().nodeChanged(zone.getTreeNode());
        PeerThread pipe = node.presence.getMainPipe();
        if (pipe != null && pipe.getParser() instanceof PeerData) ((PeerData) pipe.getParser()).sendUserList(28, true);
        for (int i = 0; i < node.getChildCount(); i++) applyNodeToZone(node.getChild(i), zone, share, recursive);
    }

    public void shutdown() {
        if (accounts.hasActiveAccount()) accounts.getActiveAccount().resetZones();
        if (addressUpdater != null) addressUpdater.stopRunning();
        if (maintenance != null) maintenance.stopMaintenance();
        connectionTasks.shutdown();
        sessionRegistry.stopAll();
        if (upnp != null) upnp.releaseAll();
        for (int i = 0; i < externalNodeMenus.size(); i++) {
            try {
                ((PeerNodeMenu) externalNodeMenus.get(i)).close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** Closes the program: the application writes its state and exits, or restarts. */
    public void stopQnext(boolean restart) {
        qnextClient.stop(restart);
    }

    // ----------------------------------------------------------------------
    // Windows and panes of the main window
    // ----------------------------------------------------------------------

    public LiveContentDialog getLiveFrame() {
        return qnextClient.getLiveFrame();
    }

    public ZoneLayoutController getZoneFrame() {
        return qnextClient.getZoneFrame();
    }

    public LiveHTTPWrapper getLiveHttpWrapper() {
        return liveHttpWrapper;
    }

    public ZoneTabbedPane getZoneSelectionModel() {
        return zoneTabs;
    }

    public ZoneTabbedPane getZoneTabbedPane() {
        return zoneTabs;
    }

    public ZoneTabbedPane getTabbedPane() {
        return zoneTabs;
    }

    public ZoneTabbedPane getSecondarySelectionModel() {
        return layoutTabs;
    }

    public ZonePanelRegistry getZoneChangeListener() {
        return zonePanels;
    }

    public LayoutPanelRegistry getPreferenceManager() {
        return layoutPanels;
    }

    public qnext.gui.contacts.ContactTree getContactListView() {
        return qnextClient.getUserTree();
    }

    /** Skins rebuild the panes that hold zones when a zone inset opens or closes. */
    public void resetSkin() {
        zoneTabs.revalidate();
        zoneTabs.repaint();
    }

    public void showContactsDialog() {
        qnextClient.toggleCollapse();
    }

    public void showClientProperties(PeerNodeClient node, UserEntry entry) {
        getZoneDialog().open(node, entry, true);
    }

    /** A local zone's properties are edited in the zone wizard. */
    public void showLayoutProperties(Zone zone, boolean confirm) {
        new NewZoneWizard(this, skin, getMainFrame(), zone).show();
    }

    /** Shows a zone's properties as its host sent them; a null zone reports that none came. */
    public void showZoneProperties(int ownerUid, int zoneUid, Zone zone) {
        getZoneDialog().onLoadComplete(ownerUid, zoneUid, zone);
    }

    /** Shows the properties of the contact with that uid. */
    public void showNodeProperties(int uid, String name) {
        synchronized (this) {
            if (peerDialog == null) peerDialog = new PeerPropertiesDialog(this);
        }
        peerDialog.showPeer(uid, name);
    }

    /** A renamed contact's properties, if they are shown, follow the new name. */
    public void closeNodeProperties(int uid, String name) {
        synchronized (this) {
            if (peerDialog == null) peerDialog = new PeerPropertiesDialog(this);
        }
        peerDialog.refreshIfChanged(uid, name);
    }

    private synchronized ZonePropertiesDialog getZoneDialog() {
        if (zoneDialog == null) zoneDialog = new ZonePropertiesDialog(this);
        return zoneDialog;
    }

    /** A canvas for embedded web pages, from the browser engine of this platform. */
    public IBrowserCanvas createBrowserCanvas() {
        if (com.melralix.BrowserFactory.getPlatform() == com.melralix.BrowserFactory.PLATFORM_WINDOWS) {
            return com.melralix.BrowserFactory.spawnInternetExplorer();
        }
        return com.melralix.BrowserFactory.spawnMozilla();
    }

    // ----------------------------------------------------------------------
    // Plug-ins
    // ----------------------------------------------------------------------

    public ServiceManager getHostServices() {
        return hostServices;
    }

    public ServiceManager getHostClients() {
        return hostClients;
    }

    public ServiceManager getHostConfigurations() {
        return hostConfigurations;
    }

    public ServiceManager getLiveExtensions() {
        return liveExtensions;
    }

    public ServiceManager getHttpApplications() {
        return httpApplications;
    }

    public ServiceManager getExternalNodeMenus() {
        return externalNodeMenus;
    }

    public PeerNodeMenu findNodeMenuByName(String name) {
        for (int i = 0; i < externalNodeMenus.size(); i++) {
            PeerNodeMenu menu = (PeerNodeMenu) externalNodeMenus.get(i);
            if (menu.getName().equals(name)) return menu;
        }
        return null;
    }

    /** A new server half of the service with that identification, for a zone. */
    public PeerService createPeerService(String identification) {
        return (PeerService) createInstance(hostServices.lookup(identification));
    }

    /** A new client half of the service with that identification, for a joined zone. */
    public PeerClient createPeerClient(String identification) {
        return (PeerClient) createInstance(hostClients.lookup(identification));
    }

    public LiveZonePanel createLiveZonePanel(String identification) {
        LiveZonePanel panel = (LiveZonePanel) createInstance(liveExtensions.lookup(identification));
        if (panel != null) panel.setAPI(createLiveExtensionAPI());
        return panel;
    }

    private Object createInstance(Object prototype) {
        if (prototype == null) return null;
        try {
            return prototype.getClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private LiveExtensionAPI createLiveExtensionAPI() {
        LiveExtensionAPI api = new LiveExtensionAPI(new SkinAPI(this));
        api.setServer(this);
        return api;
    }

    /**
     * Finds a class that a plug-in's jar does not hold: in the other plug-in jars, else in the
     * application's own classes.
     */
    public Class findServiceClass(String className) {
        for (int i = 0; i < pluginLoaders.size(); i++) {
            try {
                return ((JarClassLoader) pluginLoaders.get(i)).loadExternalClass(className, false);
            } catch (Throwable e) {
            }
        }
        try {
            return Class.forName(className, false, QNextServer.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Loads every jar of the install folder's services folder through its own JarClassLoader and
     * creates each plug-in class it holds: services, clients and configurations of zones,
     * contact menus, HTTP applications and live extensions. The jars' signatures are not
     * checked: the certificates that would check them are not available.
     */
    private void loadPlugins() {
        File[] jars = new File(installPath + "services").listFiles();
        if (jars == null) return;
        java.util.Arrays.sort(jars);
        // every jar's loader is known before any class is made, so that a class one jar takes
        // from another (findServiceClass) comes from that jar whatever their order
        ArrayList pluginJars = new ArrayList();
        for (int i = 0; i < jars.length; i++) {
            if (!jars[i].getName().endsWith(".jar") || jars[i].getName().equals("commondialogs.jar")) continue;
            try {
                pluginLoaders.add(new JarClassLoader(this, jars[i].getPath()));
                pluginJars.add(jars[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < pluginJars.size(); i++) {
            try {
                JarClassLoader loader = (JarClassLoader) pluginLoaders.get(pluginLoaders.size() - pluginJars.size() + i);
                JarFile jar = new JarFile((File) pluginJars.get(i), false);
                try {
                    for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
                        String name = ((JarEntry) entries.nextElement()).getName();
                        if (name.endsWith(".class") && name.indexOf('$') < 0) {
                            installPlugin(loader, name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } finally {
                    jar.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void installPlugin(JarClassLoader loader, String className) {
        Object plugin;
        try {
            Class type = loader.loadClass(className);
            if (type.isInterface() || !Modifier.isPublic(type.getModifiers()) || Modifier.isAbstract(type.getModifiers())) return;
            if (!(PeerService.class.isAssignableFrom(type) || PeerClient.class.isAssignableFrom(type)
                    || PeerConfiguration.class.isAssignableFrom(type) || PeerNodeMenu.class.isAssignableFrom(type)
                    || HTTPApplication.class.isAssignableFrom(type) || LiveZonePanel.class.isAssignableFrom(type))) return;
            plugin = type.getConstructor().newInstance();
        } catch (Throwable e) {
            if (isDebugToken("services")) System.out.println("Not a plug-in: " + className + " (" + e + ")");
            return;
        }
        if (isDebugToken("services")) System.out.println("Plug-in " + className);
        if (plugin instanceof PeerService) hostServices.add(plugin);
        if (plugin instanceof PeerClient) hostClients.add(plugin);
        if (plugin instanceof PeerConfiguration) hostConfigurations.add(plugin);
        if (plugin instanceof HTTPApplication) {
            // the application builds its menu and starts before any request brings it an API
            HTTPAPI api = new HTTPAPI(null, new SkinAPI(this));
            api.setServer(this);
            ((HTTPApplication) plugin).setAPI(api);
            httpApplications.add(plugin);
        }
        if (plugin instanceof LiveZonePanel) installLiveExtension((LiveZonePanel) plugin);
        if (plugin instanceof PeerNodeMenu) {
            PeerNodeMenu menu = (PeerNodeMenu) plugin;
            menu.setAPI(new PeerMenuAPI(this));
            externalNodeMenus.add(menu);
        }
    }

    private LiveZonePanel installLiveExtension(LiveZonePanel extension) {
        extension.setAPI(createLiveExtensionAPI());
        liveExtensions.add(extension);
        return extension;
    }
}
