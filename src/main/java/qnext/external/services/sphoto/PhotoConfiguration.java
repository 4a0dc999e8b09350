/*
 * Drives the photo sharer's configuration UI, both in a new-zone wizard and as a properties
 * window. initializeEnvironment creates a SharerBuildGraph once, and its environment collects the
 * skin, panel, configuration and send node set. initializeCache adds a SendNodeSet and, when a
 * cache group is found, an AlbumStore. initConfiguration and updateStore move the
 * SharerConfiguration and its DrmSettings between dataHolder and that environment. onSave
 * reconciles the stored and original configurations into the album store. destroy runs once per
 * destroyState cycle on the event dispatch thread and releases the graph, the cache group and the
 * image codecs.
 */
package qnext.external.services.sphoto;

import com.zalrelix.skin.Wizard;

import java.io.PrintStream;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.base.AbstractConfiguration;
import qnext.external.services.common.cache.CacheGroup;
import qnext.external.services.common.cache.CacheManager;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.gui.panels.tree.PanelTreeNode;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.ServiceDebug;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.sphoto.common.NativeLibraryLoader;
import qnext.external.services.sphoto.common.PhotoConstants;
import qnext.external.services.sphoto.common.tree.ImageTreeRoot;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.album.ItemGroups;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.common.tiles.TileRegistry;
import qnext.external.services.sphoto.sharer.data.SharerBuildGraph;
import qnext.external.services.sphoto.sharer.data.SharerConfiguration;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmController;
import qnext.external.services.sphoto.sharer.store.AlbumStore;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration of the Photo Sharer service.
 */
public class PhotoConfiguration extends AbstractConfiguration implements ConfigurableService
{
	/**
	 * Null if getInstance threw; set once by the static block.
	 */
	private static final PhotoConstants	constants;

	/**
	 * Class object of DrmSettings, returned in getClientServerConfigParams under the name
	 * "DRMConfiguration".
	 */
	private Class drmConfigurationClass = (new DrmSettings(null)).getClass();
	
	/**
	 * Set once initializeCache has run, which makes later calls return early; destroy releases its
	 * cache group.
	 */
	private SendNodeSet						sendNodeSet;

	/**
	 * Only created when a cache group is found; onSave skips the store update without it.
	 */
	private AlbumStore										albumStore;

	private SharerBuildGraph											buildGraph;

	// variables for calling dispose method in EDT
	private boolean	destroyPending;
	/**
	 * Reset to 0 by showWizardConfiguration, so a configuration destroyed earlier can be shown
	 * again.
	 */
	private int		destroyState	= 0;

	/** When true, destroy() leaves the build graph running; nothing sets it, so the graph is shut down. */
	private boolean	keepEnvironment;

	/**
	 * Resolves the shared constants once; a Throwable is printed instead of failing class loading.
	 */
	static
	{
		PhotoConstants instance;
		try
		{
			instance = (PhotoConstants) PhotoConstants.getInstance();
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			instance = null;
		}

		constants = instance;
	}

