/*
 * Adapts the host's HTTP application callbacks to the MyPC singletons. Each callback fetches
 * MyPCManager or MyPCApplicationInfo through getInstance, forwards the call, and traces it when
 * MyPCTrace.traceApi is set. GET and POST both go through the private processHttp, which turns any
 * Throwable into a false result. Failures in child connections, initialize and createMenu are
 * logged and then rethrown. The menu item is built from the inherited api and its skin, and both
 * must be non-null by the time createMenu runs.
 */
package qnext.external.services.qnextmypc;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.gui.skinsupport.Marker;
import qnext.external.services.core.system.util.ApplicationState;
import qnext.external.services.ui.MemoryUtils;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.util.log.ServiceLog;
import qnext.external.services.debug.Debug;
import qnext.services.DefaultHTTPApplication;

public class KMyPCHTTPApplication extends DefaultHTTPApplication implements Marker
{
    public KMyPCHTTPApplication()
    {
    }

    public String getName()
    {
        String name = MyPCApplicationInfo.getInstance().getLongDisplayName();
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "getName: " + name );
        return name;
    }

    public String getIdentification()
    {
        String id = MyPCApplicationInfo.getInstance().getHttpApplicationId();
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "getIdentification: " + id );
        return id;
    }

    public String getVersion()
    {
        // The version reported to the host is the connection URL from MyPCResource, not a release
        // number.
        String link = MyPCResource.getConnectionUrl();
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "getVersion: " + link );
        return link;
    }

    public boolean isPublic()
    {
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "isPublic: true" );
        // Always answers true, without consulting any state.
        return true;
    }

    public boolean isActive()
    {
        // Activity follows whether the manager is enabled, so the host sees the application as
        // inactive whenever the manager is disabled.
        boolean b = MyPCManager.getInstance().isEnabled();
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "isActive:" + b );
        return b;
    }

    public boolean processValidationFailure( HTTPConnect connection )
    {
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "processValidationFailure:" );
        return MyPCManager.getInstance().processValidationFailure( connection );
    }

    /**
     * Shared by processGet and processPost. isPost only changes the trace text, because both pass
     * the connection to the same manager method.
     */
    private boolean processHttp( HTTPConnect connection, final boolean isPost )
    {
        // Stays false if the manager throws, so a failure is reported as an unhandled request and
        // does not propagate to the host.
        boolean status = false;
        try
        {
            if( MyPCTrace.traceApi )
                MyPCTrace.trace( "processHttp isPost=" + isPost );

            status = MyPCManager.getInstance().processHttp( connection );
            // The result is traced under the authentication flag, not the API flag, so it appears
            // even when API tracing is off.
            if( MyPCTrace.traceAuth )
                MyPCTrace.trace( "processHttp success=" + status );
        }
        catch( Throwable e )
        {
            Debug.logExceptionAt( e, Debug.ErrorLevel.WARN );
        }
        return status;
    }

    public boolean processGet( HTTPConnect connection )
    {
        return processHttp( connection, false );
    }

    public boolean processPost( HTTPConnect connection )
    {
        return processHttp( connection, true );
    }

    public void processChildConnection( HTTPConnect connection, int threadId, Socket socket )
    {
        try
        {
            if( MyPCTrace.traceApi )
                MyPCTrace.trace( "processChildConnection SSID=" + threadId );
            MyPCManager.getInstance().processChildConnection( connection, threadId, socket );
        }
        catch( Throwable e0 )
        {
            Debug.logExceptionAt( e0, Debug.ErrorLevel.WARN );
            // Wrapped as unchecked so that checked exceptions and errors can leave a method with
            // no throws clause; the caller still sees the failure after it has been logged.
            throw new RuntimeException( e0 );
        }
    }

    public long serverAuthenticationRequest( final String login, final String password )
    {
        // The password is masked in the trace, and only the login is printed.
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "serverAuthenticationRequest " + login + "/" + "***" );
        return MyPCManager.getInstance().serverAuthenticationRequest( login, password );
    }

    public void initialize( String arg )
    {
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "initialize: " + arg );

        // Short keys are installed before the manager is initialized, whether or not that
        // initialization succeeds.
        MemoryUtils.installShortKeys();
        try
        {
            // super.api is handed to the manager. On a RuntimeException the failure is logged at
            // WARN and to the service log with code 17, then rethrown so the host sees that
            // initialization failed.
            MyPCManager.getInstance().initialize( arg, super.api );
            // Logged only when manager initialization returned normally.
            ServiceLog.logInfo( 0 );
        }
        catch( RuntimeException e0 )
        {
            Debug.logExceptionAt( e0, Debug.ErrorLevel.WARN );
            ServiceLog.logError( 17, e0 );
            throw e0;
        }
    }

    public void close()
    {
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "close" );
        MyPCManager.getInstance().close();
        ServiceLog.logInfo( 1 );
    }

    public String getConfigurationData()
    {
        String s = MyPCManager.getInstance().getConfigurationData();
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "getConfigurationData: " + s );
        return s;
    }

    private void addMenuItem( JComponent component )
        throws IllegalStateException, IllegalArgumentException
    {
        // Checked in the order api, skin, component, so the first missing piece decides the
        // exception type and message.
        if( null == api )
            throw new IllegalStateException( "The http api is not initialized" );
        if( null == api.skin )
            throw new IllegalStateException( "The skin api is not initialized" );
        if( null == component )
            throw new IllegalArgumentException( "Invalid menu component" );
        // The skin menu factory receives the fixed menu id, the long display name as the label,
        // this instance, the parent component and 100.
        InstanceMenuItem menu = api.skin.getUtility().getSkinMenu().constructMenuItem(
            "Menu.HTTP.Application.PLQNEXTMYPCHTTPAPPL",
            getName(),
            this,
            component,
            100 );
        menu.setIcon( MyPCResource.getIcon( getClass() ) );
        // Enabled only if the application state equals 1 at the moment the menu is built; nothing
        // here updates it later.
        menu.setEnabled( ApplicationState.getState() == 1 );
        menu.setMnemonic( 'M' );
    }

    public void createMenu( JComponent component )
    {
        // With tracing on, a null component throws NullPointerException here, before addMenuItem
        // can reject it with IllegalArgumentException.
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "createMenu component: " + component.toString() );

        try
        {
            addMenuItem( component );
        }
        catch( RuntimeException e0 )
        {
            // Logged and rethrown unchanged, so the IllegalStateException or
            // IllegalArgumentException from addMenuItem reaches the caller.
            Debug.logExceptionAt( e0, Debug.ErrorLevel.WARN );
            throw e0;
        }
    }

    public void actionPerformed( ActionEvent event )
    {
        if( MyPCTrace.traceApi )
            MyPCTrace.trace( "actionPerformed event: " + event.toString() );
        // Every event triggers the same manager action, and the event's content is used only for
        // tracing.
        MyPCManager.getInstance().performAction();
    }
}
