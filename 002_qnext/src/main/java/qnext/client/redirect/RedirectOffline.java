package qnext.client.redirect;

import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qnext.client.internal.QNextServerLayer;
import qnext.client.upnp.UpnpManager;

public class RedirectOffline implements QNextServerLayer
{
    private String server = "";
    private int userId = 0;

    public RedirectOffline()
    {
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public String getServer()
    {
        return server;
    }

    public void setDebug(boolean flags)
    {
    }

    public void setAdvertisementCallback(QNextServerLayer.AdvertisementCallback callback)
    {
        // The callback is invoked at once with two nulls and is not kept, so it must not be null.
        callback.onAdvertisement (null, null);
    }

    public Response getClassCRCBlock(
        String packagePath,
        String refreshSeed
    )
    {
        Response response = new Response();
        String crcBlock = null;

        // Any exception from building the CRC block, including a bad path, gives status -118 with
        // the matching message and no data.
        try
        {
            crcBlock = Toolbox.generateCRCPackage (new File (packagePath).getAbsolutePath());
            response.setStatus (1);
            response.setData (crcBlock);
        }
        catch (Exception ex)
        {
            response.setStatus (-118);
            response.setMessage (qnext.common.ErrorMessages.getMessage (-118));
        }

        return (response);
    }

    public Response localProxyChange (
        int hSysuser,
        int hSysproxy,
        int did,
        boolean add
    )
    {
        ProxyChangeResult text = new ProxyChangeResult();
        text.message = "";

        Response response = new Response();
        response.setStatus (1);
        response.setData (text);

        return (response);
    }

    public Response accountLogin(
        int hSysproxy,
        String sSysaccount,
        boolean bAllowProxies,
        ArrayList aInitag,
        int hSysinit
    )
    {
        // This id is what userValidate and userRedirect later compare against.
        userId = hSysproxy;
        LoginResult login = new LoginResult();
        login.status = 1;
        login.accountStatus = 1;
        login.tags = new ArrayList();

        // One null tag is added per init tag so both lists have the same size. aInitag must not be
        // null.
        for (int i = 0; i < aInitag.size(); ++i)
            login.tags.add (null);

        Response response = new Response();
        response.setStatus (1);
        response.setData (login);

        return (response);
    }

    public Response accountLogout(
        int hSysproxy,
        int hSysuser,
        int hSysinit
    )
    {
        // Once this is reset to 0, no call validates, because userValidate also requires an id
        // above zero.
        userId = 0;
        Response response = new Response();
        response.setStatus (1);

        return (response);
    }

    public Response accountRegister(
        String sSysname,
        String sSyspassword
    )
    {
        Response response = new Response();
        response.setStatus (0);
        response.setMessage ("Unable to create an account while offline");

        return (response);
    }

    public Response userValidate(
        int hSysproxy,
        String sSysserial,
        int hSysinit
    )
    {
        // Valid only for the id recorded at login. The serial must equal the default UPnP instance
        // id and must not be null.
        boolean valid = ((hSysproxy > 0) && (hSysproxy == userId)
            && (sSysserial.equals (qnext.client.upnp.UpnpManager.getDefaultInstanceId())));

        Response response = new Response();
        response.setStatus (1);
        response.setData (new Boolean (valid));

        return (response);
    }

    public Response userRedirect (ArrayList aUsersys)
    {
        RedirectResult redirect = new RedirectResult();
        redirect.status = 0;
        redirect.detail = null;
        redirect.timeout = 5400;
        // One state is built per requested id, in the same order. Every element must be an
        // Integer.
        redirect.users = new UserRedirectState[aUsersys.size()];

        for (int i = 0; i < redirect.users.length; ++i)
        {
            UserRedirectState state = new UserRedirectState();
            state.redirectFlag = 0;
            state.userId = ((Integer)aUsersys.get (i)).intValue();
            // The address is two halves joined by ':', matching the default low and high addresses
            // of ServerUserStateRow.
            state.address = "0.0.0.0-0:0.0.0.0-0";

            if (state.userId == userId)
            {
                state.redirectFlag = 1;
                // For the logged-in user, both halves of the address are the default instance id.
                state.address = UpnpManager.getDefaultInstanceId()
                    + ":" + UpnpManager.getDefaultInstanceId();
            }

            redirect.users[i] = state;
        }

        Response response = new Response();
        response.setStatus (1);
        response.setData (redirect);

        return (response);
    }

    public Response userRedirectState(
        ArrayList aUsersys,
        ArrayList aRequest
    )
    {
        // aRequest is ignored, so this answers exactly as userRedirect does.
        return (userRedirect (aUsersys));
    }

    public Response proxyRequired (
        int did,
        int hSysproxy,
        int hSysuser
    )
    {
        Response response = new Response();
        response.setStatus (1);
        // This overload answers false, while proxyRequired(String) always answers true.
        response.setData (new Boolean (false));

        return (response);
    }

    public Response proxySet (
        int did,
        int hSysproxy,
        int hSysuser,
        List proxies
    )
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new Boolean (true));