	/**
	 * Order matters: tiles and skin come first, then the build graph, then the cache, which writes
	 * into that graph's environment, and only then the superclass wizard.
	 */
	@Override
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard serviceInstance)
	{
		new TileRegistry();

		// install the skin
		SkinDefaults.init(api.skin.getSkin());
		PhotoLocaleSkin.load(api.skin);

		this.destroyState = 0;

		// initialize environment
		initializeEnvironment();

		// initialize cache
		initializeCache();

		super.showWizardConfiguration(wizard, serviceInstance);

		return true;
	}

	@Override
	protected String getWizardTitle()
	{
		return PhotoLocaleSkin.getStringFromApi(api.skin, PhotoLocaleSkin.propertiesTitleId);
	}

	/**
	 * Links the album panel and DRM controller into originalConfiguration before adding them as
	 * two tree pages; the casts require it to be a SharerConfiguration.
	 */
	@Override
	protected void createPanelTree(DefaultMutableTreeNode top)
	{
		AlbumSharerPanel configurationPanel = new AlbumSharerPanel(api.skin);

		configurationPanel.setBuildGraph(buildGraph);

		DrmController drmConfiguration = new DrmController(api.skin);

		((SharerConfiguration) originalConfiguration).getSharerGuiConfiguration().setGui(configurationPanel);

		((SharerConfiguration) originalConfiguration).getDrmConfiguration().setController(drmConfiguration);

		PanelTreeNode m1 = new PanelTreeNode(configurationPanel);
		PanelTreeNode m2 = new PanelTreeNode(drmConfiguration);

		top.add(m1);
		top.add(m2);
	}

	@Override
	public ServiceConstants getConstant()
	{
		return PhotoConstants.getInstance();
	}

	/** The configuration is found by the id its service names for it (PLPHTCFG). */
	@Override
	public String getIdentification()
	{
		return getConstant().getConfigurationIdentification();
	}

	/**
	 * initializeCache reads buildGraph, so initializeConfiguration must have created it first; any
	 * Throwable is printed and the window is then not shown.
	 */
	@Override
	public void showProperties(JFrame parentWindow)
	{
		try
		{
			// install the skin
			SkinDefaults.init(api.skin.getSkin());
			PhotoLocaleSkin.load(api.skin);

			initializeCache();

			super.showProperties(parentWindow);
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * Initialize the cache-instances.
	 */
	private void initializeCache()
	{
		// Either field being set means the cache was initialized already, so the group is found
		// and attached only once.
		if (null != sendNodeSet || null != albumStore)
		{
			return;
		}

		NativeLibraryLoader.loadNativeLibrary();

		// get data storage instance
		CacheGroup cacheGroup = (CacheGroup) CacheManager.findCacheGroup(api, constants.getCacheGroupName());

		// A missing group is only logged: the tree root and SendNodeSet are still built with null,
		// and no album store is made.
		if (null == cacheGroup)
		{
			String name = ((Object) this).getClass().getName();
			DebugLog.error("Without cache in " + name);
		}

		new ImageTreeRoot().attachTo(cacheGroup);

		sendNodeSet = new SendNodeSet(cacheGroup);
		sendNodeSet.init();

		if (null != cacheGroup)
		{
			albumStore = new AlbumStore(cacheGroup);
		}

		EnvironmentInterface ei = buildGraph.getLocalEnvironment();
		ei.putByClass(sendNodeSet);
		ei.putByClass(this);
	}

	/**
	 * Makes sure dataHolder holds a SharerConfiguration and a DrmSettings, creating defaults when
	 * empty. It then links the DRM settings into the sharer configuration, makes that
	 * originalConfiguration and registers it in the environment, so buildGraph must exist already.
	 */
	@Override
	protected void initConfiguration()
	{
		super.initConfiguration();

		SharerConfiguration sharerConfiguration = (SharerConfiguration) dataHolder.getServiceValue();

		if (sharerConfiguration == null)
		{
			sharerConfiguration = new SharerConfiguration();

			dataHolder.setServiceValue(sharerConfiguration);
		}

		DrmSettings drmConfiguration = (DrmSettings) dataHolder.getConfigValue();

		if (drmConfiguration == null)
		{
			drmConfiguration = new DrmSettings(api);

			dataHolder.setConfigValue(drmConfiguration);
		}

		sharerConfiguration.setDRMConfiguration(drmConfiguration);

		originalConfiguration = sharerConfiguration;

		buildGraph.getLocalEnvironment().putByClass(originalConfiguration);
	}

	/**
	 * Writes originalConfiguration and its DRM part back to dataHolder and registers it again in
	 * the environment.
	 */
	@Override
	protected void updateStore()
	{
		SharerConfiguration newSharerConfiguration = ((SharerConfiguration) originalConfiguration);

		// save the new sharer configuration
		dataHolder.setServiceValue(newSharerConfiguration);

		// save drm configuration
		dataHolder.setConfigValue(newSharerConfiguration.getDrmConfiguration());

		buildGraph.getLocalEnvironment().putByClass(originalConfiguration);
	}

	@Override
	protected ConfigParams getServerConfigParams()
	{
		return new ConfigParams(SharerConfiguration.class, "Configuration");
	}

	@Override
	protected ConfigParams getClientServerConfigParams()
	{
		return new ConfigParams(drmConfigurationClass, "DRMConfiguration");
	}

	/**
	 * Stores the fragments, builds the graph, then attachPanel initializes and starts it. If
	 * initializeEnvironment fails, buildGraph is null, attachPanel throws, and the catch returns
	 * false.
	 */
	@Override
	public boolean initializeConfiguration(JPanel panel, String fragment, String data)
	{
		boolean result = true;

		try
		{
			this.serverData = data;
			this.data = fragment;
			this.layoutComponent = panel;

			if (null != ServiceDebug.stream && DebugLog.isTraceEnabled("LocalizationTrace", true))
			{
				DebugLog.trace("Photo Config: init Skin " + ((PhotoLocaleSkin.class != null) ? "OK" : "Failed"));
			}

			new TileRegistry();

			panel.setOpaque(false);

			// initialize environment for server and registration of client
			// callbacks
			result = initializeEnvironment();

			attachPanel(panel);

			if (false == result)
			{
				DebugLog.error("Could not start communication module.");
			}
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			result = false;
		}

		return (result);
	}

	/**
	 * The superclass close runs even when destroy throws.
	 */
	@Override
	public void closeConfiguration()
	{
		try
		{
			this.destroy();
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}

		super.closeConfiguration();
	}

	/*
	 * Releases all resources of this configuration; runs the release on the
	 * event dispatch thread.
	 */
	public void destroy()
	{
		// Second pass: the call queued below runs on the event dispatch thread with destroyPending
		// set, clears the flag and goes on to the release.
		if (true == SwingUtilities.isEventDispatchThread() && true == destroyPending)
		{
			destroyPending = false;
		}
		else
		{
			if (destroyState == 0)
			{
				synchronized (this)
				{
					// A caller that finds the state already changed inside the lock returns
					// without releasing.
					if (destroyState == 0)
					{
						destroyState = 1;
						if (false == SwingUtilities.isEventDispatchThread())
						{
							destroyPending = true;
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									PhotoConfiguration.this.destroy();
								}
							});
							return;
						}
					}
					else
					{
						return;
					}
				}
			}
			else if (destroyState == 1)
			{
				return;
			}
		}

		// When the environment is kept, or the graph was never started (the wizard's), it is not
		// shut down.
		if (false == keepEnvironment && buildGraph.isActive())
		{
			buildGraph.shutdown();
		}

		// Disposed after the graph is shut down; the fields are then cleared so later calls see
		// null.
		Disposer.disposeAll(new Object[] { dataHolder, sendNodeSet, originalConfiguration, storedConfiguration, albumStore });

		// No field keeps the cache group, so it is taken from sendNodeSet; this is skipped when
		// initializeCache never ran.
		if (null != sendNodeSet)
		{
			CacheManager.releaseCacheGroup(sendNodeSet.getCacheGroup());
		}

		dataHolder = null;
		sendNodeSet = null;
		originalConfiguration = null;
		storedConfiguration = null;

		buildGraph = null;
		albumStore = null;
		// Clears the shared codec registry on every destroy.
		ImageCodecRegistry.getInstance().clearAll();
	}

	@SuppressWarnings("unused")
	private void printConfigurations()
	{
		// Prints both configurations with toString to the debug stream, then closes that stream.
		PrintStream ps = DebugLog.getStream();
		String confStr = originalConfiguration.toString();
		ps.print("confStr = ");
		ps.println(confStr);
		String confOldStr = storedConfiguration.toString();
		ps.print("confOldStr = ");
		ps.println(confOldStr);
		ps.close();
	}

	/**
	 * Do all the necessary actions when the configuration is saved
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onSave()
	{
		ItemGroups deletedAlbumItems = new ItemGroups("Deleted album items");
		ItemGroups saveToSafe = new ItemGroups("Album items to be safe");
		SharerConfiguration old = ((SharerConfiguration) originalConfiguration);
		SharerConfiguration news = ((SharerConfiguration) storedConfiguration);

		// Compares originalConfiguration with storedConfiguration, filling the two groups with
		// items to delete and items to keep.
		old.synchronize(news, deletedAlbumItems, saveToSafe);

		// When the DRM settings changed, image-rect entries leave the keep set, every item is
		// queued for deletion under that type, and each item and each linked item gets a new
		// version.
		if (true == old.getDrmConfiguration().isDifferent(news.getDrmConfiguration()))
		{
			saveToSafe.clearType(ImageRectUniTile.imageRectType);

			List<AlbumItem> allItems = (List<AlbumItem>) old.getRootAlbum().getAllItems();

			deletedAlbumItems.addAllToType(ImageRectUniTile.imageRectType, allItems);

			for (AlbumItem item : allItems)
			{
				item.upgradeVersion();
			}

			for (AlbumItem item : (List<AlbumItem>) old.getRootAlbum().getLinkedItems())
			{
				item.upgradeVersion();
			}
		}

		if (null != albumStore)
		{
			albumStore.update(deletedAlbumItems, saveToSafe);
		}

		// Queued with invokeLater, so destroy runs on the event dispatch thread after the current
		// event.
		if (true == shouldCloseAfterSave())
		{
			// use invoke later
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					PhotoConfiguration.this.destroy();
				}
			});
		}
	}

	/**
	 * The properties window closes with its save; the new-zone wizard goes on to its next step.
	 */
	private boolean shouldCloseAfterSave()
	{
		return false == isInWizard();
	}

	/**
	 * Initializes the environment for this configuration class
	 * 
	 * @return true if the initialization was successful
	 */
	private boolean initializeEnvironment()
	{
		// The graph is created once and reused by the wizard and properties paths.
		if (null != buildGraph)
		{
			return true;
		}

		try
		{
			buildGraph = new SharerBuildGraph();
		}
		catch (Exception E)
		{
			E.printStackTrace();
			return false;
		}

		buildGraph.getLocalEnvironment().putByClass(api.skin);

		return true;
	}

	/**
	 * initializes the configuration window
	 * 
	 * @param panel
	 *            the panel of this window
	 */
	private void attachPanel(JPanel panel)
	{
		// The panel must be in the environment before initialize creates the window; the states
		// returned by initialize and start are not checked.
		buildGraph.getLocalEnvironment().putByClass(panel);

		// create the configuration window
		buildGraph.initialize();
		buildGraph.start();
	}
}
