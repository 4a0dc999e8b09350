/*
 * Wraps a set of children, built from a Vector through ListPath, under a resource named after the
 * root item.
 */
package qnext.external.services.file.common.data.resource;

import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath2;

public class CompositeResource extends StatResource {

    private ListPath children;

    CompositeResource()
    {
        super(VirtualPath2.ROOT.getItemName());

        // Left null, so getChildren returns null for resources built this way.
        this.children = null;
    }

    CompositeResource(Vector children)
    {
        super(VirtualPath2.ROOT.getItemName());

        this.children = new ListPath(children);
    }

    public ListPath getChildren()
    {
        return children;
    }
}