        return (response);
    }

    public Response userName (int hSysuser)
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData ("Unknown");

        return (response);
    }

    public Response versionList()
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new ArrayList());

        return (response);
    }

    public Response updateRequest (
        String packagePath,
        QNextServerLayer.UpdateListener listener
    )
    {
        Response response = new Response();
        response.setStatus (0);
        response.setMessage ("Unable to update a file version while offline");

        return (response);
    }

    public Response userSearch (qnext.common.SearchCriterion[] search)
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new qnext.common.UserSearchResult[0]);

        return (response);
    }

    public Response accountUpdate (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        String attrs[]
    )
    {
        Response response = new Response();
        response.setStatus (0);
        response.setMessage ("Unable to update an account while offline");

        return (response);
    }

    public Response submitFeedback (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        String sSysemail,
        String sSystext,
        int jrCategory
    )
    {
        Response response = new Response();
        response.setStatus (0);
        response.setMessage ("Unable to submit feedback while offline");

        return (response);
    }

    public Response webSessionValidate (
        String sSyscookie,
        int hSysproxy,
        int hSysuser,
        int hSysinit
    )
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new Boolean (false));

        return (response);
    }

    public Response urlList()
    {
        // Each entry has the form KEY=URL.
        ArrayList urls = new ArrayList();

        urls.add ("URLSC=http://www.portal.example");
        urls.add ("URLDC=http://www.portal.example");
        urls.add ("URLSU=http://www.portal.example/update.html");
        urls.add ("URLQC=http://www.portal.example");
        urls.add ("URLRM=http://www.portal.example");
        urls.add ("URLQN=http://www.portal.example");
        urls.add ("URLSA=http://www.portal.example/ad.html");
        urls.add ("URLUK=http://www.portal.example");

        Response response = new Response();
        response.setStatus (1);
        response.setData (urls);

        return (response);
    }

    public Response getUserValues (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        ArrayList aKeysys
    )
    {
        Response response = new Response();
        response.setStatus (0);
        response.setMessage ("Unable to query user values while offline");

        return (response);
    }

    public Response setUserValues (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        ArrayList aKeysys,
        ArrayList aValuesys
    )
    {
        Response response = new Response();
        response.setStatus (0);
        response.setMessage ("Unable to set user values while offline");

        return (response);
    }

    public void setOemID (int oemID)
    {
    }

    public int getOemID()
    {
        // Always 0, because setOemID stores nothing.
        return (0);
    }

    public void setClientKey (byte key[], String codeword)
    {
    }

    public Response tellFriend (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        String sSystoname,
        String sSystoemail,
        String sSysfromname,
        String sSyfromemail,
        String text
    )
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new Boolean (true));

        return (response);
    }

    public Response proxyRequired (String proxyHost)
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new Boolean (true));

        return (response);
    }

    public Response setPublicZones (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        QNextServerLayer.PublicZone zones[]
    )
    {
        Response response = new Response();
        response.setStatus (1);
        response.setData (new Boolean (true));

        return (response);
    }
}
