package com.bravirel.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * A folder that holds child folders.
 * 
 */

public class Folder extends FolderBase
{
    private static String prefix;

    /**
     * Create a Folder.
     */
    Folder(FolderRepository rs, StoreNode id)
    {
        super(rs, true, id);
    }

    /**
     * Create a Folder with an empty name.
     */
    Folder(FolderRepository rs)
    {
        super(rs, true, "", 0, 0);
    }

    public void clear()
    {
        synchronized(store)
        {
            clearChildren();
        }
    }

    public boolean anyChildContains(String child)
    {
        child = NameUtil.normalize(child);

        synchronized(store)
        {
            Iterator i = getChildren().iterator();
            while(i.hasNext())
            {

                SubFolder f = (SubFolder)i.next();
                if(f.contains(child))
                    return true;
            }

            return false;
        }
    }

    public boolean hasChild(String child)
    {
        
        synchronized(store)
        {
            return containsNamed(child);
        }
    }

    public int getTotalEntryCount()
    {
        int count = 0;

        boolean dbp = DataWriter.flowFlag;
        synchronized(store)
        {
            List l = getChildren();
            Iterator i = l.iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                count += f.getEntryCount();
                if( dbp )
                    break;
            }
        }

        return count;
    }

    public int getChildCount()
    {
        synchronized(store)
        {
            return countChildren();
        }
    }

    public List findEntries(String name)
    {
        FolderEntry mf;

        boolean dbp = DataWriter.flowFlag;
        synchronized(store)
        {
            List l = new ArrayList(5);
            name = NameUtil.normalize(name);

            Iterator i = getChildren().iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                mf = (FolderEntry)f.getEntry(name);
                if(mf != null)
                {
                    l.add(mf);
                    if( dbp )
                        break;
                }
            }

            return l;
        }
    }

    public SubFolder getChild(String child)
    {
        synchronized(store)
        {
            return (SubFolder)findNamed(child);
        }
    }

    public List getChildren()
    {
        synchronized(store)
        {
            return listChildren();
        }
    }

    public List getChildrenContaining(String name)
    {
        boolean dbp = DataWriter.flowFlag;
        synchronized( store )
        {
            List l = new ArrayList(5);
            name = NameUtil.normalize(name);

            Iterator i = listChildren().iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                if(f.contains(name))
                {
                    l.add(f);

                    if( dbp )
                        break;
                }
            }

            return l;
        }
    }

    public List findNodes(String name)
    {
        StoreNode mf;

        boolean dbp = DataWriter.flowFlag;
        synchronized( store )
        {
            List l = new ArrayList();
            name = NameUtil.normalize(name);

            Iterator i = getChildren().iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                mf = f.getNode(name);
                if(mf != null)
                {
                    l.add(mf);

                    if( dbp )
                        break;
                }
            }

            return l;
        }
    }

    public SubFolder removeChild(String child)
    {
        synchronized( store )
        {
            return (SubFolder)removeNamed(child);
        }
    }

    public SubFolder renameChild(String oldName, String newName)
    {
        synchronized( store )
        {
            if(oldName.equals(newName))
                return getChild(oldName);

            SubFolder srcFolder = (SubFolder)renameNamed(oldName, newName);
            if(srcFolder != null)
                srcFolder.setPreviousName(oldName);
            return srcFolder;
        }
    }

    public void deleteChildren(SubFolder ma[])
    {
        synchronized( store )
        {
            deleteNodes((StoreNode[])ma);
        }
    }

    public void deleteChildrenNamed(String names[])
    {
        synchronized( store )
        {
            deleteNamed(names);
        }
    }

    public List collectEntries(String child)
    {
        boolean dbp = DataWriter.flowFlag;
        synchronized( store )
        {
            List messages = new ArrayList();
            String key = NameUtil.normalize(child);

            Iterator i = getChildren().iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                FolderEntry m = (FolderEntry)f.getEntry( key );
                if(m != null)
                {
                    m.setRequestedName(child);
                    messages.add(m);

                    if( dbp )
                        break;
                }
            }

            return messages;
        }
    }

    public SubFolder addChild(String name)
    {
        return insertChild(name, -1);
    }

    public SubFolder insertChild(String p_name, int p_sortPos)
    {
        synchronized( store )
        {
            if(containsNamed(p_name))
                return null;

            SubFolder f = new SubFolder(this, store, p_name);
            insertNode(f, p_name, p_sortPos, true);
            return f;
        }
    }

    public String toString()
    {
        return prefix + getChildren() + "";
    }

    SubFolder getChildById(int fid)
    {
        synchronized( store )
        {
            Iterator i = getChildren().iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                if(f.getId() == fid)
                    return f;
            }

            return null;
        }
    }

    int allocateChildId()
    {
        IdPool dd = store.createIdPool();
        dd.reset();
        Object df[] = getChildren().toArray(new StoreNode[0]);
        dd.reserve((StoreNode[])df);
        int df_id = dd.allocate(0, 1);
        dd.reset();

        return df_id;
    }

    void update()
    {
        boolean dbp = DataWriter.flowFlag;
        synchronized( store )
        {
            super.update();
            Iterator i = getChildren().iterator();
            while(i.hasNext())
            {
                SubFolder f = (SubFolder)i.next();
                f.refresh();

                if( dbp )
                    break;
            }
        }
    }

    static 
    {
        // XOR-decode the stored prefix text
        char[] asc_array = "".toCharArray();
        int ch_pos = 0;
        do
        {
            asc_array[ch_pos] ^= (ch_pos % 5 == 3 ? 29 : ch_pos % 5 == 2 ? 5 : ch_pos % 5 == 0 ? 47 : ch_pos % 5 == 1 ? 65 : 96);
            ch_pos ++;
        }
        while (ch_pos < asc_array.length);
        prefix = new String(asc_array).intern();
    }
}
