/*
 * Holds the entries in a hashtable under Integer keys and keeps the client's Swing node in step:
 * each add or remove changes the tree first or last as shown, then fires nodeChanged on the client
 * node.
 */
package qnext.client.user;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Keeps the user entries of a peer client, keyed by id, and shows them
 * under the client's tree node.
 */
public class NodeRegistry
{
    private Hashtable entries = new Hashtable();
    private PeerNodeClient client = null;


    public NodeRegistry(PeerNodeClient client)
    {
        this.client = client;
    }


    protected synchronized UserEntry getEntry(int id)
    {
        return (UserEntry)entries.get(new Integer(id));
    }


    protected boolean addEntry(String name, String description, int id, ImageIcon icon)
    {
        // Duplicate ids are refused with false. The insertion index is the entry count before the
        // put, so entries append in order of addition; the tree calls run outside the registry
        // lock.
        if (getEntry(id) != null) return false;

        UserEntry e = new UserEntry(client, name, description, id, icon);

        client.getTreeModel().insertNodeInto(e.getTreeNode(), client.getTreeNode(), entries.size());

        synchronized (this)
        {
            entries.put(new Integer(id), e);
        }

        client.getTreeModel().nodeChanged(client.getTreeNode());

        return true;
    }


    protected boolean removeEntry(int id)
    {
        // Unknown ids return false with no change; otherwise the tree node is detached before the
        // map entry is dropped.
        UserEntry e = getEntry(id);
        if (e == null) return false;

        client.getTreeModel().removeNodeFromParent(e.getTreeNode());

        synchronized (this)
        {
            entries.remove(new Integer(id));
        }

        client.getTreeModel().nodeChanged(client.getTreeNode());

        return true;
    }
}
