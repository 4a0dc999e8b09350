/*
 * Provides fixed identifiers, display names and dialog sizes for the service through a lazily
 * created singleton. getInstance is synchronized, so concurrent first calls still produce a single
 * instance. The connection URL is built from the HTTP application id. getLocationName answers one
 * location id itself and hands every other id to ServiceBase.
 */
package qnext.external.services.qnextmypc;

import java.awt.Dimension;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.debug.Debug;

public class MyPCApplicationInfo extends ServiceBase
{
    final public static String USER_PROPERTIES_TITLE  = "MyPC.UserProperties";
    final public static String TAB_DIALOG_TITLE = "MyPC.TabDialog";
    final public static Dimension DEFAULT_DIALOG_SIZE = new Dimension( 460, 370 );
    final public static Dimension SMALL_DIALOG_SIZE = new Dimension( 400, 350 );
    final public static Dimension LARGE_DIALOG_SIZE = new Dimension( 650, 500 );

    private static MyPCApplicationInfo instance;

    private MyPCApplicationInfo()
    {
    }

    public static synchronized MyPCApplicationInfo getInstance()
    {
        if( null == instance )
            instance = new MyPCApplicationInfo();

        return instance;
    }

    public String getHttpApplicationId()
    {
        return "PLQNEXTMYPCHTTPAPPL";
    }

    public String getServiceName()
    {
        return "qnextmypc";
    }

    public String getProductCode()
    {
        return "PLHTTPMYPC";
    }

    public String getLongDisplayName()
    {
        return "QnextMyPC";
    }

    public String getDisplayName()
    {
        return "MyPC";
    }

    /**
     * The path under which the client's web server answers the remote viewers.
     */
    public String getConnectionUrl()
    {
        // With the id above, the result is "/PLQNEXTMYPCHTTPAPPL/". Changing getHttpApplicationId
        // changes this path as well.
        return "/" + getHttpApplicationId() + "/";
    }

    public String getPathName()
    {
        return "qnextmypc";
    }

    public String getLocationName( int location )
    {
        String name = null;
        // Only id 5 gets the long display name; any other id is logged at INFO and resolved by
        // ServiceBase.
        if( location == 5 )
            name = getLongDisplayName();
        else
        {
            Debug.log(
                "Invalid location id: " + location,
                Debug.ErrorLevel.INFO, true );
            name = super.getLocationName( location );
        }

        return name;
    }
}
