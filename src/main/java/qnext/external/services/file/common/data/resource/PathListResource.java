/*
 * Adds a second VirtualPath2 to a list that shares the given list's resources through the copy
 * constructor.
 */
package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.VirtualPath2;

public class PathListResource extends KFSListResource {

    private VirtualPath2 path2;

    public PathListResource(KFSListResource listResource, VirtualPath2 path2)
    {
        super(listResource);
        this.path2 = path2;
    }

    public VirtualPath2 getPath2() {
        return path2;
    }
}
