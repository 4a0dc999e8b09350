package qnext.client.zone;

import com.zalrelix.utility.Toolbox;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.dialog2.InsetContainer;
import qnext.client.dialog2.InstanceContentPane;
import qnext.client.dialog2.ZonePanel;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.server.ThreadManager;
import qnext.client.url.QNURL;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.gui.LoadingZonePanel;
import qnext.gui.ZoneLayout;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.support.ClientNode;
import qnext.services.util.ServiceNames;

/**
 * A zone shown in a window: the services of the zone, each in its panel, placed by their anchors.
 * <p>
 * A friend's zone that the user joins is a tab of the live window: its description is asked of
 * the host, then the client of each service runs in a ZoneClientView, and the connections to the
 * host are managed here. The user's own zone is a tab of the layout window: each service shows
 * its configuration in an InstanceContentPane, which can be selected, moved, hidden, removed and
 * saved back into the zone.
 */
public class ZoneContext extends ThreadManager implements LiveZonePanel, ServerRequest.RequestCallback
{
	// Layout actions, as ZoneLayoutController numbers them
	public static final int ACTION_SAVE = 0;
	public static final int ACTION_REVERT = 1;
	public static final int ACTION_REMOVE = 3;
	public static final int ACTION_FORWARD = 4;
	public static final int ACTION_BACKWARD = 5;
	public static final int ACTION_HIDE = 10;
	public static final int ACTION_SHOW = 11;
	public static final int ACTION_BORDER = 12;
	public static final int ACTION_GRID = 13;
	public static final int ACTION_PROPERTIES = 14;
	public static final int ACTION_NONGUI = 15;

	/** The zone's uid at its host. */
	public int zoneId;
	/** The uid of the contact node whose zone this is. */
	public int selectedNodeId;

	private QNextServer server;
	private int ownerUid;
	private String ownerName;
	private Hashtable parameters = new Hashtable();
	private Zone zone;
	/** True for the layout of one of the user's own zones. */
	private boolean local;
	private ZoneHost host = new ZoneHost(this);
	private LiveExtensionAPI api = null;

	private JPanel zonePanel = new JPanel(new CardLayout());
	private InsetContainer content = new InsetContainer();
	private LoadingZonePanel loading = null;

	private ArrayList views = new ArrayList();
	/** The connections that clients opened besides their own (ThreadController.create). */
	private ArrayList connections = new ArrayList();
	private int readyCount = 0;
	private PeerThread descriptionThread = null;
	private boolean shuttingDown = false;
	private boolean active = false;

	private ArrayList panes = new ArrayList();
	private ArrayList removed = new ArrayList();
	private Hashtable savedAnchors = new Hashtable();
	private boolean modified = false;
	private boolean saveOnClose = false;
	private boolean borderVisible = true;
	private boolean nonVisualShown = true;

	/**
	 * A friend's zone, to be joined.
	 */
	public ZoneContext(QNextServer server, int ownerUid, int zoneId, String zoneName, Hashtable parameters)
	{
		super(null);
		this.server = server;
		this.ownerUid = ownerUid;
		this.selectedNodeId = ownerUid;
		this.zoneId = zoneId;
		if (parameters != null)
			this.parameters.putAll(parameters);
		zone = new Zone();
		zone.setName(zoneName);
		zone.setUid(zoneId);
		ClientTreeNode owner = findOwner();
		ownerName = owner != null ? owner.getName() : Integer.toString(ownerUid);
		content.setLayout(new ZoneLayout());
		content.setOpaque(false);
	}

	/**
	 * The layout of one of the user's own zones.
	 */
	public ZoneContext(QNextServer server, Zone localZone)
	{
		this(server, server.getActiveUid(), localZone.getUid(), localZone.getName(), null);
		zone = localZone;
		local = true;
		zonePanel.add(content, "zone");
		Object[] services = zone.getServiceArray();
		for (int i = 0; i < services.length; i++)
			addPane((ServiceConnection)services[i]);
		remember();
	}

	/** The core: the connections of the zone belong to it through this manager. */
	public QNextServer getServer()
	{
		return server;
	}

	/** Binds a connection to this zone, so that it ends when the zone closes. */
	public void addThread(PeerThread thread)
	{
		thread.setServer(this);
		synchronized (connections)
		{
			connections.add(thread);
		}
	}

