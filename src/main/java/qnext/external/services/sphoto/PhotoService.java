/*
 * Runs the server side of photo sharing. initializeService loads the native image library, makes
 * sure a DRM client configuration exists, opens the service cache, builds an ImageTreeRoot
 * namespaced by the server thread ID, starts an AnalysisSender over the root album's sub-albums,
 * and registers the root album with AlbumRegistry. getSendNodeSet builds the node set that clients
 * read (a SharerFilter plus a SendNodeSet) on its first call, and one lock object guards it in
 * initNodeSet, freeResources, doFreeResources and closeService. When a thread is removed, the node
 * set is released only if no client is connected and preprocessing has stopped, and the destroy
 * calls then run on a background thread. ItemResolver answers type and name lookups by scanning
 * the root album of the current configuration.
 */
package qnext.external.services.sphoto;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.CommonSettings;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.cache.CacheManager;
import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.base.BaseServer;
import qnext.external.services.common.base.BaseServiceListener;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.ServerConfigurable;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TuidResolver;
import qnext.external.services.common.data.nodeviewer.NodeViewer;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.sphoto.common.NativeImageLoader;
import qnext.external.services.sphoto.common.PhotoConstants;
import qnext.external.services.sphoto.common.tree.ImageTreeRoot;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.album.AlbumRegistry;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.common.tiles.TileRegistry;
import qnext.external.services.sphoto.sharer.data.AdvertSearchConfiguration;
import qnext.external.services.sphoto.sharer.data.AnalysisSender;
import qnext.external.services.sphoto.sharer.data.SharerConfiguration;
import qnext.external.services.sphoto.sharer.data.SharerFilter;
import qnext.external.services.sphoto.sharer.data.ZoneSearchCache;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Server side of the photo sharing service.
 */
