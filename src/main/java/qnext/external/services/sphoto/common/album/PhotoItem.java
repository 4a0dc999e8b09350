package qnext.external.services.sphoto.common.album;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;

public class PhotoItem extends AlbumItem
{
   /** "Photo" TUID for tile objects */
    public static final Tuid photoTuid = ImageRectUniTile.imageRectType;
    
    public Tuid getTuid ( )
    {
        return photoTuid;
    }

    /**
     * Default constructor
     */
    public PhotoItem()
    {
        super("NOT AVAILABLE",new qnext.external.services.common.data.node.Tuid(photoTuid));
    }

    /**
     * Constructor
     * @param name The name
     * @param identity The identity
     */
    public PhotoItem(String name, qnext.external.services.common.data.node.Tuid identity)
    {
        super(name,identity);
    }

    /**
     * Rotate this many degrees
     * @param degrees The degrees offset
     */
    public void rotate(int degrees)
    {
        // The rotation accumulates in the "RotationDegree" property, which starts at 0. For
        // example, a stored 90 and rotate(-180) pass -90 to normalizeDegrees.
        int deg = getInt("RotationDegree",0);
        deg += degrees;
        int nDeg = ImageTransforms.normalizeDegrees(deg);
        setInt("RotationDegree",nDeg);
    }

    /**
     * Can be overridden to write out data for this particular node type. By default nothing is appended to the xml.
     * @param albumElement The xml node to write to
     */
    protected void writeExtraXml(Element albumElement)
    {
    }

    /**
     * Can be overridden to read in data for this particular node type. By default nothing is read from the xml.
     * @param albumElement The xml node to read from
     */
    protected void readExtraXml(Element albumElement)
    {
    }
    
    /**
     * This is a plain field, kept neither in the property set nor in the xml.
     */
    private boolean flag;
    
    public boolean getFlag()
    {
        return flag;
    }
    
    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }
}
