package qnext.external.services.file.common.data.resource;

import java.io.Serializable;

import org.w3c.dom.Element;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.property.PropertySource;

/**
 * Any resource, including a directory/folder resource
 *
 */
public abstract class KFSResource implements XmlConfigurable, Serializable, PropertySource {

   private static final transient boolean DEBUG_FLAG= false;


    public static final String PROPERTY_NAME= "name";

    /**
     * Before the first isEqualName() call, a later line notes that its parameter shadows this
     * field.
     */
    private  KPath path; // Is immutable unless re-instantiated

    protected KFSResource(KPath path)
    {
        this.path=path;

    }

    /**
     * The path stays null until init() runs. Until then getName() and isEqualName() cannot be
     * used, and toString() yields "null".
     */
    protected KFSResource()
    {
    }

    /**
     * Constructor by file name
     * @param fileName
     */
    protected KFSResource(String fileName)
    {
        init(fileName);

    }

    /**
     * Common Constructor
     * @param fileName String
     */
    protected void init(String fileName)
    {
        path = new KPath(fileName);

        if(true==DebugFlags.strictMode) {
        }
    }



    /**
     * Retrieve value by provided propertyTag, ensuring that PropertyTag is PROPERTY_NAME
     * @param propertyTag String
     * @return the name
     */
    public Object getProperty(String propertyTag)
    {
        // The tag is only checked when buildFlag is set. Otherwise any tag returns the name.
        if( true==DebugFlags.buildFlag && false==propertyTag.equals(PROPERTY_NAME))
            throw new IllegalArgumentException("Invalid property tag");

        return getName();
    }


    public KPath getPath()
    {

        return this.path;
    }

    public String toString()
    {
        return ""+path;
    }

    protected Object clone()
            throws CloneNotSupportedException
    {
        return super.clone();
    }

    public void buildXml(Element element)
    {
        // The name attribute is only written when debug tracing is on.
        if(true==DebugFlags.debugTracing) element.setAttribute("name", ""+this.path.getItemName());

    }

    public String getName()
    {

        return path.getItemName();
    }

    public boolean isEqualName(Object path)
    {

        // This compares the field path, not the parameter of the same name.
        return this.path.equalIgnoreSeparator(path);
    }

    /** Does this System Resource Have children, expandable directory one level deep */
    public abstract boolean isTraversable();

}
