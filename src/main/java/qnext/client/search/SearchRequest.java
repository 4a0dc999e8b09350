package qnext.client.search;

import java.io.Serializable;

import qnext.client.server.PeerThread;

/**
 * Search request passed between peers. Only the fields that are not transient travel. After
 * deserialization, initializeTransients must run before zones are added: transient strings come
 * back null, and += would then prepend the text "null".
 */
public class SearchRequest implements Serializable {
    protected boolean propogate;
    protected String searchString;
    protected int ownerUID;
    protected int searchID;
    protected int pathUID[];

    //----------------------------------------------------------------------
    // Transients used by the search engine here on out
    //----------------------------------------------------------------------

        // When the request was created and when its response was sent
    protected transient long eventStart;
    protected transient long eventEnd;

        // Zones added locally, separated by newlines
    private transient String localZones;

        // Zone lists added from other responses. The response
        // carries the local zone list followed by this one
    private transient String remoteZones;

    protected transient boolean purgeable;

    private transient int propogateCount;

        // The request counts as closed only when both
        // this flag and the local closed flag are set
    private transient boolean closed;

    private transient boolean localClosed;

        // Set once our response has been sent so that
        // it is sent only once
    private transient boolean remoteResponseSent;

        // The peer connection the response is sent back through
    private transient PeerThread pipe;

        // Counters copied into the response
    protected transient int peersSearched;
    protected transient int zonesSearched;
    protected transient int servicesSearched;

    public SearchRequest (SearchObject request, int uid)
    {
        this.propogateCount = 0;
        this.closed = false;
        this.localClosed = false;
        this.remoteResponseSent = false;

        this.peersSearched = 0;
        this.zonesSearched = 0;
        this.servicesSearched = 0;
        this.pipe = null;

        this.localZones = "";
        this.remoteZones = "";

        // Propagation is on only for TYPE_PROPAGATE searches.
        this.propogate = (request.getSearchType() == SearchObject.TYPE_PROPAGATE ? true:false);
        this.searchString = request.getSearchString();
        this.searchID = request.getSearchID();
        this.ownerUID = uid;

        // Now build our little path the first time we are initialized
        // our UID will be the only one in the trace path
        this.pathUID = new int[1];
        this.pathUID[0] = uid;

        // Lets get the time that this search was initiated
        this.eventStart = System.currentTimeMillis();

        return;
    }

    public SearchRequest (SearchRequest old, int uid)
    {
        this.propogateCount = 0;
        this.closed = false;
        this.localClosed = false;
        this.remoteResponseSent = false;
        this.peersSearched = 0;
        this.zonesSearched = 0;
        this.servicesSearched = 0;
        this.pipe = null;
        this.localZones = "";
        this.remoteZones = "";
        this.propogate = old.propogate;
        this.searchString = old.searchString;
        this.searchID = old.searchID;
        this.ownerUID = old.ownerUID;

        // Copy the path of the original request and append this UID
        this.pathUID = new int[old.pathUID.length + 1];
        System.arraycopy (old.pathUID, 0, this.pathUID, 0, old.pathUID.length);
        this.pathUID[old.pathUID.length] = uid;

        // Lets get the time that this search was initiated
        this.eventStart = System.currentTimeMillis();

        return;
    }

    public void initializeTransients()
    {
        this.eventStart = 0l;
        this.eventEnd = 0l;

        this.localZones = "";
        this.remoteZones = "";

        this.purgeable = false;

        this.propogateCount = 0;
        this.closed = false;
        this.localClosed = false;
        this.remoteResponseSent = false;

        this.pipe = null;

        this.peersSearched = 0;
        this.zonesSearched = 0;
        this.servicesSearched = 0;
    }

    protected void addLocalZone (String zone)
    {
        // Null zones are skipped. Each zone ends with a newline.
        if (zone != null)
            localZones += zone + "\n";

        return;
    }

    protected void addRemoteZoneList (String list)
    {
        // Lists are appended as-is, with no separator added.
        if (list != null)
            remoteZones += list;

        return;
    }

    protected String getLocalZoneList()
    {
        return (localZones);
    }

    protected String getRemoteZoneList()
    {
        return (remoteZones);
    }

    protected void sendRemoteResponse()
    {
        // eventEnd is set only on the first call.
        if (remoteResponseSent == false)
            this.eventEnd = System.currentTimeMillis();

        // Sent only if a pipe is attached. The sent flag is set anyway, so a request closed before
        // its pipe is set never sends later.
        if ((remoteResponseSent == false) && (getPipe() != null))
        {
            if (getPipe().getAppContext().isDebugEnabled ("search") == true)
                System.out.println ("Remote search ID: " + getSearchID() + " has completed ");

            SearchResponse response = new SearchResponse (this, true);
            response.peersSearched = this.peersSearched;
            response.zonesSearched = this.zonesSearched;
            response.servicesSearched = this.servicesSearched;

            // The zone list is the local zones followed by the remote lists.
            StringBuffer buffer = new StringBuffer().append (localZones);
            buffer.append (remoteZones);
            response.setZoneList (buffer.toString());

            getPipe().sendObject (response);
        }

        remoteResponseSent = true;
    }



            //----------------------------------------------------------------------
            // Accessors
            //----------------------------------------------------------------------

    public boolean getPropogate() {
        return (propogate);
    }

    public String getSearchSpecification() {
        return (searchString);
    }

    public int getOwnerUID() {
        return (ownerUID);
    }

    public int getSearchID() {
        return (searchID);
    }

    public int[] getSearchPath() {
        // Returns the internal array, so changes by the caller alter this request's path.
        return (pathUID);
    }

    public PeerThread getPipe()
    {
        return (this.pipe);
    }
    public void setPipe (PeerThread pipe)
    {
        this.pipe = pipe;
        return;
    }

    /**
     * True if the uid appears anywhere in the path.
     */
    public boolean pathContains (int uid)
    {
        boolean result = false;

        for (int i = 0; i < pathUID.length; i++)
        {
            if (pathUID[i] == uid)
            {
                result = true;
                break;
            }
        }

        return (result);
    }

    public int getPropogateCount()
    {
        return (this.propogateCount);
    }
    public void setPropogateCount (int count)
    {
        this.propogateCount = count;
        return;
    }

    public boolean isClosed()
    {
        return ((this.closed == true) && (this.localClosed == true));
    }
    public synchronized void setClosed (boolean value)
    {
        closed = value;

        if (isClosed() == true)
            sendRemoteResponse();
    }
    public synchronized void setLocalClosed (boolean value)
    {
        this.localClosed = value;

        if (isClosed() == true)
            sendRemoteResponse();
    }
}
