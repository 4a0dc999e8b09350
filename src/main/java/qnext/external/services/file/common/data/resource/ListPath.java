/*
 * Builds a list of path resources under the root path, from either a Vector or an existing list.
 * From a Vector, each PersistentFile becomes a StatResource made by ResourceFactory from its
 * virtual path, type, length and last-modified time. From a list, only PathResource entries are
 * kept, and they are added by reference.
 */
package qnext.external.services.file.common.data.resource;

import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.io.PersistentFile;

public class ListPath extends VirtualPath2 {

    private KFSListResource resources;

    public ListPath(Vector children)
    {
        resources = new KFSListResource(VirtualPath2.ROOT, children.size());

        for(int i = 0; i < children.size(); i++)
        {
            Object o = children.elementAt(i);
            // Nulls and entries of other types are skipped, so the list may be shorter than the
            // input.
            if(null!=o && o instanceof PersistentFile) {
                PersistentFile f = (PersistentFile) o;
                StatResource rf= ResourceFactory.create(new VirtualPath2(f.getVirtualPath()),f.cloneType(),f.length(),f.lastModified());
                resources.put(rf);
            }
        }
    }

    public ListPath(KFSListResource listResource)
    {
        resources = new KFSListResource(VirtualPath2.ROOT, listResource.size());

        for(int i = 0; i < listResource.size(); i++)
        {
            KFSResource rezIn = listResource.get(i);
            if (null != rezIn && rezIn instanceof PathResource) {
                PathResource rezFileP = (PathResource) rezIn;
                resources.put(rezFileP);
            }
        }
    }

    public KFSListResource getResources()
    {
        return resources;
    }

}
