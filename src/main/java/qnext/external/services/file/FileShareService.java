/*
 * Server side of the file-sharing service, running on DefaultServer. initializeService builds a
 * PeerRegistry and a ServerPool, parses the stored configuration into a KFSConfigStorage, seeds
 * the pool's data store from its VirtualFolders and starts the pool. For each client thread the
 * host adds, threadAdded gets a peer from the registry, passing the pool, and makes the pool that
 * peer's receiver; newClientObject builds such peers as FileServerService objects. Data from
 * parseData is sent through the registry. When debug logging is on, each pool is also recorded in
 * a static map keyed by zone name so that executeCmd can send it direct commands, and closeService
 * removes the entry before disposing the registry and stopping the pool.
 */
package qnext.external.services.file;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import qnext.external.services.common.configuration.PeerFactory;
import qnext.external.services.common.configuration.PeerRegistry;
import qnext.external.services.common.configuration.RemotePeer;
import qnext.external.services.common.transfer.ServiceType;
import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.server.FileServerService;
import qnext.external.services.file.tasks.ServerPool;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.debug.profile.Profiler;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class FileShareService extends DefaultServer implements PeerFactory
{
  private ConfigStorageFactory configParser;
  /**
   * Set only when parsing at start-up produced a store.
   */
  private KFSConfigStorage configStorage;
  private ServerPool serverPool;
  private PeerRegistry clientManager;
  
  /**
   * Read once, when the class loads.
   */
  private static final boolean debugEnabled = DebugFlags.debugLogging;
  
  /**
   * Shared by every instance in the process; created on the first start with debug logging on and
   * wrapped as a synchronized map.
   */
  private static Map serversByZone = null;
  
  public FileShareService()
  {
    super();
    if (DebugFlags.reportEnabled) this.logTrace("Construct");
  } // end constructor
  
  
  public String getName()
  {
    // Label index 3; the client's getName uses index 2.
    String name = FileShareConfig.getInstance ().
      getLabel (3);
    if (DebugFlags.reportEnabled) this.logTrace("getName");
    return name;
  } // end getName
 
  public String getIdentification()
  {
    if (DebugFlags.reportEnabled) this.logTrace("getIdentification");
    return "PLFTSRV";
  } // end getIdentification
  
  
  public String getVersion()
  {
    String version = 
      FileShareConfig.getInstance().getVersion();
    if (DebugFlags.reportEnabled) this.logTrace("getVersion");
    return version;
  } // end getVersion
  
  
  
  /**
   * Same string as FileShareClient.getIdentification returns.
   */
  public String getClientIdentification()
  {
    if (DebugFlags.reportEnabled) this.logTrace("getClientIden");
    return "PLFTCLNT";
  } // end getClientIdentification
  
  /**
   * Client, configuration and server versions all come from the single FileShareConfig version.
   */
  public String getClientVersion()
  {
    String version = 
      FileShareConfig.getInstance().getVersion();
    if (DebugFlags.reportEnabled) this.logTrace("getClientVersion");
    return version;
  } // end getClientVersion
 
  
  public String getConfigurationIdentification()
  {
    if (DebugFlags.reportEnabled) this.logTrace("getConfIden");
    return "PLFTCFG";
  } // end getConfigurationIdentification
  
  public String getConfigurationVersion()
  {
    String version = 
      FileShareConfig.getInstance().getVersion();
    if (DebugFlags.reportEnabled) this.logTrace("getConfVersion");
    return version;
  } // end getConfigurationVersion
  
  
  
  
  public boolean initializeService(String fileData, String xmlData)
  {  
    
    
    DebugFlags.initialize();

    Profiler s = null;
    // The profiler exists only when loadVerbose is set, and each mark below checks the same flag
    // before using it.
    if (DebugFlags.loadVerbose) // enable profiler on Debug flag
      s = new Profiler(true);
    
    
    this.clientManager = new PeerRegistry(this.api,this);
    
    if (DebugFlags.loadVerbose)
      s.mark(DebugFlags.tempLocation, "Init Client Manager: ");
    
    
    this.serverPool = new ServerPool(this.clientManager,this.api);

    
    if (DebugFlags.loadVerbose)
      s.mark(DebugFlags.tempLocation, "Init Server Pool: ");
    
    if (FileShareService.debugEnabled)
    {
      if (null == serversByZone)
      {
        serversByZone = Collections.synchronizedMap(new HashMap());
      }
      
      int id = this.clientManager.getCurrentThreadId();
      
      String name = this.api.getZoneName();
      if (null != DebugFlags.logLocation)
      {
        Logger.trace(DebugFlags.logLocation, "+++ Add service with id=" + id +
          "; name:" + name);
      }
      // A second service with the same zone name replaces the earlier entry.
      FileShareService.serversByZone.put(name, this.serverPool);
    }
        
    this.configParser = new ConfigStorageFactory();
    
    KFSConfigStorage store = null;
    
    // xmlData wins when both are given; with only fileData, that is parsed; with neither, the
    // store stays null.
    if (xmlData == null)
    {
      store = (KFSConfigStorage)(fileData == null ? null : this.configParser.createStorage(fileData));
    } 
    else
    {
      store = this.configParser.createStorage(xmlData);
    }
    
    if (DebugFlags.loadVerbose)
      s.mark(DebugFlags.tempLocation, "Parse data: ");
    
    // With no store, initDataStore is skipped and the pool is started anyway.
    if ((null != store) && ((store instanceof KFSConfigStorage) == true) )
    {
      this.configStorage = (KFSConfigStorage)store;        

      VirtualFolders container = this.configStorage.getContainer();
      this.serverPool.initDataStore(container);
      
      
    }
    
    this.serverPool.start();
    
    if (DebugFlags.loadVerbose)
      s.mark(DebugFlags.tempLocation, "Create DS: ");
    else
      if (DebugFlags.reportEnabled) this.logTrace("initialize");
    
    return true;
    
  }

  /* (non-Javadoc)
   * @see qnext.services.DefaultServer#closeService()
   */
  public void closeService()
  {
    try
    {
      // Removes the entry by zone name, the key used in initializeService.
      if (FileShareService.debugEnabled)
      {
        // entries are keyed by zone name
        FileShareService.serversByZone.remove(this.api.getZoneName());
      }
      
      // The registry is disposed before the pool is shut down and destroyed.
      CollectionUtil.dispose(this.clientManager);
      
      this.serverPool.shutdown();
      this.serverPool.destroy();
      
      if (DebugFlags.reportEnabled) this.logTrace("closeService");
    }
    catch (RuntimeException e)
    {
      // Runtime failures are logged and then rethrown, so the host still sees them.
      Logger.logException(e, LogLevel.ERROR);
      throw e;
    }
  } // end closeService
  
  public boolean parseData(BroadcastNode node, Object data)
  {
    try
    {
      // Send failures are logged and swallowed; the method returns true either way, unlike the
      // client's parseData.
      this.clientManager.sendObject(node, data);
    }
    catch (Exception e)
    {
      Logger.logException(e, LogLevel.ERROR);
    }
    return true;
  } // end parseData

  @Override
  public void threadAdded(BroadcastNode node, int id)
  {
    super.threadAdded(node, id);

    // The pool is passed as the extra argument that newClientObject casts to ServerPool, and it
    // also becomes the peer's receiver.
    RemotePeer serverService = this.clientManager.findOrCreatePeer(ServiceType.DEFAULT_TYPE, node, this.serverPool);
    serverService.setReceiver(this.serverPool);

    if (DebugFlags.reportEnabled) this.logTrace("threadAdded; client ID id " + id);
  }

  /* (non-Javadoc)
   * @see qnext.services.DefaultServer#threadRemoved(qnext.services.api.BroadcastNode, int)
   */
  @Override
  public void threadRemoved(BroadcastNode node, int id)
  {
    try
    {
      if (DebugFlags.reportEnabled) this.logTrace("threadRemoved; client ID id " + id);
      super.threadRemoved(node, id);
      
      this.clientManager.takeData(node);
      
    }
    catch (RuntimeException e)
    {
      Logger.logException(e, LogLevel.ERROR);
      throw e;
    }
  } // end threadRemoved


  public Icon getConfigurationIcon()
  {
    return this.loadIcon(1);
  }
  
  public Icon getWizardIcon()
  {
    return this.loadIcon(2);
  }
  
  public Icon getContactIcon()
  {
    return this.loadIcon(3);
  }

  /**
   * Icons are looked up in FileShareConfig by this class and a numeric id: 1 for configuration, 2
   * for wizard, 3 for contact.
   */
  private Icon loadIcon(int uid)
  {
    if (DebugFlags.reportEnabled) this.logTrace("getIcon uid: " + uid);
    FileShareConfig config = FileShareConfig.getInstance();
    
    return config.getIcon(this.getClass(), uid);
  } // end loadIcon

  public String getContentSearchData() {
	  String result;
      // Returns the pool's debug information as the search data.
      result = this.serverPool.getDebugInfo ();
	  if (DebugFlags.loadVerbose)this.logTrace ("getContentSearchData");
      return result;
  }
  
  
  public RemotePeer newClientObject (CommonAPI api, BroadcastNode node, Object obj)
  { 
      // The cast requires the extra argument to be a ServerPool, which threadAdded supplies.
      return new FileServerService (api, node, (ServerPool) obj);
  }
    
  public static final void executeCmd(String zoneName, int cmd, Object param)
  {
    // The map exists only when debugEnabled was set at start-up, so this guard keeps the lookup
    // from running without it; DebugFlags.debugLogging is read again at call time.
    if ((FileShareService.debugEnabled) && (DebugFlags.debugLogging))
    {
      try
      {
        ServerPool srvRef;
        srvRef = (ServerPool) serversByZone.get(zoneName);
        if (null != srvRef)
        {
          srvRef.handleDirectCommand(cmd, param);
        }
        else
        {
          Logger.logMessage("Cannot find server for zone:" + zoneName, 
            LogLevel.DIAGNOSTIC, false);
        }
      } // end try
      catch (Throwable t)
      {
        // Any failure, errors included, is logged at diagnostic level and not rethrown.
        Logger.logException(t, LogLevel.DIAGNOSTIC);    
      }
    } // end if  

  } // end executeCmd

  private static final void logTrace(String call)
  {
    if (DebugFlags.reportEnabled)
    {
      // The time in milliseconds is appended to the "Srv:" trace line.
      long c = System.currentTimeMillis();
      Logger.trace(DebugFlags.workLocation,
        "Srv: " + call + ": " + c);
    }
  }
  
} // end class FileShareService
