/*
 * Configures a jukebox zone on top of AbstractConfiguration. Both entry points,
 * initializeConfiguration and showWizardConfiguration, first run initJukeboxSupport to set up the
 * tree-node registry, the background media scanner and the service. initConfiguration loads the
 * zone and client-server records from the data holder and links them, creating both, plus a new
 * Blowfish key, when either is missing. updateStore writes them back. createPanelTree builds three
 * settings pages wired to the zone record, and initConfigurationPanel builds a MainPanel that
 * destroyConfigurationPanel tears down.
 */
package qnext.external.services.jukebox;

import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.Wizard;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.base.AbstractConfiguration;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.tree.PanelNode;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.jukebox.common.ServiceInitializer;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.media.TreeNodeRegistry;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.configurator.screens.encoding.EncodingConfigurator;
import qnext.external.services.jukebox.configurator.folderselect.JukeboxFolderSelector;
import qnext.external.services.jukebox.configurator.screens.scanresults.ScanResultsConfigurator;
import qnext.wizard.newzone.CreateWizard;

public class KJBConfiguration extends AbstractConfiguration
{
    /**
     * Set by initConfigurationPanel and cleared by destroyConfigurationPanel; null means there is
     * no panel to destroy.
     */
    private MainPanel clientPanel;

    protected void createPanelTree( DefaultMutableTreeNode root )
    {
        EncodingConfigurator encodingConfigurator= new EncodingConfigurator( api.skin );
        JukeboxFolderSelector mediaSelector = new JukeboxFolderSelector( api.skin );
        ScanResultsConfigurator scanResultsConfigurator = new ScanResultsConfigurator( api.skin );
        // Folder selections made on the media selector are reported to the scan-results page.
        mediaSelector.setListener( scanResultsConfigurator );
        // Assumes originalConfiguration already holds a KJBZoneConfiguration, as initConfiguration
        // leaves it.
        KJBZoneConfiguration zoneCfg = (KJBZoneConfiguration) originalConfiguration;
        zoneCfg.acceptFolderSelector( mediaSelector );
        zoneCfg.acceptEncodingConfigurator( encodingConfigurator );

        PanelNode encodingNode = new PanelNode( encodingConfigurator );
        PanelNode mediaSelectorNode = new PanelNode( mediaSelector );
        PanelNode scanResultsConfiguratorNode = new PanelNode( scanResultsConfigurator );

        // The order of the children here sets the order of the pages under root.
        root.add( encodingNode );
        root.add( mediaSelectorNode );
        root.add( scanResultsConfiguratorNode );
    }

    protected void destroyConfigurationPanel()
    {
        // The null check makes a repeated call, or a call before initConfigurationPanel, a no-op.
        if ( null != clientPanel )
        {
            clientPanel.destroy();
            clientPanel = null;
        }
    }

    protected boolean initConfigurationPanel( JPanel component )
    {
        DebugSettings.init();
        clientPanel =  new MainPanel();
        clientPanel.setMode( 2 );

        SkinContext c = clientPanel.getContext();
        c.setSkinApi( api.skin );
        c.setContentPane( component );

        clientPanel.attachToFrame();

        // A null model leaves the category tree empty, and the slider reset and setState(false)
        // start the panel inactive.
        clientPanel.getCategoryTree().setModel( null );

        InstanceSlider seekSlider = clientPanel.getSeekSlider();
        seekSlider.setValue( seekSlider.getMinimum() );
        clientPanel.setState(false);

        return true;
    }
    public boolean initializeConfiguration( JPanel component, String zoneName,String serverList )
    {
        // Support setup comes before the base-class setup, the same order showWizardConfiguration
        // uses.
        initJukeboxSupport();

        return super.initializeConfiguration( component, zoneName, serverList );
    }

    protected void initConfiguration()
    {
        super.initConfiguration();

        originalConfiguration = (KJBZoneConfiguration)dataHolder.getZoneConfiguration();
        KJBClientServerZoneConfiguration cfg = (KJBClientServerZoneConfiguration)dataHolder.getClientServerZoneConfiguration();

        // If either record is missing, both are replaced. For example, a stored zone record is
        // discarded when only the client-server record is absent, and a new key is made.
        if ( (null == originalConfiguration) || ( null == cfg) )
        {
            originalConfiguration = new KJBZoneConfiguration();
            cfg = new KJBClientServerZoneConfiguration();

            SecretKeySpec key = null;
            try {
                // Uses the KeyGenerator default key size for Blowfish.
                key = (SecretKeySpec) KeyGenerator.getInstance("Blowfish").generateKey();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();  
            }

            // The raw key bytes become a String through ISO-8859-1, one char per byte.
            cfg.setKey( new String( key.getEncoded(), Charset.forName( "ISO-8859-1" ) ) );

            // The new records are stored at once, so the data holder has them even before
            // updateStore runs.
            dataHolder.setServiceValue( originalConfiguration );
            dataHolder.setConfigValue( cfg );
        }

        ((KJBZoneConfiguration)originalConfiguration).setClientServerConfiguration(cfg);
    }

    /**
     * The client-server record is read back through the zone record's link, so changes made
     * through that link are the ones saved.
     */
    protected void updateStore()
    {
        KJBZoneConfiguration cfg = (KJBZoneConfiguration) originalConfiguration;

        dataHolder.setServiceValue( cfg );
        dataHolder.setConfigValue( cfg.getClientServerConfiguration() );
    }

    public boolean showWizardConfiguration( Wizard wizard, CreateWizard createWizard )
    {
        initJukeboxSupport();
        return super.showWizardConfiguration(wizard, createWizard );
    }

    /**
     * Sets up shared jukebox state for both configurator entry points, and makes a new
     * TreeNodeRegistry on each call.
     */
    private void initJukeboxSupport()
    {
        // constructed only for the side effects of its constructor
        new TreeNodeRegistry();

        if (true == JukeboxConfig.showTreeMediaLibrary)
        {
            // initialization background process for scan tree LIBRARY
            BackgroundMediaScanner.getInstance().initSkin(api.skin);
        }

        // The library takes the api's cache manager always, unlike initSkin, which depends on the tree-library flag.
        BackgroundMediaScanner.getInstance().onConsumerRemoved( api );
        ServiceInitializer.init();
    }

    protected ConfigParams getClientServerConfigParams()
    {
        return new ConfigParams(KJBClientServerZoneConfiguration.class, "JBConfiguration");
    }

    protected ConfigParams getServerConfigParams()
    {
        // Uses the same record name as the client-server params but a different class.
        return new ConfigParams(KJBZoneConfiguration.class, "JBConfiguration");
    }

    public ServiceConstants getConstant()
    {
        return JukeboxService.getInstance();
    }
}
