package qnext.external.services.sphoto.sharer.gui.photobrowse;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.base.config.AbstractConfig;
import qnext.external.services.sphoto.common.PhotoConstants;

/*
 * Skin element names of the photo browse dialog.
 */
class PhotoBrowseConfig extends AbstractConfig
{
  /**
   * Names built with getPrefix() belong to this module. The border keys below use the fixed
   * "PHOTO." prefix instead, so their names stay the same whatever the module prefix is.
   */
  public final String navigationPanel = getPrefix() + "FileSystemNavigationComponentPanel";
  public final String sharedThumbnailFrame =
  	getPrefix() + "thumbnailframeshared";
  public final String selectedSharedThumbnailFrame =
  	getPrefix() + "thumbnailframesharedselected";
  public final String sharedThumbnailBorder =
  	getPrefix() + "thumbnailShared";
  public final String selectedSharedThumbnailBorder =
  	getPrefix() + "thumbnailSharedSelected";

  public final String preprocessImage =
  	getPrefix() + "PreprocessImage";
  public final String sharedThumbnailScrollPane =
  	getPrefix() + "SharedThumbnailViewScrollPane";
  public final String sharedDetailsTable =
  	getPrefix() + "SharedDetailsViewTable";
  public final String photoIcon =
    getPrefix() + "photoIconImage";
  public final String sharedPhotoIcon =
    getPrefix() + "photoIconSharedImage";
  public final String checkAllButton = getPrefix() + "CheckAll";
  public final String uncheckAllButton = getPrefix() + "UnCheckAll";

	/**
	 * A static compile-time constant, so it is ready before any instance field initializes.
	 */
	private static final String photoPrefix = "PHOTO.";
  /** Button to increase the current thumbnail size by one step */
  public final String increaseThumbsButton = getPrefix() + "increasethumbs";
  /** Button to decrease the current thumbnail size by one step */
  public final String decreaseThumbsButton = getPrefix() + "decreasethumbs";
  /** Button to start photo slide show */
  public final String slideshowButton = getPrefix() + "slideshow";
  /** Button to start photo rotate one step clockwise */
  public final String rotateButton = getPrefix() + "rotate";
  /** Button to start photo rotate one step counterclockwise */
  public final String rotateCcButton = getPrefix() + "rotatecc";

  public final String sharedMovieThumbnailKey =
  	photoPrefix + "movieThumbnailShared";
  public final String movieThumbnailKey =
  	photoPrefix + "movieThumbnail";
  public final String selectedMovieThumbnailKey = 
  	photoPrefix + "movieThumbnailSelected";
  public final String selectedSharedMovieThumbnailKey =
  	photoPrefix + "movieThumbnailSharedSelected";
  /**
   * For example, thumbnailKey is "PHOTO.thumbnail" and selectedThumbnailKey is
   * "PHOTO.thumbnailSelected".
   */
  public final String thumbnailKey = photoPrefix + "thumbnail";
  public final String selectedThumbnailKey = photoPrefix + "thumbnailSelected";
  
	/** Header label for the shared albums */
	public final String sharedAlbumLabel = 
		getPrefix() + "SharedAlbumLabel";
	
	/** Background image when active */
	public final String activeBackgroundImage = 
		getPrefix() + "activeBackgroundImage";
	/** Background image when inactive */
	public final String inactiveBackgroundImage = 
		getPrefix() + "inactiveBackgroundImage";
	
	/** The thumbnail scroll pane */
  public final String localThumbnailScrollPane =
  	getPrefix() + "LocalThumbnailViewScrollPane";
  /** The details view table */
  public final String localDetailsTable =
  	getPrefix() + "LocalDetailsViewTable";
  /** The Ok button */
  public final String okButton =
		getPrefix() + "Button.Ok";

  private static PhotoBrowseConfig instance;

  private PhotoBrowseConfig()
  {
  }

	/**
	 * Lazily created singleton. It is synchronized so that concurrent first calls still build only
	 * one instance.
	 */
	public static synchronized PhotoBrowseConfig getInstance()
	{
		if (null == instance)
			instance = new PhotoBrowseConfig();
		return instance;
	}

	/**
	 * getModuleName() and getServiceConstants() read no fields of this class. They therefore
	 * return the same values even while the fields above are being initialized.
	 */
	@Override
	protected ServiceConstants getServiceConstants()
	{
		return PhotoConstants.getInstance();
	}

	@Override
	protected String getModuleName()
	{
		return "PhotoBrowse";
	}
}
