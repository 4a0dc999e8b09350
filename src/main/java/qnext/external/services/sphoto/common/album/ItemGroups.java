package qnext.external.services.sphoto.common.album;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;

public final class ItemGroups implements Disposable
{
    /**
     * Indexes the items by their DUID
     * @return Returns the items mapped by DUID
     */
    public static HashMap indexByDuid(Collection lst)
    {
        final int size = lst.size();
        // Load factor defaults to .75
        HashMap m = new HashMap(size);
        for(Iterator it = lst.iterator(); true == it.hasNext(); )
        {
            AlbumItem item = (AlbumItem)it.next();
            m.put(item.getDuid(), item);
        }
        return m;
    }

    /**
     * Maps item types to their item lists
     */
    private Map itemsByType = new TreeMap();

    /**
     * @param name The name is for debugging only, the real object does not know its parent
     */
    public ItemGroups(String name)
    {
        // You can see this in debugger only
        debugName = name;
    }
    
    private final String debugName;

    /**
     * @return Returns an empty list
     */
    private List newList()
    {
        return new LinkedList();
    }

    /**
     * Add to a specific type
     * @param type The type
     * @param lst The items
     */
    public void addAllToType(Tuid type, Collection lst)
    {
        List divided = listForType(type);
        divided.addAll(lst);
    }

    /**
     * Clear a specific type
     * @param type The type
     */
    public void clearType(Tuid type)
    {
        Object obj = itemsByType.get(type);
        if (null != obj)
        {
            List divided = (List)obj;
            divided.clear();
            itemsByType.remove(type);
        }
    }

    /**
     * Get all the items
     */
    public List getAllItems()
    {
        final int size = itemsByType.size();
        if (0 == size)
        {
            return newList();
        }
        else
        {
            Iterator it = itemsByType.values().iterator();
            if (1 == size)
            {
                return new LinkedList((List)it.next());
            }
            else
            {
                List lst = newList();
                for(; true == it.hasNext(); )
                {
                    lst.addAll((List)it.next());
                }
                return lst;
            }
        }
    }

    /**
     * Returns the type based memory list for specified item
     * @param item The item
     * @return The list, it is never null
     */
    protected List listForItem(AlbumItem item)
    {
        Tuid type = item.getTuid();
        return listForType(type);
    }

    /**
     * Returns the type based memory list for specified type
     * @param type The type
     * @return The list, it is never null
     */
    public List listForType(Tuid type)
    {
        Object obj = itemsByType.get(type);
        if (null == obj)
        {
            obj = newList();
            itemsByType.put(type,obj);
        }
        return (List)obj;
    }

    /**
     * Returns the type based item map for specified type
     * @param type The type
     * @return map will be empty if nothing is found
     */
    public HashMap mapForType(Tuid type)
    {
        List lst = listForType(type);
        return indexByDuid(lst);
    }


    /**
     * Add this item
     * @param item The item
     */
    public void addItem(AlbumItem item)
    {
        List lst = listForItem(item);
        lst.add(item);
    }

    /**
     * Insert this item
     * @param item The item
     */
    public void insertItem(AlbumItem item, int atIndex)
    {
        List lst = listForItem(item);
        lst.add(atIndex, item);
    }

    /**
     * Check whether this item is contained
     * @param item The item
     */
    public boolean containsItem(AlbumItem item)
    {
        List lst = listForItem(item);
        return lst.contains(item);
    }

    /**
     * Remove this item
     * @param item The item
     */
    public boolean removeItem(AlbumItem item)
    {
        // Removes only the first equal occurrence and returns false when there is none.
        List lst = listForItem(item);
        return lst.remove(item);
    }

    /**
     * String describing the items for debug
     */
    public static final String describeItems(Collection lst)
    {
        String collect = "";
        final int size = lst.size();
        if (size > 0)
        {
            StringBuffer buffer = new StringBuffer();
            // The loop ends through break after the last item, so items are joined by ";" with no
            // trailing one. An empty collection gives "".
            for(Iterator it = lst.iterator(); ; )
            {
                AlbumItem item = (AlbumItem)it.next();
                buffer.append("AlbumItem");
                Tuid tuid = item.getTuid();
                buffer.append(", tuid=");
                buffer.append(tuid);
                String name = item.getName();
                buffer.append(", name=");
                buffer.append(name);             
                if (true == it.hasNext())
                    buffer.append(";");
                else
                    break;
            }
            collect = buffer.toString();
        }
        return collect;
    }

    /**
     * Use for debugging purposes only
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for(Iterator it = itemsByType.keySet().iterator(); true == it.hasNext(); )
        {
            Tuid type = (Tuid)it.next();
            buffer.append("TUID=" + type + "; ");
            String collect = describeItems((Collection)itemsByType.get(type));
            buffer.append("Collect=" + collect + "; ");
        }
        return buffer.toString();
    }

    public void destroy()
    {
        Disposer.dispose(itemsByType);
        itemsByType = null;
    }
}
