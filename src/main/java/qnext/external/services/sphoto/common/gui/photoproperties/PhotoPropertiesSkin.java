package qnext.external.services.sphoto.common.gui.photoproperties;

import qnext.external.services.common.gui.skin.AbstractSkin;

/**
 * The layout of the photo properties dialog: the frame Photo.Properties of properties.xml, with
 * the photo's icon and name over the table of its properties.
 */
public class PhotoPropertiesSkin extends AbstractSkin
{
	private final boolean sharerMode;

	/** sharerMode is true for the properties of the sharer's own photos. */
	public PhotoPropertiesSkin(boolean sharerMode)
	{
		this.sharerMode = sharerMode;
	}

	@Override
	public String getSkinFile()
	{
		return "properties.xml";
	}

	@Override
	public String getSkinId()
	{
		return "Photo.Properties";
	}

	@Override
	public boolean isSharerMode()
	{
		return sharerMode;
	}
}
