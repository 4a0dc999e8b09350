/*
 * Singleton holding the skin keys for the DRM settings form; each key is the form's key prefix
 * plus a fixed suffix. The section is named "DRM" and uses the photo service's constants.
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package qnext.external.services.sphoto.sharer.gui.album.drm;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.settings.form.FormSkin;
import qnext.external.services.sphoto.common.PhotoConstants;

class DrmSkin extends FormSkin
{
	public final String qualitySliderKey = getKeyPrefix() + "Slider.Quality";
	public final String selectedQualityLabelKey = getKeyPrefix() + "Label.SelectedQuality";
	public final String selectedQualityDisabledKey = getKeyPrefix() + "Label.SelectedQuality.Disabled";
	public final String watermarkFieldKey = getKeyPrefix() + "TextField.WaterMark";
	private static DrmSkin instance;

	protected ServiceConstants getServiceConstants()
	{
		return PhotoConstants.getInstance();
	}

	private DrmSkin()
	{
	}

	public static synchronized DrmSkin getInstance()
	{
		if (null == instance)
			instance = new DrmSkin();

		return instance;
	}

	protected String getSectionName()
	{
		return "DRM";
	}
}
