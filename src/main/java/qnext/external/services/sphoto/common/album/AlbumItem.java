package qnext.external.services.sphoto.common.album;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.common.imaging.ImageMetaKeys;

abstract public class AlbumItem extends PropertySet implements ImageMetaKeys,Destroyable
{
    /** The xml attribute holding the name */
    protected static final String NAME_ATTR = "name";

    /** The xml attribute holding the DUID */
    protected static final String DUID_ATTR = "DUID";

    /** The xml attribute holding the version */
    protected static final String VERSION_ATTR = "version";
    
    /**
     * The identity: type, DUID and version
     */
    protected qnext.external.services.common.data.node.Tuid identity;

    /**
     * The destroy state; initially zero
     */
    private int destroyState = 0;
    
    /**
     * True when update has been detected, automatically resets to false when complete
     */
    private boolean dirty = false;
    
    /**
     * Default constructor
     */
    public AlbumItem(String name, qnext.external.services.common.data.node.Tuid identity)
    {
        // The name lives in the property set under "Name", not in a field.
        super.setString("Name",name);
        // upgradeVersion updates identity in place, so the item holds its own Tuid instance rather
        // than the caller's.
        this.identity = new qnext.external.services.common.data.node.Tuid(identity);
    }

    /**
     * Return a readable TUID for the object
     */
    abstract public Tuid getTuid();
    
    /**
     * Get the entire identity
     */
    public final qnext.external.services.common.data.node.Tuid getIdentity()
    {
        return identity;
    }

    /**
     * Just get the Duid part of identity
     */    
    public final Duid getDuid()
    {
        // The DUID part of the identity. After destroy, identity is null and this throws
        // NullPointerException.
        return identity.getTuid();
    }    

    /**
     * Returns the name
     */
    public String getName()
    {
        return super.getString("Name");
    }

    /**
     * Sets the name
     */
    public void setName(String name)
    {
        super.setString("Name", name);
    }

    public void destroy()
    {
        super.destroy();
        if (0 == destroyState)
        {
            synchronized (this)
            {
                if (0 == destroyState)
                {
                    destroyState = 1;
                }
                else
                {
                    return;
                }
            }
        }
        else if (1 == destroyState)
        {
            // Already destroyed by an earlier call
            return;
        }
        identity = null;
    }
    
    /**
     * The flag is sticky: passing false never clears it. Only updateFrom resets it.
     */
    protected void markDirty(boolean dirty)
    {
        this.dirty = this.dirty || dirty;
    }
    
    /**
     * Updates from another Album with the same DUID
     * @param other Usually the newest object in the same model.xml file
     * @return Returns true if the version was upgraded
     */
    public boolean updateFrom(AlbumItem other, ItemGroups mySubItems, ItemGroups subItemsFromOther)
    {
        if (false == dirty)
        {
            boolean bChanged = false == sameAs(other);
            markDirty(bChanged);
        }

        boolean bUpgraded = false;
        if (true == dirty)
        {
            bUpgraded = upgradeVersion();
            dirty = false;
        }
        return bUpgraded;
    }
    
    public boolean upgradeVersion()
    {
        // Root-typed identities are never versioned: for them this returns false and the identity
        // is unchanged. Any other type gets its version incremented by 1.
        boolean bUpgraded = false;
        
        AlbumItem quick = null;
        
        Tuid type = identity.getType();
        if (false == RootNode.rootTuid.equals(type))
        {
            NodeByteValue vers = identity.getVersion(); 
            identity.update(vers.increment(1));
            bUpgraded = true;
        }
        return bUpgraded;
    }
    
    /**
     * Build the xml node for this album
     * @param albumElement The file node
     */
    final public void buildXml(Element albumElement)
    {
        // Write name and duid
        final String duid = identity.getTuid().toString();
        final String version = identity.getVersion().toString();
        final String name = getName();
        albumElement.setAttribute(DUID_ATTR, duid);
        albumElement.setAttribute(VERSION_ATTR, version);
        albumElement.setAttribute(NAME_ATTR, name);

        writeExtraXml(albumElement);
    }

    /**
     * Initialize name and DUID from xml
     * @param albumElement The xml node to read from
     */
    final public void initFromXml(Element albumElement)
    {
        // Load name and duid
        final String duidStr = albumElement.getAttribute(DUID_ATTR);
        final String versionStr = albumElement.getAttribute(VERSION_ATTR);
        final String name = albumElement.getAttribute(NAME_ATTR);
        final Duid duid = Duid.fromString(duidStr);
        final NodeByteValue version = NodeByteValue.fromString(versionStr);
        // The type comes from the subclass's getTuid, not from the xml. Only DUID and version are
        // read from the attributes.
        this.identity = new qnext.external.services.common.data.node.Tuid(getTuid(),duid,version);
        this.setName(name);
        
        // Subclass data is read after the base identity and name are set.
        readExtraXml(albumElement);
    }
    
    /**
     * Returns a simple class name for debugging
     * @return The class name without its package
     */
    public String getSimpleClassName()
    {
        final String fullName = getClass().getName();
        final int ich = fullName.lastIndexOf(".");
        String simple = fullName;
        // When there is no dot, lastIndexOf gives -1 and the full name is kept. For example,
        // "a.b.PhotoItem" becomes "PhotoItem".
        if (ich > 0)
            simple = simple.substring(ich + 1);
        return simple;
    }
    
    /**
     * Can be overridden to write out data for this particular node type. By default nothing is appended to the xml.
     * @param albumNode The xml node to write to
     */
    abstract protected void writeExtraXml(Element albumNode);
    
    /**
     * Can be overridden to read in data for this particular node type. By default nothing is read from the xml.
     * @param albumNode The xml node to read from
     */
    abstract protected void readExtraXml(Element albumNode);
}
