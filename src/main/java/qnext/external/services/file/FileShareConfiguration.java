/*
 * Configuration side of the file-sharing service, built on BaseConfiguration. initConfiguration
 * reads the stored GuiConfiguration, or creates a KFSConfigStorage from the server data and writes
 * it back when none is stored. An OptionStore context carries the panel, configuration, owner
 * class, service, skin and wizard flag to the FileClientService and the SharedFoldersPanel; it is
 * rebuilt for the panel view and again for the wizard. A component listener resets the two
 * splitter dividers each time the layout is resized or shown. closeConfiguration detaches that
 * listener, closes the storage, removes the panel tree and disposes the client service.
 */
package qnext.external.services.file;

import com.zalrelix.skin.Wizard;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.configuration.BaseConfiguration;
import qnext.external.services.common.gui.panels.tree.PanelTreeNode;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.store.PeerParams;
import qnext.external.services.common.store.ServicePeer;
import qnext.external.services.file.client.FileClientService;
import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.common.OptionStore;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.configurator.ConfigStorageAdapter;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.configurator.sharing.SharedFoldersPanel;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

public class FileShareConfiguration extends BaseConfiguration
{
  /**
   * Built in initConfigurationPanel to supply the GUI whose splitters are adjusted; disposed in
   * closeConfiguration.
   */
  private FileClientService clientService;
  /**
   * Replaced by each createConfigContext call; createPanelTree and showProperties use whichever
   * context was built last.
   */
  private OptionStore configContext;
  private ComponentAdapter splitterListener;
  /**
   * Root node that received the panel item in createPanelTree; closeConfiguration empties it and
   * detaches it.
   */
  private DefaultMutableTreeNode panelNode;
  /**
   * Splitters taken from the client GUI and kept as fields so the anonymous listener can reach
   * them.
   */
  JSplitPane localRemoteSplitter;
  JSplitPane mainSplitter;
  
    
  
  @Override
  protected boolean initConfigurationPanel(JPanel component)
  {
    // Built with the wizard flag false; the passed component is then put under the PANEL key, over
    // any layout component stored by createConfigContext.
    this.createConfigContext(false);
    
    if (null != component )
      this.configContext.put(OptionStore.PANEL, component);
    
    clientService = new FileClientService (this.configContext);
    clientService.isAvailable ();
    
    localRemoteSplitter = clientService.getGui().getLocalRemoteSplitter();
    mainSplitter = clientService.getGui().getMainSplitter();
    
    // Divider positions are fractions of the splitter size: 0.5 splits the local and remote views
    // evenly, and 0.7 gives the first side of the main splitter 70 percent.
    splitterListener = new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        localRemoteSplitter.setDividerLocation( 0.5 );
        mainSplitter.setDividerLocation( 0.7 );
      }

