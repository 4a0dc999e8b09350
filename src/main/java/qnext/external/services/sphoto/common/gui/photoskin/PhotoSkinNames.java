/*
 * Holds the component ids of the slideshow skin, each formed from the skin id, a dot and a
 * component name, and reports that dotted prefix through getKeyPrefix.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

public class PhotoSkinNames extends PhotoSkinKeys
{
	public static final String skinId = "PLPHTSLSH";

	static final String prefix = skinId + ".";

	/**
	 * For example, playButtonId is "PLPHTSLSH.playButton"; SlideshowSkin passes these ids to
	 * findComponent.
	 */
	public static final String imageViewerPaneId = prefix + "ImageViewerPane";
	public static final String imageNameLabelId = prefix + "ImageNameLabel";
	public static final String previousButtonId = prefix + "previousButton";
	public static final String playButtonId = prefix + "playButton";
	public static final String pauseButtonId = prefix + "pauseButton";
	public static final String nextButtonId = prefix + "nextButton";
	public static final String indicatorToggleId = prefix + "indicatorToggle";
	public static final String timeCounterLabelId = prefix + "TimeCounterLabel";
	public static final String increaseTimeButtonId = prefix + "increaseTimeButton";
	public static final String decreaseTimeButtonId = prefix + "decreaseTimeButton";

	@Override
	protected String getKeyPrefix() { return prefix; }
}
