/*
 * Holds a list of integer ids for one tree node. The list answers only while the owner node is
 * pinned. When the owner is unpinned, every query returns 0, false or -1 and every change is
 * refused, but the stored ids stay. Reads and writes of the list lock on this object. A recursive
 * add or remove, a setZone with recursive set, and a containsChecked hit first call
 * updateThreads(true, true) on the owner's presence, outside that lock.
 */
package qnext.client.user;

import java.util.ArrayList;

public class SelectedIds
{
	private ClientTreeNode owner = null;
	/**
	 * Raw list of Integer boxes. addId allows duplicates, while setZone adds an id only if it is
	 * absent.
	 */
	private ArrayList ids = new ArrayList();

	public SelectedIds(ClientTreeNode owner)
	{
		this.owner = owner;
	}

	public int size()
	{
		// An unpinned owner reports an empty list even though its ids are still stored.
		if (!owner.isPinned())
    		return 0;
        
        synchronized (this)
        {
    		return ids.size();
        }
	}
    
    public boolean containsId(int id)
    {
        if (!owner.isPinned())
            return false;
        
        synchronized (this)
        {
            for (int i = 0, sz = ids.size(); i < sz; i++)
            {
                Integer curID = ((Integer)ids.get(i));
                if (curID.intValue() == id)
                {
                    return true;
                }
            }
            return false;
        }
    }

	public int getId(int index)
	{
		if (!owner.isPinned())
			return -1;

        synchronized (this)
        {
		    // An index out of range throws from ArrayList. -1 is returned only when the owner is
		    // unpinned, so a stored id of -1 looks the same as that case.
		    return ((Integer)ids.get(index)).intValue();
        }
	}
	
	/**
	 * No duplicate check: adding 5 twice gives size 2, and removeId then takes out one occurrence
	 * per call.
	 */
	public boolean addId(int id, boolean recursive)
	{
		if (!owner.isPinned())
			return false;

		if (recursive)
		{
			owner.presence.updateThreads(true, true);
		}

        synchronized (this)
        {
            ids.add(new Integer(id));
        }

        return true;
	}

	protected boolean containsChecked(int id)
	{
		if (!owner.isPinned())
			return false;

        synchronized (this)
        {
            // The match is by value, because Integer.equals compares the wrapped int.
            if (!ids.contains(new Integer(id)))
    			return false;
        }

		// The presence update happens only on a hit; a miss returns false and touches nothing.
		owner.presence.updateThreads(true, true);

		return true;
	}

	public int get(int index) { return getId(index); }
	public boolean add(int id, boolean recursive) { return addId(id, recursive); }
	public boolean remove(int id, boolean recursive) { return removeId(id, recursive); }
	public boolean hasZone(int id) { return containsId(id); }
	/** Adds the id unless the node holds it already (an edited zone keeps its uid). */
	public boolean setZone(int id, boolean recursive)
	{
		if (containsId(id))
			return true;
		if (!owner.isPinned())
			return false;
		if (recursive)
		{
			owner.presence.updateThreads(true, true);
		}
		synchronized (this)
		{
			// This second check runs under the lock, so an id added by another thread after
			// containsId ran is not added twice.
			if (!ids.contains(new Integer(id)))
				ids.add(new Integer(id));
		}
		return true;
	}
	public boolean setFlag(int id, boolean recursive) { return setZone(id, recursive); }
	/**
	 * true adds without recursion, and false removes without recursion.
	 */
	public boolean setState(int id, boolean on) { return on ? setZone(id, false) : removeId(id, false); }

	public boolean removeId(int id, boolean recursive)
	{
		if (!owner.isPinned())
			return false;

        synchronized (this)
		{
			if (!ids.contains(new Integer(id)))
				return false;
        }

		if (recursive)
		{
			owner.presence.updateThreads(true, true);
		}

        synchronized (this)
		{
			// The argument is an Integer, so this calls remove(Object) and drops one matching
			// value, not the element at index id.
			if (!ids.remove(new Integer(id)))
				return false;
        }

		return true;
	}
}
