package qnext.external.services.file.common.data.resource;

import java.io.File;

import org.w3c.dom.Element;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Represents a file or directory resource, as opposed to a {@link VirtualResource}
 */
public final class FileResource extends StatResource
{
    /**
     * Package only constructor
     * @param file File
     */
    /*package*/ FileResource(File file)
    {
        super(file);
    }

    /**
     * Package only constructor
     * @param  filename String
     */
    /*package*/ FileResource(String filename)
    {
        super(filename);
    }

    /**
     * Package only constructor
     * @param  path KPath
     */
    /*package*/ FileResource(KPath path)
    {
        super(path);
    }

    /**
     * Constructor by File and artificial subset data length percentage
     * @param file File
     * @param percent int
     */
    public FileResource(File file, int percent)
    {
        // Length is scaled by percent, for example 25 of 1000 bytes gives 250. The modification
        // time becomes the current time.
        super(file,percent);
    }

    /**
     * Returns a StatResource copy, not a FileResource, so callers must not cast the result to
     * FileResource.
     */
    public Object clone()
    {
        return super.clone();
    }


    public boolean equals(Object object)
    {

        // Two resources match only if the paths match and either both are directories, or both are
        // non-directories with equal modification time and length. A directory never equals a
        // file.
        if(this==object) return true; // trivial case

        else if(object instanceof FileResource)
        {
            FileResource ok = (FileResource) object;

            // the whole Path must match, ignoring separators
            if(!getPath().equalIgnoreSeparator(ok.getPath()))
            {
                return false;
            }

            if(true==super.isDirectory())
            {
                if(true==ok.isDirectory()) return true;
            }
            // else if not a dir, compare last modified date and length
            else if(false==ok.isDirectory())
                if(super.getLastModified()==ok.getLastModified() && super.getLength()==ok.getLength())
                return true;

            return false;
        }

        // Neither StatResource nor KFSResource overrides equals, so for other types this is an
        // identity check.
        return super.equals(object);

    }

    public void buildXml(Element element)
    {
        // These attributes are only written when debug tracing is on.
        if(true==DebugFlags.debugTracing)  {
            super.buildXml(element);

            element.setAttribute("date", ""+super.getLastModified());
            element.setAttribute("size", ""+super.getLength());
            element.setAttribute("isDir", super.isDirectory() ? "1" : "0");
        }
    }
}
