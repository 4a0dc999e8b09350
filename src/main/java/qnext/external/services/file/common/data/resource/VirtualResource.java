/*
 * Describes a resource that is always marked as a directory and carries a permission, a physical
 * path, an nsys string and extra flag bits. buildFlags packs four booleans into a KBitmaskInt. The
 * constructor copies that value and adds the directory type, and the flag accessors read the
 * result. getProperty answers the nsys tag itself and passes other tags to the parent. toString
 * and buildXml add detail only under debug flags.
 */
package qnext.external.services.file.common.data.resource;

import org.w3c.dom.Element;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.data.simple.KBitmaskInt;

/**
 * VirtualResource: a resource with permissions, a physical path and an nsys value.
 *
 * Note: NSYS is an attribute
 *
 */
public final class VirtualResource extends StatResource
{

	//------------------------------------------------------------------------
	public static final String	NSYS_TAG 	= "nsys"; // attribute



	// non-subclass variables
	private KFSPermission 	permission; 	// KFS Permissions

	private VirtualPath	physicalPath; 		// physical path

	private String  nsysValue;


	/**
	 * Kept distinct from the type bit values that StatResource stores in the same KBitmaskInt.
	 */
	private static final int FLAG_256 	= 256;
	private static final int FLAG_512 	= 512;
	private static final int FLAG_1024 	= 1024;
	private static final int FLAG_2048 	= 2048;

	public static final KBitmaskInt buildFlags(boolean isFlag2048, boolean isFlag256, boolean isFlag512, boolean isFlag1024)
	{
        // Each true argument ORs in its value; for example, isFlag2048 and isFlag512 both true
        // give 2048|512 = 2560.
        int bitmask=0; // instantiation of unset bits bit field

		if(true==isFlag2048)
			bitmask |= FLAG_2048;

		if(true==isFlag256)
			bitmask |= FLAG_256;

		if(true==isFlag512)
			bitmask |= FLAG_512;

		if(true==isFlag1024)
			bitmask |= FLAG_1024;

		return new KBitmaskInt(bitmask);

	}

    /*package*/ VirtualResource(
            String path,
            KFSPermission perm,
            VirtualPath physical,
            String nsysValue,
            KBitmaskInt flags)
    {
        // The String constructor of StatResource sets default type bits, which the next step
        // replaces.
        super(path);


        // mark as directory
        this.typeBits = withType(flags,true,false);

        this.permission = perm;
        this.physicalPath = physical;
        this.nsysValue = nsysValue;

        // A missing permission or physical path is only logged, and the object is still built with
        // the null value.
        if(null==this.permission || null==this.physicalPath) {
            Logger.log("Invalid parameter", Logger.LogLevel.ERROR, true);
        }

        if(true==DebugFlags.strictMode) {
            Logger.debug(DebugFlags.logLocation, "Create VR:" + this);
        }
    }



	//------------ human readable methods -------
    public boolean isFlag2048() {

        return typeBits.isBitSet(FLAG_2048);
	}

    public boolean isFlag256() {

        return typeBits.isBitSet(FLAG_256);
    }

    public boolean isNeitherFlag() {

        // True only when both the 2048 and 256 bits are clear; the 512 and 1024 bits are not
        // checked.
        return typeBits.isBitSet(FLAG_2048)==false && typeBits.isBitSet(FLAG_256)==false;
    }


	//-------------------------------------------------------------------------------
	public KFSPermission getPermission()
	{
		return permission;
	}

	//----------------------------------------- Extra Opr. methods------------------
    public VirtualPath getPhysicalPath() {

        return physicalPath;
    }

    public String toString()
    {
        if(true==DebugFlags.strictMode) {
            StringBuffer buffer=new StringBuffer(super.toString());

            buffer.append("; physical path="+physicalPath);
            buffer.append("; type="+this.typeBits);
            buffer.append("; permissions="+this.permission);

            return buffer.toString();
        }

        else
        {
            return super.toString();
        }
    }

    public void buildXml(Element element)
        {

        // Attributes are written only when debug tracing is on; otherwise the element is left
        // untouched.
        if(true==DebugFlags.debugTracing)
        {
            super.buildXml(element); // do parent too

            element.setAttribute("perm", ""+this.permission);

            element.setAttribute("isDir", super.isDirectory() ? "1" : "0");
        }
    }

	public Object clone()
	{
        // Rebuilds the resource from copies of each field, starting from getName(). The type bits
        // go through the constructor, which clones them in withType and sets the directory type
        // again.
        return new VirtualResource(
            new String(getName()),
            new KFSPermission(permission),
            new VirtualPath(physicalPath),
            new String(this.nsysValue),
            typeBits
        );
	}

    public Object getProperty(String tag)
    {
        // Any other tag goes to the parent, which returns the name, or throws
        // IllegalArgumentException when DebugFlags.buildFlag is set and the tag is not the name
        // tag.
        if(true==tag.equals(NSYS_TAG))
            return nsysValue;

        // else
        return super.getProperty(tag);
    }

} // VirtualResource
