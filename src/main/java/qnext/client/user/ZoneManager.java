/*
 * Keeps zones in a synchronized list and mirrors them as children of its own root in a
 * GenericTreeModel that uses this object as node comparator, ordering nodes by their text. Lookups
 * by id or by case-insensitive name scan under the list lock, allocateId hands out ids not used by
 * any zone starting at 100, and addZone, removeZone and replaceZone change the list and the tree
 * together.
 */
package qnext.client.user;

import com.zalrelix.skin.GenericTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Manages a set of zones.
 */
public class ZoneManager implements GenericTreeModel.NodeComparator
{
    private List zones = Collections.synchronizedList(new ArrayList());
    /**
     * The root's user object is this manager, so the root shows "Zone Manager".
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(this);
    private GenericTreeModel treeModel = new GenericTreeModel(rootNode, this);
    private int nextId = 100;


    /**
     * True when a sorts before b by toString text, a strict less-than, so equal names give false.
     */
    public boolean compareNodes(DefaultMutableTreeNode a, DefaultMutableTreeNode b)
    {
        return ((a.toString()).compareTo(b.toString()) < 0);
    }


    public GenericTreeModel getTreeModel()
    {
        return treeModel;
    }


    public DefaultMutableTreeNode getRootNode()
    {
        return rootNode;
    }


    public String toString()
    {
        return "Zone Manager";
    }


    public Object[] toArray() { return getZones(); }

    public Object[] getZones()
    {
        return zones.toArray();
    }


    public Zone findZone(int id) { return getZoneById(id); }

    public Zone getZoneById(int id)
    {
        synchronized (zones)
        {
            for (int i = 0; i < zones.size(); i ++)
            {
                Zone zone = (Zone)zones.get(i);
                if (zone.getUid() == id) return zone;
            }
        }

        return null;
    }


    public Zone getZoneByName(String name)
    {
        synchronized (zones)
        {
            for (int i = 0; i < zones.size(); i ++)
            {
                Zone zone = (Zone)zones.get(i);
                if (zone.getZoneName().compareToIgnoreCase(name) == 0) return zone;
            }
        }

        return null;
    }


    /**
     * Stops each zone's services outside the list's lock: a service's shutdown may wait for its
     * own worker, which may be reading the zone list at that moment.
     */
    public void deactivateAll()
    {
        Object[] all = getZones();
        for (int i = 0; i < all.length; i ++)
            ((Zone)all[i]).stopServices();
    }


    /**
     * Unlike deactivateAll, starts services while holding the list lock, so list changes from
     * other threads wait until every zone has started.
     */
    public void activateAll()
    {
        synchronized (zones)
        {
            for (int i = 0; i < zones.size(); i ++)
                ((Zone)zones.get(i)).startServices();
        }
    }


    /**
     * allocateId still skips ids in use, so a lower value alone does not make it return a taken
     * id.
     */
    public void setNextId(int val)
    {
        nextId = val;
    }


    public int getNextId()
    {
        return nextId;
    }


    /**
     * Skips ids already used, returns the first free one and moves past it: with zones 100 and 101
     * and nextId 100, it returns 102 and nextId becomes 103. getZoneById takes the same lock
     * again, which Java's reentrant locks allow.
     */
    public int allocateId()
    {
        synchronized (zones)
        {
            while (getZoneById(nextId) != null)
                nextId++;

            return nextId++;
        }
    }


    public int getZoneCount()
    {
        return zones.size();
    }


    public Zone getZone(int i)
    {
        return (Zone)zones.get(i);
    }


    /**
     * Keeps the old zone's position: its index is read, removeZone detaches it from list and tree,
     * and the new zone goes in at that same list and tree index.
     */
    public boolean replaceZone(Zone oldZone, Zone newZone)
    {
        synchronized (zones)
        {
            int index = zones.indexOf(oldZone);
            removeZone(oldZone);
            zones.add(index, newZone);

            getTreeModel().insertNodeInto(newZone.getTreeNode(), getRootNode(), index);
        }

        return true;
    }


    /**
     * Appends to list and tree with no duplicate check.
     */
    public boolean addZone(Zone z)
    {
        zones.add(z);
        getTreeModel().insertNodeInto(z.getTreeNode(), getRootNode(), getZoneCount());
        return true;
    }


    /**
     * Detaches the tree node first, then returns whether the list held the zone.
     */
    public boolean removeZone(Zone z)
    {
        getTreeModel().removeNodeFromParent(z.getTreeNode());
        return zones.remove(z);
    }
}
