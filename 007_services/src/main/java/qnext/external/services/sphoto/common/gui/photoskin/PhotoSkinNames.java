package qnext.external.services.sphoto.common.gui.photoskin;

/**
 * Component ids for the slideshow skin. Each one is skinId plus a dot, for example
 * "PLPHTSLSH.playButton", and must match a name in the skin file.
 */
public class PhotoSkinNames extends PhotoSkinKeys
{
	public static final String skinId = "PLPHTSLSH";

	static final String prefix2 = skinId + ".";

	public static final String imageViewerPaneId = prefix2 + "ImageViewerPane";
	public static final String imageNameLabelId = prefix2 + "ImageNameLabel";
	public static final String previousButtonId = prefix2 + "previousButton";
	public static final String playButtonId = prefix2 + "playButton";
	public static final String pauseButtonId = prefix2 + "pauseButton";
	public static final String nextButtonId = prefix2 + "nextButton";
	public static final String indicatorToggleId = prefix2 + "indicatorToggle";
	public static final String timeCounterLabelId = prefix2 + "TimeCounterLabel";
	public static final String increaseTimeButtonId = prefix2 + "increaseTimeButton";
	public static final String decreaseTimeButtonId = prefix2 + "decreaseTimeButton";

	/**
	 * The same prefix used to build the ids above.
	 */
	@Override
	protected String getKeyPrefix() { return prefix2; }
}
