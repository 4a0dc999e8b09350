/*
 * A StatResource named after the last item of a virtual path, which also keeps its own clone of
 * the full virtual path.
 */
package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

public class PathResource extends StatResource {


    private VirtualPath2 virtualPath;

    PathResource(VirtualPath2 virtualPath, KBitmaskInt typeBits, long length, long lastModified)
    {
        super(new KPath(virtualPath.getItemName()),typeBits,length,lastModified);
    this.virtualPath = (VirtualPath2) virtualPath.clone();
    }

    /**
     * @return VirtualPath2
     */
    public VirtualPath2 getVirtualPath()
    {
        return this.virtualPath;
    }

    public Object clone()
    {
        // Builds a new instance rather than copying fields; the constructor clones the virtual
        // path and the type bits again.
        return new PathResource(this.virtualPath,getTypeBits(),getLength(),getLastModified());
    }
}
