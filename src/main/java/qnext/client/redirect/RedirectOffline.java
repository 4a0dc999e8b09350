/*
 * Answers the client's server-layer requests locally, with no server contact, so the client can
 * run offline. Each request method builds a new ServerResponse. It carries status 1 with canned
 * data, status 0 with a message for operations that need the server, or -118 when the CRC package
 * cannot be built. The only state shared between calls is userId: accountLogin records the proxy
 * handle there, accountLogout clears it to 0, and userValidate and userRedirect compare against
 * it. So validation and redirect marking succeed only between a login and its logout.
 * getClassCRCBlock is the one method that does real work, reading a local package path.
 */
package qnext.client.redirect;

import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qnext.client.internal.QNextServerLayer;
import qnext.client.upnp.UpnpManager;

public class RedirectOffline implements QNextServerLayer
{
    /**
     * Only stored and returned here; no method uses it to reach a host.
     */
    private String server = "";
    /**
     * Zero means nobody is logged in; the handle comparisons in userValidate and userRedirect
     * depend on it.
     */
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

    /**
     * The debug flag is ignored.
     */
    public void setDebug(boolean flags)
    {
    }

    public void setAdvertisementCallback(QNextServerLayer.AdvertisementCallback callback)
    {
        // The callback runs at once on the caller's thread with two nulls, so no advertisement is
        // ever delivered; passing a null callback throws.
        callback.onAdvertisement (null, null);
    }

    public ServerResponse getClassCRCBlock(
        String packagePath,
        String refreshSeed
    )
    {
        ServerResponse response = new ServerResponse();
        String crcBlock = null;

        try
        {
            // A relative path is resolved against the working directory first; refreshSeed plays
            // no part.
            crcBlock = Toolbox.generateCRCPackage (new File (packagePath).getAbsolutePath());
            response.setStatus (1);
            response.setData (crcBlock);
        }
        catch (Exception ex)
        {
            // Any exception from generation ends here with error -118 and its matching message,
            // and no data is set.
            response.setStatus (-118);
            response.setMessage (qnext.common.ErrorMessages.getMessage (-118));
        }

        return (response);
    }

    public ServerResponse localProxyChange (
        int hSysuser,
        int hSysproxy,
        int did,
        boolean add
    )
    {
        // All arguments are ignored; the caller always gets success with an empty text value.
        TextValue text = new TextValue();
        text.text = "";

        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (text);

        return (response);
    }

    public ServerResponse accountLogin(
        int hSysproxy,
        String sSysaccount,
        boolean bAllowProxies,
        ArrayList aInitag,
        int hSysinit
    )
    {
        // Remembered so later userValidate and userRedirect calls can recognise this handle as the
        // logged-in user.
        userId = hSysproxy;
        ZoneInfo login = new ZoneInfo();
        login.zoneId = 1;
        login.type = 1;
        login.members = new ArrayList();

        // One null member per element of aInitag, so the member count matches the request: three
        // tags give three nulls.
        for (int i = 0; i < aInitag.size(); ++i)
            login.members.add (null);

        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (login);

        return (response);
    }

    public ServerResponse accountLogout(
        int hSysproxy,
        int hSysuser,
        int hSysinit
    )
    {
        userId = 0;
        ServerResponse response = new ServerResponse();
        response.setStatus (1);

        return (response);
    }

    public ServerResponse accountRegister(
        String sSysname,
        String sSyspassword
    )
    {
        ServerResponse response = new ServerResponse();
        // Status 0 marks a refusal, with the message explaining why.
        response.setStatus (0);
        response.setMessage ("Unable to create an account while offline");

        return (response);
    }

    public ServerResponse userValidate(
        int hSysproxy,
        String sSysserial,
        int hSysinit
    )
    {
        // True only for a positive handle equal to the logged-in one, with the default UPnP
        // instance id as serial; after accountLogin(42, ...), userValidate(42, thatId, ...) is
        // true, but after logout userId is 0 and the positive test fails.
        boolean valid = ((hSysproxy > 0) && (hSysproxy == userId)
            && (sSysserial.equals (qnext.client.upnp.UpnpManager.getDefaultInstanceId())));

        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (new Boolean (valid));

        return (response);
    }

