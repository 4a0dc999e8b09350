/*
 * Keeps a synchronized list of peers, each a name and uid, and tells registered PeerListener
 * objects when a peer is added, removed or renamed. Lookups scan the list while holding its lock.
 * Listener calls go over a snapshot array taken after the change and outside the peers lock, so a
 * listener may add or remove listeners during a callback. Peer is an inner class so renames reach
 * the directory's listeners, and it can write itself as a small XML element through the server's
 * line writer.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

public class PeerDirectory
{
    private List peers = Collections.synchronizedList(new ArrayList());
    private List listeners = Collections.synchronizedList(new ArrayList());


    public void addListener(PeerListener listener)
    {
        listeners.add(listener);
    }


    public void removeListener(PeerListener listener)
    {
        listeners.remove(listener);
    }


    /**
     * Removes every entry with the uid, since addPeer allows duplicates; listeners hear
     * onPeerRemoved once, even when nothing matched.
     */
    public void removePeerById(int uid)
    {
        synchronized (peers)
        {
            Peer peer = findPeerByUid(uid);

            while (peer != null)
            {
                peers.remove(peer);
                peer = findPeerByUid(uid);
            }
        }

        Object[] list = listeners.toArray();
        for (int i = 0; i < list.length; i ++)
            ((PeerListener)list[i]).onPeerRemoved(uid);
    }


    /**
     * No duplicate check: a second call with the same uid adds another entry, and findPeerByUid
     * returns the earliest.
     */
    public Peer addPeer(String name, int uid)
    {
        Peer peer = new Peer(name, uid);
        peers.add(peer);

        Object[] list = listeners.toArray();
        for (int i = 0; i < list.length; i ++)
            ((PeerListener)list[i]).onPeerAdded(peer);

        return peer;
    }


    public Object[] getPeers()
    {
        return peers.toArray();
    }


    public Peer getPeer(int i)
    {
        return (Peer)peers.get(i);
    }


    public int getPeerCount()
    {
        return peers.size();
    }


    /**
     * Lookup only; null when the uid is absent.
     */
    public Peer getBan(int uid) { return findPeerByUid(uid); }

    /** The entry of the uid; a uid not listed yet is put in the list under the name. */
    public Peer findBan(String name, int uid)
    {
        Peer peer;
        // Lookup and add share one lock, so two callers with the same new uid create one entry;
        // listeners hear only about an entry created here.
        synchronized (peers)
        {
            peer = findPeerByUid(uid);
            if (peer != null) return peer;
            peer = new Peer(name, uid);
            peers.add(peer);
        }

        Object[] list = listeners.toArray();
        for (int i = 0; i < list.length; i ++)
            ((PeerListener)list[i]).onPeerAdded(peer);

        return peer;
    }

    /**
     * The lock keeps the size check and get in step with concurrent removals; returns the first
     * match or null.
     */
    public Peer findPeerByUid(int uid)
    {
        synchronized (peers)
        {
            for (int i = 0; i < peers.size(); i ++)
            {
                Peer peer = (Peer)peers.get(i);
                if (peer.getUid() == uid) return peer;
            }
        }

        return null;
    }


    public final class Peer
    {
        private String name = "";
        private int uid = 0;


        public Peer(String name, int uid)
        {
            this.name = name;
            this.uid = uid;
        }


        public String getName()
        {
            return name;
        }


        /**
         * Listeners receive only the uid; the new name is already stored when they run.
         */
        public void setName(String name)
        {
            this.name = name;

            Object[] list = listeners.toArray();
            for (int i = 0; i < list.length; i ++)
                ((PeerListener)list[i]).onPeerRenamed(getUid());
        }


        public String toString()
        {
            return name;
        }


        public int getUid()
        {
            return uid;
        }


        /**
         * Writes <peer>, then name (XML-encoded) and uid one level deeper, then </peer> at the
         * starting level; for indent 2 the inner lines use 3.
         */
        public void writeXml(QNextServer server, OutputStreamWriter w, int indent)
            throws IOException
        {
            server.writeLine(w, indent ++, "<peer>");

            server.writeLine(w, indent, "<name>" + Utility.xmlEncode(getName()) + "</name>");
            server.writeLine(w, indent, "<uid>" + getUid() + "</uid>");

            server.writeLine(w, -- indent, "</peer>");
        }
    }


    /**
     * Callbacks run on whichever thread changed the directory.
     */
    public interface PeerListener
    {
        public void onPeerAdded(Peer peer);
        public void onPeerRemoved(int peerId);
        public void onPeerRenamed(int peerId);
    }
}
