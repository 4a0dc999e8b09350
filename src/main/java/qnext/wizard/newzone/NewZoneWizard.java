/*
 * Drives a multi-page wizard that builds a zone from one primary service, optional supporting
 * services and a set of tree nodes, or rebuilds an existing zone under the same uid. Pages and
 * service configuration screens read and write wizard state through the protected accessors. The
 * per-service data arrays are indexed by currentIndex: slot 0 belongs to the primary service and
 * slot i+1 to the supporting service at list index i. performNext and performBack walk the
 * supporting services by that index, and createZone lays out the supporting services, adds the
 * primary one in the area they leave, registers the zone and applies it to each chosen node.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.Wizard;
import com.zalrelix.utility.Toolbox;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import qnext.client.dialog.AlertDialog;
import qnext.client.dialog2.InsetContainer;
import qnext.client.events.LocalZoneEvent;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerRegistry;
import qnext.client.server.QNextServer;
import qnext.client.server.ListenerThread;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.Account;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.services.api.ConfigurationAPI;
import qnext.services.util.ConfigurationNode;
import qnext.services.util.ServiceNames;

final public class NewZoneWizard extends Wizard implements CreateWizard
{
	protected QNextServer getApp()
	{
		return app;
	}

	protected Zone getEditZone()
	{
		return editZone;
	}

	protected boolean hasEditZone()
	{
		return editZone != null;
	}
	protected String getZoneName()
	{
		return zoneName;
	}
	protected void setZoneName(String zoneName)
	{
		this.zoneName = zoneName;
	}
	protected PeerService getService()
	{
		return service;
	}
	protected String getZoneUri()
	{
		return new StringBuffer().append("qn://").append(app.getActiveUid()).append("/").append(getZoneName()).toString();
	}
	protected void addService(PeerService service)
	{
		// Duplicates are ignored, so each service holds one list index and therefore one data
		// slot.
		if (!services.contains(service))
			services.add(service);
	}
	protected boolean containsService(PeerService service)
	{
		return services.contains(service);
	}
	protected void removeService(PeerService service)
	{
		if (services.contains(service))
			services.remove(service);
	}
	/**
	 * An out-of-range index yields null instead of throwing.
	 */
	protected PeerService getServiceAt(int i)
	{
		try
		{
			return (PeerService) services.get(i);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	protected int getServiceCount()
	{
		return services.size();
	}
	protected void setService(PeerService service)
	{
		this.service = service;
	}
	protected String getZoneDescription()
	{
		return zoneDescription;
	}
	protected void setZoneDescription(String desc)
	{
		zoneDescription = desc;
	}
	protected void clearNodes()
	{
		nodes.clear();
	}
	protected boolean isModified()
	{
		return modified;
	}
	/**
	 * Marks the wizard modified even when the node was already present; removing a node does not.
	 */
	protected void addNode(ClientTreeNode node)
	{
		if (!nodes.contains(node))
			nodes.add(node);
		modified = true;
	}
	protected boolean containsNode(ClientTreeNode node)
	{
		return nodes.contains(node);
	}
	protected void removeNode(ClientTreeNode node)
	{
		if (nodes.contains(node))
			nodes.remove(node);
	}
	private String emptyIfNull(String in)
	{
		return in != null ? in : "";
	}
	/**
	 * Each supporting service gets local id i+1 and data slot i+1, matching the slot numbering
	 * used by the configuration pages. Its anchor comes from its configuration's anchor insets,
	 * passed through InsetContainer.normalize.
	 */
	private void layoutServices(Zone myzone)
	{
		synchronized (services)
		{
			for (int i = 0; i < services.size(); i++)
			{
				PeerService analyzed = (PeerService) services.get(i);
				PeerClient qpc = (PeerClient) getApp().getHostClients().lookup(ServiceNames.getClientName(analyzed));
				PeerConfiguration qsc = (PeerConfiguration) getApp().getHostConfigurations().lookup(ServiceNames.getConfigurationId(analyzed));
				ServiceConnection newSvc = new ServiceConnection(
					app,
					myzone);
				newSvc.setName(ServiceNames.getServiceName(analyzed));
				newSvc.setClientName(ServiceNames.getClientName(analyzed));
				newSvc.setClientVersion(ServiceNames.getClientVersion(analyzed));
				newSvc.setLocalId(i + 1);
				// The arrays hold MAX_SERVICES slots, so at most 39 supporting services fit beside
				// slot 0.
				newSvc.setData(emptyIfNull(serviceData[i + 1]));
				newSvc.setServerData(emptyIfNull(serviceServerData[i + 1]));
				Insets anchor = ConfigurationNode.getAnchorInsets(qsc);
				Rectangle anchorRect = new Rectangle(anchor.left, anchor.top, anchor.right, anchor.bottom);
				InsetContainer.normalize(anchorRect);
				newSvc.setAnchor(anchorRect);
				newSvc.setService(app.createPeerService(analyzed.getIdentification()));
				myzone.addService(newSvc);
				if (qpc.requiresComponent())
				{
					// shrink the primary service bounds away from the area this component covers most
					int selectDir = 1;
					int distance = 0;
					// The overlap areas on the 0 to 100 grid are compared in this order: top half,
					// bottom half, left half, bottom-left quarter. A later region wins only when
					// strictly larger, so ties keep the earlier one. For anchor (0,60,100,40) the
					// areas are 0, 4000, 2000 and 2000, so the bottom half wins.
					Rectangle topHalf = new Rectangle(0, 0, 100, 50).intersection(anchorRect);
					distance = topHalf.width * topHalf.height;
					Rectangle bottomHalf = new Rectangle(0, 50, 100, 50).intersection(anchorRect);
					int distanceTmp = bottomHalf.width * bottomHalf.height;
					if (distanceTmp > distance)
					{
						selectDir = 3;
						distance = distanceTmp;
					}
					Rectangle leftHalf = new Rectangle(0, 0, 50, 100).intersection(anchorRect);
					distanceTmp = leftHalf.width * leftHalf.height;
					if (distanceTmp > distance)
					{
						selectDir = 0;
						distance = distanceTmp;
					}
					Rectangle bottomLeftHalf = new Rectangle(0, 50, 50, 50).intersection(anchorRect);
					distanceTmp = bottomLeftHalf.width * bottomLeftHalf.height;
					if (distanceTmp > distance)
					{
						selectDir = 2;
						distance = distanceTmp;
					}
					// Case 0 raises bounds.x to the anchor's x, 1 raises bounds.y, 2 caps the
					// width at the anchor's x minus bounds.x, and 3 caps the height at the
					// anchor's y minus bounds.y. In the bottom-half example, height becomes
					// min(100, 60 - 0) = 60. Because bounds is a field, the cuts add up across
					// services.
					switch (selectDir)
					{
						case 0:
							bounds.x = Math.max(bounds.x, anchorRect.x);
							break;
						case 1:
							bounds.y = Math.max(bounds.y, anchorRect.y);
							break;
						case 2:
							bounds.width = Math.min(bounds.width, anchorRect.x - bounds.x);
							break;
						case 3:
							bounds.height = Math.min(bounds.height, anchorRect.y - bounds.y);
							break;
						default:
							break;
					}
				}
			}
		}
	}
	/**
	 * Must run after layoutServices, because it uses the bounds those services shrank. The anchor
	 * is the bounds object itself, normalized in place. The local id follows the supporting ids
	 * 1..n, the data comes from slot 0, and the size comes from the configuration's fixed size.
	 */
	private void addPrimaryService(Zone myzone)
	{
		PeerService analyzed = getService();
		PeerClient qpc = (PeerClient) getApp().getHostClients().lookup(ServiceNames.getClientName(analyzed));
		PeerConfiguration qsc = (PeerConfiguration) getApp().getHostConfigurations().lookup(ServiceNames.getConfigurationId(analyzed));
		ServiceConnection newSvc = new ServiceConnection(
			app,
			myzone);
		newSvc.setName(ServiceNames.getServiceName(analyzed));
		newSvc.setClientName(ServiceNames.getClientName(analyzed));
		newSvc.setClientVersion(ServiceNames.getClientVersion(analyzed));
		newSvc.setLocalId(services.size() + 1);
		newSvc.setData(emptyIfNull(serviceData[0]));
		newSvc.setServerData(emptyIfNull(serviceServerData[0]));
		Rectangle anchorRect = bounds;
		InsetContainer.normalize(anchorRect);
		newSvc.setAnchor(anchorRect);
		Point fixedSize = qsc.getFixedSize();
		newSvc.setWidth(fixedSize.x);
		newSvc.setHeight(fixedSize.y);
		newSvc.setService(app.createPeerService(analyzed.getIdentification()));
		myzone.addService(newSvc);
	}
	protected void createZone()
	{
		setStatus(Toolbox.replaceAll(skin.findStringTableEntry("wizard.newzone.create"), "%1", getZoneUri()));
		Zone myzone = new Zone();
		myzone.setWizard(true);
		myzone.setName(zoneName);
		// When editing, the new zone takes the old uid and the old zone is deleted before the new
		// one is registered.
		if (editZone != null)
		{
			myzone.setUid(editZone.getUid());
			app.qnextClient.getLocalZoneTree().deleteZone(editZone, false);
		}
		else
			myzone.setUid(app.getAccounts().getActiveAccount().getZoneList().allocateId());
		ListenerThread qpt = app.sessionRegistry.lookup(
			app.getConfigStore().getSessionKey());
		// A peer entry is added only when a listener exists for the session key and no peer has
		// this uid yet.
		if (qpt != null)
		{
			PeerRegistry pr = qpt.getPeerTable();
			if (pr.findById(myzone.getUid()) == null)
				pr.addPeer(myzone.getName(), myzone.getUid());
		}
		myzone.getDescription().setText(zoneDescription);
		layoutServices(myzone);
		// The zone gets all its services and is added to the zone list before startServices runs.
		addPrimaryService(myzone);
		app.getAccounts().getActiveAccount().getZoneList().addZone(myzone);
		myzone.startServices();
		app.eventHandler.postEvent(new LocalZoneEvent(myzone, LocalZoneEvent.LOCAL_ZONE_ADDED));
		synchronized (nodes)
		{
			for (int i = 0; i < nodes.size(); i++)
			{
				ClientTreeNode node = (ClientTreeNode) nodes.get(i);
				node.details.setZone(myzone.getUid(), false);
				app.applyNodeToZone(node, myzone, true, false);
			}
		}
		if (app.getAccounts().getActiveAccount().isPublicPeer(myzone))
			app.getAccounts().getActiveAccount().schedulePublicUpdate();
		app.writeConfig();
		setStatus(Toolbox.replaceAll(skin.findStringTableEntry("wizard.newzone.created"), "%1", getZoneUri()));
		super.hide();
	}
	protected void clearPrimaryData()
	{
		serviceData[0] = null;
		serviceServerData[0] = null;
	}
	/**
	 * Keeps slot 0 and clears only the supporting slots; clearPrimaryData clears slot 0 alone.
	 */
	protected void clearServiceData()
	{
		for (int i = 1; i < serviceData.length; i++)
			serviceData[i] = null;
		for (int i = 1; i < serviceServerData.length; i++)
			serviceServerData[i] = null;
	}
	/**
	 * Reads and writes whichever slot currentIndex names, which is how a configuration screen
	 * stores data for its own service.
	 */
	public String getData()
	{
		return emptyIfNull(serviceData[currentIndex]);
	}
	public void setData(String data)
	{
		serviceData[currentIndex] = data;
	}
	public String getServerData()
	{
		return emptyIfNull(serviceServerData[currentIndex]);
	}
	public void setServerData(String data)
	{
		serviceServerData[currentIndex] = data;
	}
	protected void setCurrentIndex(int value)
	{
		currentIndex = value;
	}
	// Steps through the supporting services from newIndex by delta and shows
	// the first configuration page that accepts; false if none did.
	protected boolean navigateServices(int newIndex,
		int delta)
	{
		// The loop stops at either end of the service list. currentIndex is set to the list index
		// plus one before the screen is shown, so the screen's data lands in that service's slot.
		// When no screen accepts, currentIndex is left at the last slot tried.
		for (int outerIndex = newIndex; outerIndex < getServiceCount() && outerIndex >= 0; outerIndex += delta)
		{
			PeerService ps = getServiceAt(outerIndex);
			Object svcInstance = null;
			PeerConfiguration cfg = (PeerConfiguration) getApp().getHostConfigurations().lookup(ps.getConfigurationIdentification());
			if (cfg != null)
				cfg.setAPI(new ConfigurationAPI(getApp()));
			setCurrentIndex(outerIndex + 1);
			// A screen that declines, or a service with no configuration, makes the loop move on
			// to the next service.
			if (cfg != null && cfg.showWizardConfiguration(this, this))
				return true;
		}
		return false;
	}
	public boolean isFirstStep()
	{
		return currentIndex == 0;
	}
	/**
	 * At index 0 Next goes to the support pane. Otherwise currentIndex already names the following
	 * service: at 2, service 1 was showing and service 2 is tried next. The description pane shows
	 * when none accepts.
	 */
	public void performNext()
	{
		// The next page is built with this class's own permissions rather than those of the
		// calling code.
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				switch (NewZoneWizard.this.currentIndex)
				{
					case 0:
						new ZoneSupportPane(NewZoneWizard.this).initialize();
						break;
					default:
						if (!NewZoneWizard.this.navigateServices(NewZoneWizard.this.currentIndex, 1))
							new ZoneDescriptionPane(NewZoneWizard.this).initialize();
						break;
				}
				return null;
			}
		});
	}
	public void performBack()
	{
		switch (currentIndex)
		{
			case 0:
				new ZoneMainPane(this).initialize();
				break;
			default:
				// currentIndex minus 2 is the list index before the one showing. At 3, service 2
				// was showing, so service 1 is tried. At 1 the loop does not run and the support
				// pane is shown.
				if (!navigateServices(currentIndex - 2, -1))
					new ZoneSupportPane(this).initialize();
				break;
		}
	}
	public NewZoneWizard(QNextServer app, Skin skin, JFrame main, Zone editting)
	{
		this(app, skin, main, editting, null);
	}
	public NewZoneWizard(QNextServer qnc, Skin skin, JFrame main, Zone editting, String service)
	{
		// Uses skin sizes with defaults of 552x420 and a minimum of 552x300, and is resizable up
		// to 2048 in each direction.
		super(skin, main, skin.findStringTableEntry("wizard.newzone.title"), new Dimension(skin.findIntegerTableEntry("PS.CREATE_WIZARD.width", 552), skin.findIntegerTableEntry("PS.CREATE_WIZARD.height", 420)));
		getSkinFrame().getSkinContentPane().setSizeable(true,
			skin.findIntegerTableEntry("PS.CREATE_WIZARD.width.min", 552),
			skin.findIntegerTableEntry("PS.CREATE_WIZARD.height.min", 300),
			2048,
			2048);
		SkinDialog w = (SkinDialog) getSkinFrame();
		app = qnc;
		if (editting != null)
		{
			// Editing a zone the wizard did not create needs confirmation. Declining sets
			// initFailed and returns before editZone is set, so show does nothing.
			if (!editting.isWizard())
			{
				if (!confirmOverwrite(editting.getName()))
				{
					initFailed = true;
					return;
				}
			}
		}
		editZone = editting;
		if (editZone != null)
		{
			String newTitle = Toolbox.replaceAll(getSkinFrame().getSkin().findStringTableEntry("wizard.newzone.edit.title"), "%1", editZone.getName());
			getSkinFrame().getSkinContentPane().setTitle(newTitle);
			loadEditZone();
		}
		Dimension t = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog horizontally and places it a third of the spare height down, plus 20
		// pixels.
		w.setLocation((t.width - w.getSize().width) / 2, (t.height - w.getSize().height) / 3 + 20);
		// A named service skips the main pane: its configuration screen opens on slot 0, with the
		// support pane as the fallback. An unknown name falls through to the main pane.
		if (service != null)
		{
			this.service = (PeerService) qnc.getHostServices().lookup(service);
			if (this.service != null)
			{
				PeerConfiguration cfg = (PeerConfiguration) qnc.getHostConfigurations().lookup(getService().getConfigurationIdentification());
				cfg.setAPI(new ConfigurationAPI(qnc));
				setCurrentIndex(0);
				if (!cfg.showWizardConfiguration(this, this))
					new ZoneSupportPane(this).initialize();
				return;
			}
		}
		new ZoneMainPane(this).initialize();
	}
	private boolean confirmOverwrite(String zoneName)
	{
		String buttons[] = new String[2];
		buttons[0] = app.skin.findStringTableEntry("wizard.newzone.confirm.Continue");
		buttons[1] = app.skin.findStringTableEntry("wizard.newzone.confirm.Cancel");
		String alertText = Toolbox.replaceAll(app.skin.findStringTableEntry("wizard.newzone.confirm.message"), "%1", zoneName);
		AlertDialog confirm = new AlertDialog(app,
			app.getMainFrame(),
			alertText,
			app.skin.findStringTableEntry("wizard.newzone.confirm.title"),
			buttons,
			0,
			app.skin.findIntegerTableEntry("PS.NEW_ZONE_CONFIRM.width", 300),
			app.skin.findIntegerTableEntry("PS.NEW_ZONE_CONFIRM.height", 144));
		confirm.show();
		confirm.dispose();
		// True only when the first button, Continue, closed the dialog.
		return confirm.status == 0;
	}
	public void dispose()
	{
		services.clear();
		nodes.clear();
		service = null;
		editZone = null;
		super.dispose();
	}
	public void show()
	{
		if (initFailed)
			return;
		super.show();
	}
	/**
	 * Rebuilds wizard state from the zone being edited.
	 */
	private void loadEditZone()
	{
		zoneName = editZone.getName();
		zoneDescription = editZone.getDescription().getText();
		// The main service becomes the primary service, and its data goes to slot 0.
		ServiceConnection pri = editZone.findMainService(getApp());
		if (pri != null)
		{
			service = (PeerService) app.getHostServices().lookup(pri.getName());
			serviceData[0] = pri.getData();
			serviceServerData[0] = pri.getServerData();
		}
		Object svcs[] = editZone.getServiceArray();
		for (int i = 0; i < svcs.length; i++)
		{
			ServiceConnection sub = (ServiceConnection) svcs[i];
			PeerService inst = (PeerService) getApp().getHostServices().lookup(sub.getName());
			if (inst != null)
			{
				PeerConfiguration qcfg = (PeerConfiguration) getApp().getHostConfigurations().lookup(ServiceNames.getConfigurationId(inst));
				if (qcfg != null)
				{
					// A service is taken as supporting only when its configuration says so and it
					// is not the primary service.
					if (qcfg.isSupportingService() && inst != service)
					{
						addService(inst);
						// The slot comes from the list index, so a service that appears twice
						// reuses one slot and the later data overwrites the earlier.
						int slot = services.indexOf(inst) + 1;
						serviceData[slot] = sub.getData();
						serviceServerData[slot] = sub.getServerData();
					}
				}
			}
		}
		Account acct = getApp().getAccounts().getActiveAccount();
		// A peer found under either of the two fixed ids with this zone's uid selects the
		// anonymous or friends node alone. Otherwise every tree node whose details hold the zone
		// is added.
		if (acct.findPeer(-105, editZone.getUid()) != null)
			addNode(acct.getPeerTree().getAnonymousNode());
		else if (acct.findPeer(-106, editZone.getUid()) != null)
			addNode(acct.getPeerTree().getFriendsNode());
		else
		{
			ArrayList list = acct.getPeerTree().collectNodesUnfiltered(false, false);
			for (int i = 0; i < list.size(); i++)
			{
				ClientTreeNode cln = (ClientTreeNode) list.get(i);
				if (cln.details.hasZone(editZone.getUid()))
					addNode(cln);
			}
		}
		// Set even when no node was added.
		modified = true;
	}
	/**
	 * Sets the length of both data arrays: slot 0 plus up to 39 supporting services.
	 */
	private static final int MAX_SERVICES = 40;
	private static final int STEP_SERVICE = 0;
	private static final int STEP_CONFIG = 1;
	private static final int STEP_NODES = 2;
	private static final int STEP_SUMMARY = 3;
	private QNextServer app;
	private String zoneName = "";
	private String zoneDescription = "";
	private PeerService service = null;
	private List services = Collections.synchronizedList(new java.util.ArrayList());
	private List nodes = Collections.synchronizedList(new ArrayList());
	private boolean modified = false;
	private String serviceData[] = new String[MAX_SERVICES];
	private String serviceServerData[] = new String[MAX_SERVICES];
	private Zone editZone;
	/**
	 * Uses the same 0 to 100 grid as the layout halves, and starts as the full area before
	 * supporting services cut into it.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 100, 100);
	private boolean initFailed = false;
	/**
	 * 0 is the primary service's slot; i+1 is the supporting service at list index i.
	 */
	private int currentIndex = 0;
}