    public ServerResponse userRedirect (ArrayList aUsersys)
    {
        ZoneOptionGroup redirect = new ZoneOptionGroup();
        redirect.groupId = 0;
        redirect.groupName = null;
        redirect.count = 5400;
        // One option per requested user, in the same order.
        redirect.options = new ZoneOption[aUsersys.size()];

        for (int i = 0; i < redirect.options.length; ++i)
        {
            ZoneOption state = new ZoneOption();
            state.optionValue = 0;
            // Each list element must be an Integer or the cast throws ClassCastException.
            state.optionId = ((Integer)aUsersys.get (i)).intValue();
            state.optionLabel = "0.0.0.0-0:0.0.0.0-0";

            // For ids [5, 42] with userId 42, option 0 keeps value 0 and the fixed label, while
            // option 1 gets value 1 and the instance id twice around a colon.
            if (state.optionId == userId)
            {
                state.optionValue = 1;
                state.optionLabel = UpnpManager.getDefaultInstanceId()
                    + ":" + UpnpManager.getDefaultInstanceId();
            }

            redirect.options[i] = state;
        }

        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (redirect);

        return (response);
    }

    public ServerResponse userRedirectState(
        ArrayList aUsersys,
        ArrayList aRequest
    )
    {
        // The request list is ignored; the answer is the same as userRedirect.
        return (userRedirect (aUsersys));
    }

    public ServerResponse proxyRequired (
        int did,
        int hSysproxy,
        int hSysuser
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        // This overload always reports that no proxy is needed, while the host-name overload below
        // always reports that one is.
        response.setData (new Boolean (false));

        return (response);
    }

    public ServerResponse proxySet (
        int did,
        int hSysproxy,
        int hSysuser,
        List proxies
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (new Boolean (true));

        return (response);
    }

    public ServerResponse userName (int hSysuser)
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        // Any handle gets the same name.
        response.setData ("Unknown");

        return (response);
    }

    public ServerResponse versionList()
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (new ArrayList());

        return (response);
    }

    public ServerResponse updateRequest (
        String packagePath,
        QNextServerLayer.UpdateListener listener
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (0);
        response.setMessage ("Unable to update a file version while offline");

        return (response);
    }

    public ServerResponse userSearch (qnext.common.SearchCriteria[] search)
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (new qnext.common.AccountInfo[0]);

        return (response);
    }

    public ServerResponse accountUpdate (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        String attrs[]
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (0);
        response.setMessage ("Unable to update an account while offline");

        return (response);
    }

    public ServerResponse submitFeedback (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        String sSysemail,
        String sSystext,
        int jrCategory
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (0);
        response.setMessage ("Unable to submit feedback while offline");

        return (response);
    }

    public ServerResponse webSessionValidate (
        String sSyscookie,
        int hSysproxy,
        int hSysuser,
        int hSysinit
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (new Boolean (false));

        return (response);
    }

    public ServerResponse urlList()
    {
        // A fixed table of KEY=value entries, all pointing at one portal host.
        ArrayList urls = new ArrayList();

        urls.add ("URLSC=http://www.portal.example");
        urls.add ("URLDC=http://www.portal.example");
        urls.add ("URLSU=http://www.portal.example/update.html");
        urls.add ("URLQC=http://www.portal.example");
        urls.add ("URLRM=http://www.portal.example");
        urls.add ("URLQN=http://www.portal.example");
        urls.add ("URLSA=http://www.portal.example/ad.html");
        urls.add ("URLUK=http://www.portal.example");

        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (urls);

        return (response);
    }

    public ServerResponse getUserValues (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        ArrayList aKeysys
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (0);
        response.setMessage ("Unable to query user values while offline");

        return (response);
    }

    public ServerResponse setUserValues (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        ArrayList aKeysys,
        ArrayList aValuesys
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (0);
        response.setMessage ("Unable to set user values while offline");

        return (response);
    }

    /**
     * The OEM id is discarded, so getOemID always returns 0.
     */
    public void setOemID (int oemID)
    {
    }

    public int getOemID()
    {
        return (0);
    }

    /**
     * The key and codeword are ignored.
     */
    public void setClientKey (byte key[], String codeword)
    {
    }

    public ServerResponse tellFriend (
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
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        // Reports success without sending anything.
        response.setData (new Boolean (true));

        return (response);
    }

    public ServerResponse proxyRequired (String proxyHost)
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        response.setData (new Boolean (true));

        return (response);
    }

    public ServerResponse setPublicZones (
        int hSysproxy,
        int hSysuser,
        int hSysinit,
        QNextServerLayer.PublicZone zones[]
    )
    {
        ServerResponse response = new ServerResponse();
        response.setStatus (1);
        // Success is reported and the zones are discarded.
        response.setData (new Boolean (true));

        return (response);
    }
}
