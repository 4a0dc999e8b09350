/*
 * Holds the skin resource keys for the album-sharing screens, with one shared instance that
 * getInstance creates on first use. Most keys are built when that instance is constructed, by
 * putting getKeyPrefix() in front of a fixed suffix. The thumbnail and movie thumbnail keys use
 * the constant "PHOTO." prefix instead, and coverIconSize is a bare static key.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.panel.resources.ResourceSet;
import qnext.external.services.sphoto.common.PhotoConstants;

/**
 * Resource keys for album sharing.
 */
class AlbumShareResources extends ResourceSet
{

	/**
	 * These initializers run once, inside the private constructor, so every key stays fixed for
	 * the life of the single instance.
	 */
	public final String sharedThumbnailFrame = getKeyPrefix() + "thumbnailframeshared";
	public final String sharedThumbnailFrameSelected = getKeyPrefix() + "thumbnailframesharedselected";
	public final String sharedThumbnail = getKeyPrefix() + "thumbnailShared";
	public final String sharedThumbnailSelected = getKeyPrefix() + "thumbnailSharedSelected";
	public final String preprocessImage = getKeyPrefix() + "PreprocessImage";
	public final String sharedThumbnailScrollPane = getKeyPrefix() + "SharedThumbnailViewScrollPane";
	public final String sharedDetailsTable = getKeyPrefix() + "SharedDetailsViewTable";
	public final String photoIcon = getKeyPrefix() + "photoIconImage";
	public final String photoIconShared = getKeyPrefix() + "photoIconSharedImage";
	public final String albumTree  = getKeyPrefix() + "AlbumTree";

	/*
	 * CoverIcon 
	 */
	public static final String coverIconSize = "CoverIcon.Size";
	
	/*
	 * Image icons:
	 */
	public final String checkAll = getKeyPrefix() + "CheckAll";
	public final String uncheckAll = getKeyPrefix() + "UnCheckAll";
	/**
	 * This is a compile-time constant, so it already has its value when the instance initializers
	 * below use it, even though it is declared among them.
	 */
	private static final String photoPrefix = "PHOTO.";
	public final String increaseThumbs  = getKeyPrefix() + "increasethumbs";
	public final String decreaseThumbs = getKeyPrefix() + "decreasethumbs";
	public final String slideshow  = getKeyPrefix() + "slideshow";
	public final String rotate = getKeyPrefix() + "rotate";
	public final String rotateCounterClockwise = getKeyPrefix() + "rotatecc";
	public final String albumCover = getKeyPrefix() + "Album.Cover";
	public final String thumbnailZoom = getKeyPrefix() + "ThumbnailZoom";
	public final String movieThumbnail = photoPrefix + "movieThumbnail";
	public final String movieThumbnailSelected = photoPrefix + "movieThumbnailSelected";
	public final String movieThumbnailShared = photoPrefix + "movieThumbnailShared";
	public final String movieThumbnailSharedSelected = photoPrefix + "movieThumbnailSharedSelected";
	public final String thumbnail = photoPrefix + "thumbnail";
	public final String thumbnailSelected = photoPrefix + "thumbnailSelected";
	public final String activeBackground = getKeyPrefix() + "activeBackgroundImage";
	public final String inactiveBackground = getKeyPrefix() + "inactiveBackgroundImage";
	
	private static AlbumShareResources instance = null;
	
	private AlbumShareResources()
	{
	}
	
	/**
	 * Synchronized so that two threads calling this first cannot create two instances; every later
	 * call returns the same object.
	 */
	public static synchronized AlbumShareResources getInstance()
	{
		if (null == instance)
			instance = new AlbumShareResources();
		
		return instance;
	}
	
	/**
	 * Neither override reads instance state, so both give the same answer whenever the base class
	 * calls them, including while the key fields are still being initialized.
	 */
	protected ServiceConstants getServiceConstants()
	{
		return PhotoConstants.getInstance();
	}

	protected String getResourceName()
	{
		return "AlbumShare";
	}
}
