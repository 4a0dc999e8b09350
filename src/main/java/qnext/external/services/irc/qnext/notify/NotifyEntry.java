/*
 * Tracks the sign-on state of one watched nick. A wrapped GUI entry supplies the nick, note and
 * flags, while this class keeps whether the nick is online, on which server, its hostmask and a
 * timestamp. signOn and formatSignOff move the entry between online and offline and return report
 * text. formatSignOn rebuilds the sign-on text once the hostmask is known, and getOnlineSeconds
 * measures from the last state change. Equality and hash code rest only on the wrapped GUI entry.
 */
package qnext.external.services.irc.qnext.notify;

import java.util.Date;

public class NotifyEntry
{

    private String server;
    /**
     * Set on both sign-on and sign-off, so while the nick is online it holds when the nick came
     * on; it drives getOnlineSeconds and the time shown by formatSignOn.
     */
    private long signOffTime;
    private boolean online;
    private String hostmask;

    //wrapper around the corresponding notify entry in the gui :
    private qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry source;

    public NotifyEntry(qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry source)
    {
        this.source = source;

        hostmask = "";
        online = false;
        server = null;

    }

    /** takes over the gui entry of the given entry */
    void copyFrom(NotifyEntry by)
    {
        source = by.source;
    }

    boolean isOnline()
    {
        return online;
    }

    boolean matchesServer(String serv)
    {
        // The online check runs first, so an offline entry, whose server is null, returns false
        // without dereferencing it.
        return online && server.equalsIgnoreCase(serv);
    }

    String getServer()
    {
        return server;
    }

    void setHostmask(String hostmask)
    {
        this.hostmask = hostmask;

    }

    String getHostmask()
    {
        return hostmask;
    }

    String getNick()
    {
        return source.getNick();
    }

    String getInfo()
    {
        return source.getNote();
    }

    boolean isServiceBot()
    {
        return source.isPerformWhois();
    }

    boolean isBlocked()
    {
        return source.isSoundOnline();
    }

    boolean isIgnored()
    {
        return source.isSoundOffline();
    }

    String getSignOffText()
    {
        // This returns more than text: it also marks the entry offline and clears its server.
        return formatSignOff(false, false);
    }

    /** show hostmask and time */
    String formatSignOff(boolean showHostmask, boolean showTime)
    {
        signOffTime = System.currentTimeMillis();

        StringBuffer buffer = new StringBuffer(getNick());

        if(showHostmask)
        {
            buffer.append(" [");
            buffer.append(getHostmask());
            buffer.append(']');
        }

        buffer.append(" : signed off server ");
        buffer.append(server);

        if(showTime)
        {
            buffer.append(" at ");
            buffer.append(new Date(signOffTime));
        }

        String info = getInfo();
        if(info.length() != 0)
        {
            buffer.append(" (");
            buffer.append(info);
            buffer.append(')');
        }

        // Cleared only after the server name has been appended above, so the report still names
        // the server that was left, e.g. "bob [host] : signed off server irc.example.net".
        online = false;
        server = null;

        return buffer.toString();

    }

    String signOn(String serverHostmask)
    {

        signOffTime = System.currentTimeMillis();
        online = true;
        // State is set before formatting so the returned text names the new server and later calls
        // to matchesServer see it.
        server = serverHostmask;

        return formatSignOn(false, false);
    }

    /** show hostmask and time */
    String formatSignOn(boolean showHostmask, boolean showTime)
    {

        StringBuffer buffer = new StringBuffer(getNick());

        if(showHostmask)
        {
            buffer.append(" [");
            buffer.append(getHostmask());
            buffer.append(']');
        }

        buffer.append(" : signed on server ");
        buffer.append(server);

        if(showTime)
        {
            buffer.append(" at ");
            buffer.append(new Date(signOffTime));
        }

        String info = getInfo();
        if(info.length() != 0)
        {
            buffer.append(" (");
            buffer.append(info);
            buffer.append(')');
        }

        return buffer.toString();
    }

    long getOnlineSeconds()
    {
        // Example: an entry that signed on 90,500 ms ago gives 90, since the long division
        // truncates.
        return (System.currentTimeMillis() - signOffTime) / 1000L;
    }

    @Override
    public String toString()
    {
        return getNick();
    }
    
    @Override
    public boolean equals(Object other)
    {
        if(this == other)
        {
            return true;
        }
        if(!(other instanceof NotifyEntry))
        {
            return false;
        }
        final NotifyEntry that = (NotifyEntry) other;
        // Two entries are equal when they wrap equal GUI entries or both wrap null; online state,
        // server and hostmask are ignored, which keeps this consistent with hashCode.
        if (source != null
            ? !source.equals(that.source)
            : that.source != null)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return source != null ? source.hashCode() : 0;
    }
}