      @Override
      public void componentShown(ComponentEvent e)
      {
        localRemoteSplitter.setDividerLocation( 0.5 );
        mainSplitter.setDividerLocation( 0.7 );

      }
    
    };
    
    // The listener goes on the layout component, not on the passed panel, and closeConfiguration
    // removes it again.
    this.layoutComponent.addComponentListener(splitterListener);
        
    return true;
  } // end initConfigurationPanel
  
  
  
  /* (non-Javadoc)
   * @see qnext.external.services.common.configuration.BaseConfiguration#showProperties(javax.swing.JFrame)
   */
  @Override
  public void showProperties(JFrame owner)
  {
    if (DebugFlags.dumpEnabled)
      trace("showProperties");
    // Stores the owner frame in the current context before the base class shows the properties.
    this.configContext.put(OptionStore.FRAME, owner);
    
    super.showProperties(owner);
  } // end showProperties

  
  /* (non-Javadoc)
   * @see qnext.services.DefaultConfiguration#showWizardConfiguration(com.zalrelix.skin.Wizard, qnext.wizard.newzone.CreateWizard)
   */
  @Override
  public boolean showWizardConfiguration(Wizard wizGUI, CreateWizard wiz)
  {
    // The context is rebuilt with the wizard flag true before the base class runs the wizard.
    this.createConfigContext(true);
    return super.showWizardConfiguration(wizGUI, wiz);
  } // end showWizardConfiguration

  @Override
  protected void initConfiguration()
  {
    super.initConfiguration();

    // The cast requires the store to return a GuiConfiguration or null; on null a new
    // KFSConfigStorage is made from the server data and written back at once, so later reads find
    // it.
    this.configuration = (GuiConfiguration) this.store.readConfiguration();
    if (null == this.configuration)
    {
      this.configuration = new KFSConfigStorage(this.getServerData());
      this.store.writeConfiguration(this.configuration);
    }
  } // end initConfiguration  
  
  
  /* (non-Javadoc)
   * @see qnext.external.services.common.configuration.BaseConfiguration#updateStore()
   */
  @Override
  protected void updateStore()
  {
    this.store.writeConfiguration(this.configuration);
  } // end updateStore
   
  /* (non-Javadoc)
   * @see qnext.external.services.common.configuration.BaseConfiguration#saveConfiguration()
   */
  @Override
  public void saveConfiguration()
  {
    // updateStore writes the configuration object to the store.
    this.saveToStore();
  } // end saveConfiguration
  
  

  @Override
  protected ServicePeer createStore()
  {
    return new ConfigStorageAdapter(this,
                                    this.getClientServerConfigParams(),
                                    this.getServerConfigParams());
  } // end createStore
  
 
  public DefaultConfiguration getDefaultClient()
  {
    return this;
  } // end getDefaultClient
  
  
  @Override
  protected void createPanelTree(DefaultMutableTreeNode root)
  {
    // The panel both receives the configuration and becomes its listener, so the configuration
    // must be a KFSConfigStorage here.
    SharedFoldersPanel p = new SharedFoldersPanel(this.configContext);

    p.setConfiguration(this.configuration);
    ((KFSConfigStorage) this.configuration).setListener(p);
    PanelTreeNode panelItem = new PanelTreeNode(p);
    panelNode = root;
    root.add(panelItem);
  } // end createPanelTree
  
  @Override
  public ServiceConstants getConstant()
  {
    return FileShareConfig.getInstance();
  } // end getConstant

  @Override
  protected PeerParams getClientServerConfigParams()
  {
    // No client-server parameters; createStore passes this null on to the adapter.
    return null;
  }
  
  @Override
  protected PeerParams getServerConfigParams()
  {
    // The server parameters name the KFSConfigStorage class, with an empty string as the second
    // argument.
    PeerParams params = new PeerParams(
      KFSConfigStorage.class,"");
    return params;
  }
  
  private void createConfigContext(boolean inWizard)
  {
    this.configContext = new OptionStore();
    
    // The panel and the configuration are stored only if they already exist, so a context built
    // earlier lacks those keys.
    if (null != this.layoutComponent)
      this.configContext.put(OptionStore.PANEL, this.layoutComponent);

    if (null != this.configuration)
      this.configContext.put(OptionStore.CONFIGURATION, this.configuration);

    this.configContext.put(OptionStore.OWNER_CLASS, this.getClass());

    this.configContext.put(OptionStore.SERVICE,
      this.getDefaultClient());
          
    this.configContext.put(OptionStore.SKIN, this.api.skin);
        
    // The boolean is autoboxed when it is stored.
    this.configContext.put(OptionStore.IN_WIZARD, inWizard);
  } // end createConfigContext
  
  @Override
  public void closeConfiguration()
  {
    super.closeConfiguration();
    
    if (null != layoutComponent)
      this.layoutComponent.removeComponentListener(this.splitterListener);
    this.splitterListener = null;
    // The storage is closed and its listener cleared, so it no longer holds the SharedFoldersPanel
    // set in createPanelTree.
    KFSConfigStorage kfsStore = (KFSConfigStorage)this.configuration;
    if (null != kfsStore)
    {
      kfsStore.close();
      kfsStore.setListener(null);
    }
      
    if (null != this.panelNode)
    {
      // Removes the panel item, then detaches the root node from its parent.
      this.panelNode.removeAllChildren();
      this.panelNode.removeFromParent();
    }
    if (null != this.layoutComponent)
      this.layoutComponent.removeComponentListener(this.splitterListener);
    
    if (null != this.clientService)
    { 
      this.clientService.dispose(); 
    }
  } // end closeConfiguration
  
} // end FileShareConfiguration
