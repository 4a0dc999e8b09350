/*
 * Keeps an ordered Vector of resources for one path and caches the sum of their lengths. put
 * appends an entry and adds its length to the cached total while the total is valid.
 * removeAllElements marks the total invalid with -1, and getLengthTotal rebuilds it from the list
 * when asked. The copy constructor shares the other list's Vector, so changes made through either
 * object show in both.
 */
package qnext.external.services.file.common.data.resource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.TokenizedPath;
import qnext.external.services.file.common.data.path.VirtualPath2;

public class KFSListResource implements Serializable{

    private static final long serialVersionUID = -1L;


    protected TokenizedPath path;
    private Vector resources;
    /**
     * Starts at -1, so put leaves it alone until the first getLengthTotal call computes it from
     * scratch.
     */
    private long lengthTotal =-1; // initialize cache LengthTotal to "invalid"

	//--------------------------------------------------------------------
    public KFSListResource(TokenizedPath path, int capacity)
    {
        this.path=path;

        resources = new Vector(capacity);
    }

    public KFSListResource(TokenizedPath path)
    {
        this(path,0);
    }

    KFSListResource(KFSListResource resource)
    {
        this.path = resource.getPathVirtual();
        this.resources = resource.getList(); // shares the other list's vector, no copy is made
    }

    public Enumeration getEnumResValues()
    {
        return this.resources.elements();
    }

    public void put(KFSResource resource)
    {
        if(null==resource) {
            Logger.log("Resource is null!", Logger.LogLevel.WARNING, true);
            return;
        }
        resources.add(resource);
        // Callers must pass a StatResource, since its length is read through this cast.
        StatResource g = (StatResource)resource;
        if(lengthTotal>=0) lengthTotal += g.getLength(); // update cache total unless it is invalid
    }

    public int size()
    {
        return resources.size();
    }

    public long getLengthTotal()
    {
        // Both -1 (invalid) and 0 trigger a rescan, so an empty list walks no elements and returns
        // 0.
        if(lengthTotal<=0) {
            // recompute and cache the total; removeAllElements() invalidates it with -1
            lengthTotal=0l;
            for(int i=0;i<resources.size();i++)
            {
                // put only adds StatResources.
                StatResource file = (StatResource) resources.elementAt(i);
                lengthTotal += file.getLength();
            }
        }
        return lengthTotal;
    }

    public String toString()
    {
        // The detailed text with path and element count is built only when a log location is set;
        // strict mode also appends a dump of the list.
        if(null!=DebugFlags.logLocation) {

            String text= " on path: "+this.path+"; size="+((null!=resources)?size():0);

            if(true==DebugFlags.strictMode) {
                    text+=Logger.dump("",resources,1);
            }
            return text;
        }
        else
        {
            return super.toString();
        }
    }

//--------------------------------------------------------------------

    public KFSResource get(int i)
    {
      return (KFSResource) resources.get(i);
    }

    public Vector getList()
    {
        return resources;
    }

    public boolean isExist(String str)
    {
        for(Enumeration elements = resources.elements(); elements.hasMoreElements();)
        {
            // Matches by each resource's path, ignoring separator differences, and stops at the
            // first hit.
            if(((KFSResource)elements.nextElement()).getPath().equalIgnoreSeparator(str))
            {
               return true;
            }
        }

        return false;
    }


    public void removeAllElements()
    {
        resources.clear();

        // invalidate the cached total
        lengthTotal=-1;
    }

    public  VirtualPath2 getPathVirtual()
    {
        // The cast needs the path given at construction to be a VirtualPath2, otherwise
        // ClassCastException is thrown.
        return (VirtualPath2) path;
    }



} // KFSListResource