public class PhotoService extends BaseServer
  implements ServerConfigurable, BaseServiceListener, ConfigurableService
{

  // ------------
  /** True if the freeing of resources is traced. */
  private static final boolean traceResources = DebugLog.getOption("FreeResourcesOnDisconnectTrace", false);

  /**
   * sharerData and sendNodeSet are created together in initNodeSet and cleared together in
   * doFreeResources, always while holding lock.
   */
  private SharerFilter sharerData;
  private SendNodeSet sendNodeSet;
  /**
   * Created only when CommonSettings.nodeViewerEnabled is set.
   */
  private NodeViewer monitor;
  private CacheStore cacheStore;
  /**
   * Taken from a DrmSettings instance in the constructor and used as the client configuration type
   * in getClientServerConfigParams.
   */
  private Class drmConfigClass;
  /**
   * Guards creation and teardown of sharerData, sendNodeSet and monitor.
   */
  private Object lock;
  /**
   * Attached to cacheStore and paired with each new SendNodeSet through putNodeSetCacheFactory.
   */
  private ImageTreeRoot cacheFactory;
  /**
   * The running analysis sender, or null before initPreprocess and after stopPreprocess.
   */
  private AnalysisSender preprocess;
  private ItemResolver itemResolver;

  static
  {
    // Runs once when the class loads, before any instance exists.
    Disposer.init();
  }

  /**
   * Constructor of the class.
   */
  public PhotoService()
  {
    drmConfigClass = new DrmSettings().getClass();
    lock = new Object();
  } // end constructor PhotoService()

  public Class getConfigClass()
  {
    return SharerConfiguration.class;
  } // end getConfigClass()

  /**
   * @see qnext.external.services.common.base.BaseServer#getConstant()
   */
  @Override
  public ServiceConstants getConstant()
  {
    return PhotoConstants.getInstance();
  } // end getConstant()

  @Override
  public String getContentSearchData()
  {
    // Returns null when there is no server configuration, or when building the text throws.
    SharerConfiguration configuration;
    configuration = getSharerConfiguration();
    if (null == configuration)
    {
      return null;
    } // end if
    // The search text comes from the root album, a fresh AdvertSearchConfiguration and the zone
    // search cache ID as a string.
    ZoneSearchCache config = new ZoneSearchCache(configuration.getRootAlbum(), new AdvertSearchConfiguration(),
                                                 configuration.getZoneSearchCacheId().toString(), this.api);
    String data;
    try
    {
      data = config.getText();
    } // end try
    catch (Throwable t)
    {
      t.printStackTrace();
      data = null;
    } // end catch
    return data;
  } // end getContentSearchData()

  /**
   * @see qnext.external.services.common.base.BaseServer#initializeService(java.lang.String, java.lang.String)
   */
  @Override
  public boolean initializeService(String jarName, String jarPath)
  {
    // The superclass result is ignored, so this method's return value reflects only the steps in
    // the try block.
    super.initializeService(jarName, jarPath);
    try
    {
      NativeImageLoader.loadNativeLibrary();
      // A default DrmSettings is installed only when none exists, which lets getDRMConfiguration
      // cast the client configuration safely later.
      if (null == connector.getClientConfiguration())
      {
        connector.setClientConfiguration(new DrmSettings());
      } // end if
      new TileRegistry();
      cacheStore = (CacheStore) CacheManager.getCache(api, getConstant().getCacheId());
      // A missing cache only prints a message, and setup carries on with a null cacheStore.
      if (null == cacheStore)
      {
        String message = getClass().getName();
        System.out.println("Without cache in " + message);
      } // end if
      int sessionID = api.getServerThreadID();
      cacheFactory = new ImageTreeRoot();
      // The namespace is the server thread ID as decimal text; thread 42 gives "42".
      cacheFactory.setNamespace(String.valueOf(sessionID));
      cacheFactory.attachTo(cacheStore);
      // itemResolver has to exist before initNodeSet runs, because initNodeSet installs it into
      // the node set's type table; any failure in these steps prints the error and returns false.
      itemResolver = new ItemResolver();
      initPreprocess();
      initHttpServer();
      return true;
    } // end try
    catch (Throwable t)
    {
      t.printStackTrace();
    } // end catch
    return false;
  } // end initializeService(String, String)

  protected void initHttpServer()
  {
    SharerConfiguration config = getSharerConfiguration();
    if (null == config)
    {
      return;
    } // end if
    AlbumRegistry albumRegistry;
    albumRegistry = AlbumRegistry.getInstance();
    // freeHttpServer later unregisters the root album of whatever configuration is current at that
    // time.
    albumRegistry.register(config.getRootAlbum(), this);
  } // end initHttpServer()

  protected void freeHttpServer()
  {
    SharerConfiguration config = getSharerConfiguration();
    if (null == config)
    {
      return;
    } // end if
    AlbumRegistry albumRegistry = AlbumRegistry.getInstance();
    albumRegistry.unregister(config.getRootAlbum());
  } // end freeHttpServer()

  protected void initPreprocess()
  {
    // Stopping any existing sender first means a repeated call never leaves two senders
    // registered.
    stopPreprocess();
    SharerConfiguration config = getSharerConfiguration();
    if (null == config)
    {
      return;
    } // end if
    Album album = config.getRootAlbum();
    List list;
    Iterator iterator;
    // Only the direct sub-albums contribute, and their Duids keep iteration order; a root with
    // sub-albums A and B gives [A's Duid, B's Duid].
    iterator = album.getSubAlbums().iterator();
    list = new LinkedList();
    while (iterator.hasNext())
    {
      Album alb = (Album) iterator.next();
      Tuid albumTuid = alb.getTuid();
      Duid albumID = alb.getDuid();
      list.add(albumID);
    } // end while
    // The static initialize call with the API comes before the sender is created, and the sender
    // is started before it is registered.
    AnalysisSender.initialize(api);
    preprocess = new AnalysisSender(this);
    Duid key = config.getZoneSearchCacheId();
    preprocess.setAnalysisKey(key);
    preprocess.setAlbumIds(list);
    preprocess.start();
    AnalysisSender.register(preprocess);
  } // end initPreprocess()

  protected void stopPreprocess()
  {
    if (null == preprocess)
    {
      return;
    } // end if
    preprocess.stop();
    AnalysisSender.unregister(preprocess);
    preprocess = null;
  } // end stopPreprocess()

  /**
   * Closes the service and releases its resources.
   */
  @Override
  public void closeService()
  {
    try
    {
      // Teardown runs in this order: preprocessing, viewer, filter and node set under lock, client
      // registry, cache, codecs, analysis shutdown, album registration. Unlike doFreeResources,
      // the fields are not set to null, and a Throwable at any step skips the remaining steps.
      stopPreprocess();
      if ((true == CommonSettings.nodeViewerEnabled) && (null != monitor))
      {
        monitor.destroy();
      } // end if
      synchronized (lock)
      {
        if (null != sharerData)
        {
          sharerData.destroy();
        } // end if
        if (null != sendNodeSet)
        {
          ((Disposable) sendNodeSet).destroy();
          ImageTreeRoot.removeNodeSetCacheFactory(sendNodeSet);
        } // end if
      } // end synchronized (lock)
      clientRegistry.destroy();
      CacheManager.releaseCache(cacheStore);
      ImageCodecRegistry.getInstance().clearAll();
      AnalysisSender.shutdown(api);
      freeHttpServer();
    } // end try
    catch (Throwable t)
    {
      t.printStackTrace();
    } // end catch
  } // end closeService()

  /**
   * @see qnext.external.services.common.base.BaseServer#threadRemoved(qnext.services.api.BroadcastNode, int)
   */
  @Override
  public void threadRemoved(BroadcastNode source, int threadId)
  {
    // After the superclass handles the removal, freeing is attempted; it may decline, and any
    // failure is only printed.
    super.threadRemoved(source, threadId);
    try
    {
      freeResources();
    } // end try
    catch (Throwable t)
    {
      t.printStackTrace();
    } // end catch
  } // end threadRemoved(BroadcastNode, int)

  public void initNodeSet()
  {
    synchronized (lock)
    {
      // Later calls return at once, so the set is built once per lifetime until doFreeResources
      // clears it.
      if (null != sendNodeSet)
      {
        return;
      } // end if
      SharerConfiguration config = getSharerConfiguration();
      Album rootAlbum;
      // With no server configuration, an empty Album filtered by the root descriptor stands in as
      // the root.
      if (null == config)
      {
        rootAlbum = new Album();
        rootAlbum.setFilter(RootNode.rootDescriptor);
      } // end if
      else
      {
        rootAlbum = config.getRootAlbum();
      } // end else
      sharerData = new SharerFilter(rootAlbum, getDRMConfiguration());
      sendNodeSet = new SendNodeSet(cacheStore);
      sendNodeSet.init();
      sendNodeSet.setFilter(sharerData);
      sendNodeSet.getTypeTable().setResolver(itemResolver);
      ImageTreeRoot.putNodeSetCacheFactory(sendNodeSet, cacheFactory);
      // One viewer is created per node set and shown at once.
      if (true == CommonSettings.nodeViewerEnabled)
      {
        monitor = new NodeViewer(sendNodeSet, null);
        monitor.setViewerVisible(true);
      } // end if
    } // end synchronized(lock)
  } // end initNodeSet()

  public void freeResources()
  {
    synchronized (lock)
    {
      // There is nothing to free if the node set was never built or is already released.
      if ((null == sendNodeSet) || (null == sharerData))
      {
        return;
      } // end if
      int count;
      count = clientRegistry.getClientCount();
      // Any connected client keeps the resources; for example, a count of 1 returns here after the
      // optional trace.
      if (0 != count)
      {
        if (true == traceResources)
        {
          DebugLog.trace("Don't free resources. A client is connected.");
        } // end if
        return;
      } // end if
      // A running analysis sender also keeps the resources alive.
      if ((null != preprocess) && (true == preprocess.isRunning()))
      {
        if (true == traceResources)
        {
          DebugLog.trace("Don't free resources. Preprocessing is running.");
        } // end if
        return;
      } // end if
      // doFreeResources takes the same lock again, which Java monitors allow for the thread that
      // already holds it.
      doFreeResources();
    } // end synchronized(lock)
  } // end freeResources()

  public void doFreeResources()
  {
    synchronized (lock)
    {
      if (true == traceResources)
      {
        DebugLog.trace("Free resources.");
      } // end if
      // freeing process
      if ((true == CommonSettings.nodeViewerEnabled) && (null != monitor))
      {
        monitor.destroy();
      } // end if
      final Object resources[];
      // The old objects are copied into locals and the fields are nulled, so the next
      // getSendNodeSet builds a fresh set while the old one is destroyed outside this lock on a
      // new thread.
      resources = new Object[]{sharerData, sendNodeSet};
      final SendNodeSet nodeSet = sendNodeSet;
      sharerData = null;
      sendNodeSet = null;
      new Thread("PS: Free resources thread")
      {
        @Override
        public void run()
        {
          for (int loop = 0; loop < resources.length; loop++)
          {
            // doFreeResources is public and skips the null checks that freeResources makes, so
            // either entry can be null here.
            if (null != resources[loop])
            {
              ((Disposable) resources[loop]).destroy();
            } // end if
          } // end for
          // The cache factory mapping is removed only after both objects have been destroyed.
          if (null != nodeSet)
          {
            ImageTreeRoot.removeNodeSetCacheFactory(nodeSet);
          } // end if
        } // end run()
      }.start();
    } // end synchronized(lock)
  } // end doFreeResources()

  // ---------
  public DrmSettings getDRMConfiguration()
  {
    // The cast relies on the client configuration being a DrmSettings, which initializeService
    // installs when none is present.
    return (DrmSettings) connector.getClientConfiguration();
  } // end getDRMConfiguration()

  public SharerConfiguration getSharerConfiguration()
  {
    return (SharerConfiguration) connector.getServerConfiguration();
  } // end getSharerConfiguration

  public SendNodeSet getSendNodeSet()
  {
    // Calling this builds the node set if needed, so it returns null only if the set is cleared
    // again before the field is read.
    initNodeSet();
    return sendNodeSet;
  } // end getSendNodeSet()

  // ---------
  public KBaseClient newClientObject(CommonAPI source, BroadcastNode node, Object object)
  {
    KPSClient client = null;
    try
    {
      // A failed construction is printed, and null is returned to the caller.
      client = new KPSClient(source, node, object);
    } // end try
    catch (Throwable t)
    {
      t.printStackTrace();
    } // end catch
    return client;
  } // end newClientObject(CommonAPI, BroadcastNode, Object)

  @Override
  protected ConfigParams getServerConfigParams()
  {
    ConfigParams config;
    config = new ConfigParams(SharerConfiguration.class, "Configuration");
    return config;
  } // end getServerConfigParams()

  @Override
  protected ConfigParams getClientServerConfigParams()
  {
    ConfigParams config;
    config = new ConfigParams(drmConfigClass, "DRMConfiguration");
    return config;
  } // end getClientServerConfigParams()

  private class ItemResolver implements TuidResolver
  {
    public ItemResolver()
    {
    } // end constructor ItemResolver()

    /**
     * @see qnext.external.services.common.data.node.TuidResolver#getTypeOf(qnext.external.services.common.data.Duid)
     */
    public Tuid getTypeOf(Duid id)
    {
      // The configuration is read again on each call, so lookups follow configuration changes, and
      // a missing configuration gives null.
      final SharerConfiguration configuration = getSharerConfiguration();
      if (null == configuration)
      {
        return null;
      } // end if
      final Album rootAlbum = configuration.getRootAlbum();
      {
        // Albums are checked before photos, so a Duid found in both lists resolves to the album
        // type.
        Iterator it = rootAlbum.getAllSubAlbums().iterator();
        while (it.hasNext())
        {
          AlbumItem alb = (AlbumItem) it.next();
          Duid albumID = alb.getDuid();
          if (true == albumID.equals(id))
          {
            return qnext.external.services.sphoto.common.tiles.Album.albumType;
          } // end if
        } // end while
      }

      {
        Iterator it = rootAlbum.getAllPhotos().iterator();
        while (it.hasNext())
        {
          PhotoItem item = (PhotoItem) it.next();
          Duid itemID = item.getDuid();
          if (true == itemID.equals(id))
          {
            return ImageRectUniTile.imageRectType;
          } // end if
        } // end while
      }
      // Returns null when the Duid matches no album and no photo.
      return null;
    } // end getTypeOf(Duid)

    /**
     * @see qnext.external.services.common.data.node.TuidResolver#getNameOf(qnext.external.services.common.data.Duid)
     */
    public String getNameOf(Duid id)
    {
      SharerConfiguration config;
      config = getSharerConfiguration();
      if (null == config)
      {
        return null;
      } // end if
      Album rootAlbum = config.getRootAlbum();
      // Only photos are searched, so an album's Duid yields null; each element is cast to
      // ImageItem.
      Iterator it = rootAlbum.getAllPhotos().iterator();
      while (it.hasNext())
      {
        ImageItem item = (ImageItem) it.next();
        Duid checkID = item.getDuid();
        if (true == checkID.equals(id))
        {
          return item.getName();
        } // end if
      } // end while
      return null;
    } // end getNameOf(Duid)

  } // end private class ItemResolver

} // end public class PhotoService extends BaseServer