	public boolean removeThread(PeerThread thread)
	{
		synchronized (connections)
		{
			connections.remove(thread);
		}
		return super.removeThread(thread);
	}

	public ZoneHost getHost()
	{
		return host;
	}

	public Zone getZone()
	{
		return zone;
	}

	public int getOwnerUid()
	{
		return ownerUid;
	}

	/** The user the zone's clients run for: its host. */
	public int getClientId()
	{
		return ownerUid;
	}

	/** A parameter of the zone's URL, or null. */
	public String getParameter(String key)
	{
		Object value = parameters.get(key);
		return value != null ? value.toString() : null;
	}

	/** The container that the panels of the zone's services are placed in. */
	public JPanel getContentPanel()
	{
		return content;
	}

	private ClientTreeNode findOwner()
	{
		try
		{
			return server.getAccounts().getActiveAccount().getPeerTree().findFirstNode(ownerUid);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ----------------------------------------------------------------------
	// The live window's tab
	// ----------------------------------------------------------------------

	public String getName()
	{
		return zone.getName();
	}

	public String getTitle()
	{
		return zone.getName() + " (" + ownerName + ")";
	}

	public String getIdentification()
	{
		return "QNLIVE.ZONE";
	}

	public String getURL()
	{
		return QNURL.QNEXT_PROTOCOL + "://" + ownerUid + "/" + zone.getName();
	}

	public JPanel getZonePanel()
	{
		return zonePanel;
	}

	public void setAPI(LiveExtensionAPI api)
	{
		this.api = api;
	}

	public void createMenu(JComponent menu)
	{
	}

	/**
	 * The owner was renamed: the tab's title follows, and the live window too when refresh is set.
	 */
	public void setName(String name, boolean refresh)
	{
		ownerName = name;
		int index = server.getZoneSelectionModel().indexOfComponent(zonePanel);
		if (index >= 0)
			server.getZoneSelectionModel().setTitleAt(index, getTitle());
		if (refresh && server.getLiveFrame() != null)
			server.getLiveFrame().refresh(true);
	}

	/** The live window shows this tab: the clients hear that their zone is active. */
	public void update()
	{
		boolean nowActive = isActive();
		if (nowActive != active)
		{
			active = nowActive;
			for (int i = 0; i < views.size(); i++)
			{
				ZoneClientView view = (ZoneClientView)views.get(i);
				if (view.getState() == ZoneClientView.STATE_CONNECTED && view.hasClient())
					view.getClient().zoneActivate(active);
			}
		}
	}

	public boolean isVoiceEnabled()
	{
		return false;
	}

	/** The live window's search field searches a friend's zone. */
	public boolean isSearchEnabled()
	{
		return !local;
	}

	/** A request of the live window (its search text under "search"): the zone's clients apply it. */
	public void sendRequest(Hashtable request)
	{
		parameters.putAll(request);
		for (int i = 0; i < views.size(); i++)
		{
			ZoneClientView view = (ZoneClientView)views.get(i);
			if (view.getState() == ZoneClientView.STATE_CONNECTED && view.hasClient())
				view.getClient().initializeSearchCriteria();
		}
	}

	/** True while the zone's tab is the one shown in its window. */
	public boolean isActive()
	{
		if (local)
		{
			ZonePanel panel = server.getPreferenceManager().findPanel(zone.getUid());
			return panel != null && server.getSecondarySelectionModel().getSelectedComponent() == panel;
		}
		return server.getZoneSelectionModel().getSelectedComponent() == zonePanel;
	}

	public boolean isShuttingDown()
	{
		return shuttingDown;
	}

	// ----------------------------------------------------------------------
	// Joining a friend's zone
	// ----------------------------------------------------------------------

	/**
	 * Shows the loading panel and asks the host for the zone's description over a connection of
	 * its own.
	 */
	public void initialize(boolean isNew, Hashtable settings)
	{
		if (settings != null)
			parameters.putAll(settings);
		if (local)
			return;
		loading = new LoadingZonePanel(server.skin);
		loading.setStatusText(Toolbox.replaceAll(server.skin.findStringTableEntry("status.zone.loading"), "%1", zone.getName()));
		zonePanel.add(loading, "loading");
		zonePanel.add(content, "zone");
		ClientTreeNode owner = findOwner();
		if (!(owner instanceof PeerNodeClient))
		{
			showError(13);
			return;
		}
		ServerRequest request = server.getThreadRegistry().createRequest(3);
		request.setCallback(this);
		server.startPeerConnection((PeerNodeClient)owner, 4, request.getId(), true);
	}

	/** The connection for the description is open: it is asked for with message 26. */
	public void connectCallback(ServerRequest request, boolean status)
	{
		PeerThread thread = request.getThread();
		if (!status || thread == null || shuttingDown)
		{
			if (thread != null)
				thread.markDone();
			if (!shuttingDown)
				showError(10);
			return;
		}
		descriptionThread = thread;
		thread.setParser(new DescriptionReader());
		thread.sendObject(new PeerWrapper(26, Integer.toString(zoneId), thread.channel));
	}

	/**
	 * Reads the host's answer, a zone description in message 27, and ends its connection.
	 */
	private class DescriptionReader implements PeerDataParser
	{
		private PeerThread parent;

		public void initialize()
		{
		}

		public void setParent(PeerThread parent)
		{
			this.parent = parent;
		}

		public String getName()
		{
			return "Zone Description Reader";
		}

		public void sendPing()
		{
			parent.sendObject(new PeerWrapper(2));
		}

		public boolean isParseable(Object data)
		{
			return data instanceof PeerWrapper;
		}

		public boolean parseData(Object data)
		{
			if (!(data instanceof PeerWrapper))
				return false;
			PeerWrapper message = (PeerWrapper)data;
			if (message.getMessageID() == 2)
				return parent.sendObject(new PeerWrapper(3));
			if (message.getMessageID() != 27)
				return true;
			Zone description = new Zone();
			String xml = message.getStringData(parent.channel);
			// A description that fails to parse loads as one with no services.
			if (xml != null && xml.length() > 0 && !new ZoneParser().parseZone(xml, description))
				description = new Zone();
			final Zone loaded = description;
			Toolbox.invokeLater(new Runnable()
			{
				public void run()
				{
					loadZone(loaded);
				}
			});
			return false;
		}

		public void close()
		{
		}
	}

	/**
	 * Builds a view for each service of the described zone and connects them all. A zone with no
	 * services was not shared with this user.
	 */
	private void loadZone(Zone description)
	{
		descriptionThread = null;
		if (shuttingDown)
			return;
		Object[] services = description.getServiceArray();
		if (services.length == 0)
		{
			showError(14);
			return;
		}
		if (description.getName().length() > 0)
			zone.setName(description.getName());
		for (int i = 0; i < services.length; i++)
			zone.addService((ServiceConnection)services[i]);
		loading.setTotalCount(services.length);
		loading.setLoading(true);
		for (int i = 0; i < services.length; i++)
		{
			ServiceConnection service = (ServiceConnection)services[i];
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			content.add(panel, service.getAnchor());
			views.add(new ZoneClientView(host, panel, service));
		}
		new Thread(server.utilityThreads, "Zone connect: " + zone.getName())
		{
			public void run()
			{
				for (int i = 0; i < views.size() && !shuttingDown; i++)
					((ZoneClientView)views.get(i)).connectSelected();
			}
		}.start();
	}

	/**
	 * A view has connected its client, or failed to: the zone is shown once every view has.
	 */
	public void clientReady(ZoneClientView view)
	{
		final boolean done;
		synchronized (this)
		{
			done = ++readyCount >= views.size();
		}
		if (loading != null)
			loading.setLoadedCount(readyCount);
		if (done)
		{
			Toolbox.invokeLater(new Runnable()
			{
				public void run()
				{
					if (loading != null)
						loading.setLoading(false);
					content.revalidate();
					((CardLayout)zonePanel.getLayout()).show(zonePanel, "zone");
				}
			});
		}
	}

	/**
	 * Shows a problem in the loading panel. Codes: 10 no connection to the host, 11 the service's
	 * client is not installed, 12 the client did not start, 13 the owner is not a contact, 14 the
	 * zone is not shared with this user.
	 */
	public void showError(int code)
	{
		System.err.println("Zone " + zone.getName() + " of " + ownerUid + ": error " + code);
		if (loading == null)
			return;
		loading.setErrorCount(loading.getErrorCount() + 1);
		loading.setStatusText(server.skin.findStringTableEntry("status.zone.error." + code));
	}

	// ----------------------------------------------------------------------
	// Both kinds
	// ----------------------------------------------------------------------

	/**
	 * A friend's zone closes its clients and its connections. The layout of an own zone saves
	 * first when asked to, closes the configurations and leaves the layout window.
	 */
	public void close()
	{
		shuttingDown = true;
		if (local)
		{
			if (saveOnClose && modified)
				save();
			for (int i = 0; i < panes.size(); i++)
				((InstanceContentPane)panes.get(i)).close();
			ZonePanel panel = server.getPreferenceManager().findPanel(zone.getUid());
			if (panel != null)
				server.getPreferenceManager().removePanel(panel);
			return;
		}
		if (descriptionThread != null)
			descriptionThread.markDone();
		for (int i = 0; i < views.size(); i++)
			((ZoneClientView)views.get(i)).close();
		Object[] threads;
		synchronized (connections)
		{
			threads = connections.toArray();
		}
		for (int i = 0; i < threads.length; i++)
			((PeerThread)threads[i]).markDone();
	}

	/**
	 * The layout window shows this zone: its service counts go to the skin.
	 */
	public void activate()
	{
		int visible = 0;
		for (int i = 0; i < panes.size(); i++)
			if (((Component)panes.get(i)).isVisible())
				visible++;
		server.skin.performStateAction("ConfigurationServiceCount=" + panes.size());
		server.skin.performStateAction("ConfigurationVisibleServiceCount=" + visible);
	}

	// ----------------------------------------------------------------------
	// The layout of an own zone
	// ----------------------------------------------------------------------

	/** What is selected in the layout. */
	public class Selection
	{
		public int getSelectedCount()
		{
			return getSelectedPanes().size();
		}

		/** The panes that are hidden. */
		public int getHiddenCount()
		{
			int count = 0;
			for (int i = 0; i < panes.size(); i++)
				if (((InstanceContentPane)panes.get(i)).isHidden())
					count++;
			return count;
		}
	}

	public Selection getSelection()
	{
		return new Selection();
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean value)
	{
		modified = value;
		refreshState();
	}

	public void setSaveOnClose(boolean value)
	{
		saveOnClose = value;
	}

	public boolean isBorderVisible()
	{
		return borderVisible;
	}

	/** The one selected pane, or null. */
	public InstanceContentPane getSelectedContent()
	{
		ArrayList selected = getSelectedPanes();
		return selected.size() == 1 ? (InstanceContentPane)selected.get(0) : null;
	}

	private ArrayList getSelectedPanes()
	{
		ArrayList selected = new ArrayList();
		for (int i = 0; i < panes.size(); i++)
			if (((InstanceContentPane)panes.get(i)).isSelected())
				selected.add(panes.get(i));
		return selected;
	}

	private void addPane(ServiceConnection service)
	{
		PeerService peerService = service.getService();
		if (peerService == null)
			peerService = (PeerService)server.getHostServices().lookup(service.getServiceName());
		PeerConfiguration configuration = peerService == null ? null
			: (PeerConfiguration)server.getHostConfigurations().lookup(ServiceNames.getConfigurationId(peerService));
		PeerClient client = (PeerClient)server.getHostClients().lookup(service.getClientName());
		InstanceContentPane pane = new InstanceContentPane(this, service, configuration, client == null || ClientNode.isPlugin(client));
		panes.add(pane);
		content.add(pane, service.getAnchor());
	}

	/** Keeps the anchors as they are now, for revert. */
	private void remember()
	{
		savedAnchors.clear();
		for (int i = 0; i < panes.size(); i++)
		{
			ServiceConnection service = ((InstanceContentPane)panes.get(i)).getConfigurationData();
			savedAnchors.put(service, new Rectangle(service.getAnchor()));
		}
		removed.clear();
	}

	/**
	 * Selects a pane; with add set the pane is added to (or taken out of) the selection,
	 * otherwise it becomes the only one selected.
	 */
	public void select(InstanceContentPane pane, boolean add)
	{
		for (int i = 0; i < panes.size(); i++)
		{
			InstanceContentPane other = (InstanceContentPane)panes.get(i);
			if (other == pane)
				other.setSelected(add ? !other.isSelected() : true);
			else if (!add)
				other.setSelected(false);
		}
		refreshState();
	}

	/**
	 * Moves the selected panes by a distance in percent of the zone, keeping them inside it.
	 */
	public void moveSelection(int dx, int dy)
	{
		ArrayList selected = getSelectedPanes();
		for (int i = 0; i < selected.size(); i++)
		{
			Rectangle anchor = ((InstanceContentPane)selected.get(i)).getConfigurationData().getAnchor();
			anchor.x = Math.max(0, Math.min(100 - anchor.width, anchor.x + dx));
			anchor.y = Math.max(0, Math.min(100 - anchor.height, anchor.y + dy));
		}
		if (selected.size() > 0)
		{
			content.revalidate();
			content.repaint();
			setModified(true);
		}
	}

	/** Runs a layout action on the selection or on the whole zone. */
	public void performAction(int action)
	{
		ArrayList selected = getSelectedPanes();
		switch (action)
		{
			case ACTION_SAVE:
				save();
				break;
			case ACTION_REVERT:
				revert();
				break;
			case ACTION_REMOVE:
				for (int i = 0; i < selected.size(); i++)
				{
					InstanceContentPane pane = (InstanceContentPane)selected.get(i);
					panes.remove(pane);
					content.remove(pane);
					removed.add(pane);
					zone.removeService(pane.getConfigurationData());
				}
				modified |= selected.size() > 0;
				break;
			case ACTION_FORWARD:
			case ACTION_BACKWARD:
				for (int i = 0; i < selected.size(); i++)
					content.setComponentZOrder((Component)selected.get(i), action == ACTION_FORWARD ? 0 : content.getComponentCount() - 1);
				modified |= selected.size() > 0;
				break;
			case ACTION_HIDE:
				for (int i = 0; i < selected.size(); i++)
				{
					((InstanceContentPane)selected.get(i)).setSelected(false);
					((InstanceContentPane)selected.get(i)).setHidden(true);
				}
				break;
			case ACTION_SHOW:
				for (int i = 0; i < panes.size(); i++)
					((InstanceContentPane)panes.get(i)).setHidden(false);
				break;
			case ACTION_BORDER:
				borderVisible = !borderVisible;
				break;
			case ACTION_GRID:
				content.setGridVisible(!content.isGridVisible());
				break;
			case ACTION_PROPERTIES:
				if (selected.size() == 1 && ((InstanceContentPane)selected.get(0)).showProperties(server.getMainFrame()))
					modified = true;
				break;
			case ACTION_NONGUI:
				nonVisualShown = !nonVisualShown;
				for (int i = 0; i < panes.size(); i++)
				{
					InstanceContentPane pane = (InstanceContentPane)panes.get(i);
					if (!pane.isVisual())
						pane.setVisible(nonVisualShown && !pane.isHidden());
				}
				break;
		}
		content.revalidate();
		content.repaint();
		refreshState();
	}

	/**
	 * The configurations save their data into the zone's services, and the zone is written with
	 * the configuration file.
	 */
	private void save()
	{
		for (int i = 0; i < panes.size(); i++)
			((InstanceContentPane)panes.get(i)).save();
		remember();
		server.writeConfig();
		modified = false;
	}

	/** Back to the layout as it was last saved: anchors, removed services and hidden panes. */
	private void revert()
	{
		for (int i = 0; i < removed.size(); i++)
		{
			InstanceContentPane pane = (InstanceContentPane)removed.get(i);
			zone.addService(pane.getConfigurationData());
			panes.add(pane);
			content.add(pane, pane.getConfigurationData().getAnchor());
		}
		for (int i = 0; i < panes.size(); i++)
		{
			InstanceContentPane pane = (InstanceContentPane)panes.get(i);
			Rectangle saved = (Rectangle)savedAnchors.get(pane.getConfigurationData());
			if (saved != null)
				pane.getConfigurationData().getAnchor().setBounds(saved);
			pane.setHidden(false);
		}
		removed.clear();
		modified = false;
	}

	/** The layout window's controls follow the state of the zone it shows. */
	private void refreshState()
	{
		if (local && isActive() && server.getZoneFrame() != null)
			server.getZoneFrame().updateZoneState(this);
		content.repaint();
	}
}
