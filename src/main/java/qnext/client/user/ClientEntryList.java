/*
 * Holds the zone entries that a PeerNodeClient has gathered from its peer threads, capped at 64.
 * Every public and protected method locks the list object. Additions and removals are mirrored
 * into client.connections, and both are refused when the client is not ready. The same id may
 * appear several times, once for each thread that reported it. The connection entry for an id is
 * kept until the last copy of that id is gone.
 */
package qnext.client.user;

import java.util.ArrayList;

import qnext.client.server.PeerThread;

public class ClientEntryList
{

    private PeerNodeClient client;
    /**
     * Raw list of ClientEntry objects in insertion order. It may hold several entries that share
     * an id.
     */
    private ArrayList entries;

    public ClientEntryList(PeerNodeClient client)
    {
        entries = new ArrayList();
        this.client = client;
    }

    private synchronized int getEntryCount()
    {
        return entries.size();
    }

    private synchronized ClientEntry getEntry(int index)
    {
        return (ClientEntry)entries.get(index);
    }

    private synchronized boolean addEntry(ClientEntry entry)
    {
        return entries.add(entry);
    }

    private synchronized boolean removeEntry(ClientEntry entry)
    {
        return entries.remove(entry);
    }

    /**
     * Keeps the first entry seen for each id, comparing each entry with those already kept. For
     * example, ids [5, 7, 5] give the first 5 and then 7. Returns null, not an empty list, when
     * the client is not ready.
     */
    protected synchronized ArrayList getDistinctEntries()
    {
        if(!client.isReady())
            return null;
        ArrayList unique = new ArrayList();
        for(int i = 0; i < getEntryCount(); i++)
        {
            ClientEntry entry = getEntry(i);
            boolean foundEntry = false;
            for(int j = 0; j < unique.size(); j++)
            {
                ClientEntry compareEntry = (ClientEntry)unique.get(j);
                if(compareEntry.getId() != entry.getId())
                    continue;
                foundEntry = true;
                break;
            }

            if(foundEntry)
                continue;
            unique.add(entry);
        }

        return unique;
    }

    public ClientEntry findZone(String name) { return findEntryByName(name); }

    /**
     * Matching ignores case and returns the earliest added entry. If nothing matches, including
     * when the name is null, the result is null.
     */
    public synchronized ClientEntry findEntryByName(String name)
    {
        for(int i = 0; i < getEntryCount(); i++)
        {
            ClientEntry entry = getEntry(i);
            if(entry.getName().equalsIgnoreCase(name))
                return entry;
        }

        return null;
    }

    public synchronized ClientEntry findEntryById(int uid)
    {
        for(int i = 0; i < getEntryCount(); i++)
        {
            ClientEntry entry = getEntry(i);
            if(entry.getId() == uid)
                return entry;
        }

        return null;
    }

    /**
     * A refused add returns false and changes nothing. client.connections is told before the entry
     * joins the local list. The inner synchronized block re-enters a lock this method already
     * holds.
     */
    protected synchronized boolean tryAddEntry(ClientEntry entry)
    {
        // the list holds at most 64 entries
        if(getEntryCount() >= 64)
            return false;
        if(!client.isReady())
            return false;
        client.connections.addEntry(entry.getName(), entry.getDescription(), entry.getId(), entry.getIcon());
        synchronized(this)
        {
            addEntry(entry);
        }
        return true;
    }

    /** A null thread takes off the entries of every thread. */
    protected synchronized boolean removeThreadEntries(PeerThread thread)
    {
        if(!client.isReady())
            return false;
        // Walking from the end keeps the indexes of entries not yet visited valid as earlier
        // removals shrink the list.
        for(int i = getEntryCount() - 1; i >= 0; i--)
        {
            ClientEntry entry = getEntry(i);
            if(thread != null && entry.getThread() != thread)
                continue;
            removeEntry(entry);
            // Another thread may still have supplied the same id, so the connection entry is
            // dropped only when no copy of the id remains.
            if(findEntryById(entry.getId()) == null)
                client.connections.removeEntry(entry.getId());
        }

        return true;
    }
}
