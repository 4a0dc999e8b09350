/*
 * Plugs the jukebox service into the ClientBase framework. It supplies the service constant,
 * creates a JukeboxClient for each peer and names the config records for client-server and cookie
 * settings. initializeClient sets up debug settings and the service before delegating to the base
 * class. It then checks the peer's client version against a deprecated list and, when the tree
 * media library is on, gives the skin to the background media scanner. Searches go to the peer's
 * JukeboxClient as commands.
 */
package qnext.external.services.jukebox;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.base.ClientBase;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.data.VersionCompatibility;
import qnext.external.services.jukebox.client.JukeboxClient;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.jukebox.common.ServiceInitializer;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class KJBClient extends ClientBase
{
    public JukeboxService getConstant()
    {
        return JukeboxService.getInstance();
    }

    public KBaseClient newClientObject(CommonAPI _api, BroadcastNode _clientRegistry, Object _peerID)
    {
        return new JukeboxClient( _api, _clientRegistry, _peerID);
    }

    public boolean initializeClient(BroadcastNode clientRegistry, JPanel component, PeerServiceDescriptor peerServiceDescriptor)
    {
        DebugSettings.init();
        ServiceInitializer.init();

        boolean ret = super.initializeClient(clientRegistry, component, peerServiceDescriptor);

        // Runs after the base setup, and its outcome never changes the returned value: an
        // incompatible version only shows a message.
        checkVersionCompatibility();
        
        if (true == JukeboxConfig.showTreeMediaLibrary)
        {
            // initialization background process for scan tree LIBRARY

            BackgroundMediaScanner.getInstance().initSkin(api.skin);
        }

        return ret;
    }

    /**
     * The cast fails with ClassCastException if the registry holds a client of another type for
     * peerId.
     */
    protected void performSearch( String search )
    {
        ((JukeboxClient)clientRegistry.getClient(peerId)).dispatchCommand( search );
    }

    protected void initConfiguration()
    {
        super.initConfiguration();

        KJBClientCookie clientCookie = (KJBClientCookie)configuration.getClientValue();

        // A missing cookie is replaced by a new KJBClientCookie and stored back, so later casts of
        // getClientValue find one.
        if (null == clientCookie)
        {
            clientCookie = new KJBClientCookie();
            configuration.setClientValue(clientCookie);
        }
    }

    /** The id of the peer this client serves, as the client's filters find it. */
    public Integer getId()
    {
        // Returns a new Integer on each call, so compare results with equals, not ==.
        return new Integer(peerId);
    }

    protected ConfigParams getClientServerConfigParams()
    {
        // Same class and record name that KJBConfiguration uses for its client-server params.
        return new ConfigParams(KJBClientServerZoneConfiguration.class, "JBConfiguration");
    }

    protected ConfigParams getCookieConfigParams()
    {
        return new ConfigParams(KJBClientCookie.class, "JBCookie");
    }

    protected void checkVersionCompatibility()
    {
        // Each row is one four-part version that VersionCompatibility is given as deprecated.
        int[][] deprecatedVersions =
        {
            { 0,0,0,0 }, { 2,1,0,20 }, { 2,1,0,21 }
        };

        VersionCompatibility versionInfo = new VersionCompatibility( deprecatedVersions);

        if (false == versionInfo.isCompatible( getVersion(), descriptor.getClientVersion() ))
        {
            String service= KJBSkinLocale.titleOf( KJBSkinLocale.serviceNameId );

            // The frame that holds component parents the message, which is titled with the
            // localized service name.
            SkinFrame sf = SkinWindow.getSkinFrame( component );
            versionInfo.showIncompatibleMessage(api.skin, sf.getFrame() , service );
        }
    }

}
