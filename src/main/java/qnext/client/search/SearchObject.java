/*
 * Tracks one search the user started: its id, type, text, result counters and start time, plus a
 * Swing tree node that wraps this object for display. The owning SearchManager supplies the
 * localized strings for toString and getStatusText, and is told through searchFinished when the
 * search first becomes finished. Closed state is not kept here but read from the attached
 * SearchRequest, and with no request the search counts as open. start sets the text and type and
 * resets the counters before results come in.
 */
package qnext.client.search;

import com.zalrelix.utility.Toolbox;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.tree.DefaultMutableTreeNode;

public class SearchObject
{
    public final static int TYPE_LOCAL = 0;
    public final static int TYPE_ZONE = 1;
    public final static int TYPE_PROPAGATE = 2;

    protected SearchRequest request;

    private int searchType;
    private int searchId;
    private String searchString;
    private DefaultMutableTreeNode treeNode;
    private SearchManager owner;

    protected long startTime;
    protected long endTime;
    protected String startTimeText;
    protected int peersFound;
    protected int servicesFound;
    protected int zonesFound;
    protected int resultCount;

    public SearchObject (int searchId, SearchManager client)
    {
        this.startTime = 0;
        this.endTime = 0;
        this.startTimeText = "";
        this.peersFound = 0;
        this.zonesFound = 0;
        this.servicesFound = 0;
        this.resultCount = 0;
        this.request = null;

        this.searchId = 0;
        this.searchType = 0;
        this.searchString = "";
        // The node's user object is this search, so a tree shows the text from toString.
        this.treeNode = new DefaultMutableTreeNode (this);
        this.owner = null;

        this.searchId = searchId;
        this.owner = client;
    }

    public DefaultMutableTreeNode getTreeNode()
    {
        return (this.treeNode);
    }

    public String toString()
    {
        // The search text replaces %1; a finished search then gets the completion string appended,
        // an open one an ellipsis.
        String buffer = Toolbox.replaceAll (owner.getApplication().stringTable.findStringTableEntry ("search.results.for"),
            "%1", searchString);

        if (isClosed())
            buffer = buffer + owner.getApplication().stringTable.findStringTableEntry ("search.complete");
        else
            buffer += "...";

        return (buffer);
    }

    public String getStatusText()
    {
        String buffer;

        // The start time and the peer, zone and service counts fill %1 to %4; resultCount is not
        // shown.
        buffer = Toolbox.replaceAll (owner.getApplication().stringTable.findStringTableEntry ("search.started"), "%1", startTimeText);
        buffer = Toolbox.replaceAll (buffer, "%2", Integer.toString (this.peersFound));
        buffer = Toolbox.replaceAll (buffer, "%3", Integer.toString (this.zonesFound));
        buffer = Toolbox.replaceAll (buffer, "%4", Integer.toString (this.servicesFound));

        return (buffer);
    }

    private void resetCounters()
    {
        this.peersFound = 0;
        this.zonesFound = 0;
        this.servicesFound = 0;
        this.resultCount = 0;
        return;
    }

    protected void start (int searchType, String searchString)
    {
        this.searchString = searchString;
        this.searchType = searchType;

        resetCounters();
        Calendar calendar = Calendar.getInstance();
        // The time is kept both as localized text for display and as milliseconds in startTime.
        startTimeText = DateFormat.getDateTimeInstance (DateFormat.LONG, DateFormat.MEDIUM).format (calendar.getTime());
        startTime = System.currentTimeMillis();
    }

    public int getSearchID()
    {
        return (searchId);
    }

    public int getSearchType()
    {
        return (searchType);
    }

    public String getSearchString() {
        return (searchString);
    }

    public boolean isClosed()
    {
        if (request == null)
            return (false);
        else
            return (request.isClosed());
    }

    public void setFinished (boolean done)
    {
        // True only on the move from open to done, so repeated setFinished(true) calls record
        // endTime and notify the owner once.
        boolean changed = ((isClosed() == false) && done);

        if (changed == true)
            endTime = System.currentTimeMillis();

        // The request sends its response once both flags are set, whichever setter sets the second
        // one.
        request.setLocalClosed (done);
        request.setClosed (done);

        if (changed == true)
            owner.searchFinished();
    }
}
