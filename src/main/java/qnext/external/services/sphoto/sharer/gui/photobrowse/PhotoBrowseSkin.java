/*
 * Looks up every element of the photo browse dialog once, in initSkin, using the names from the
 * PhotoBrowseConfig singleton, and keeps them in fields that the getters return. The skin id is
 * the config prefix without its final character, and the skin file is named after the photo
 * service's configuration identification. When the skin does not yet know the plain thumbnail
 * border, initSkin loads a thumbnail.xml extension from the skin path and looks the border up
 * again. File-type icons and video stamps come from fixed global image names, and the thumbnail
 * spacing comes from integer skin values. The generic scroll pane, table and combo box getters
 * return null.
 */
package qnext.external.services.sphoto.sharer.gui.photobrowse;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.SkinConfig;
import qnext.external.services.sphoto.common.PhotoConstants;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * Serves as the PhotoBrowseView that the photo views read their buttons, borders and icons from.
 */
public class PhotoBrowseSkin extends AbstractSkin
		implements PhotoBrowseView
{
	/**
	 * Panel that the dialog builds its folder chooser inside.
	 */
	private InstancePanel navigationPanel;
	private FrameBorder sharedThumbnailBorder;
	private FrameBorder selectedSharedThumbnailBorder;
	private InstanceImage preprocessImage;
	private ImageIcon photoIcon;
	private ImageIcon sharedPhotoIcon;

	private AbstractButton rotateButton;
	private AbstractButton rotateCcButton;

	private AbstractButton checkAllButton;
	private AbstractButton uncheckAllButton;

  /** Button to decrease the current thumbnail size by one step */
  private AbstractButton decreaseThumbsButton;
  /** Button to increase the current thumbnail size by one step */
  private AbstractButton increaseThumbsButton;
  /** Button to start photo slide show */
  private AbstractButton slideshowButton;
 
  /** The thumbnail border */
	private FrameBorder thumbnailBorder;
	/**
	 * Borders for plain items, both selected and unselected, and for movie items; each may be null
	 * if the skin does not define it.
	 */
	private FrameBorder selectedThumbnailBorder;
	private FrameBorder movieThumbnailBorder;
	private FrameBorder selectedMovieThumbnailBorder;

	/**
	 * File-type icons found by global names, not by the dialog prefix.
	 */
	private ImageIcon bmpFileIcon;
	private ImageIcon gifFileIcon;
	private ImageIcon jpgFileIcon;
	private ImageIcon pngFileIcon;
	private ImageIcon tgaFileIcon;
	private ImageIcon tifFileIcon;
	private ImageIcon movieFileIcon;

	/**
	 * Overlays for video thumbnails, both unselected and selected.
	 */
	private ImageIcon videoThumbnailStamp;
	private ImageIcon selectedVideoThumbnailStamp;

	private InstanceImage activeBackgroundImage;
	/** Background image when inactive */
	private InstanceImage inactiveBackgroundImage;
	
	/** The thumbnail scroll pane */
	private InstanceScrollPane localThumbnailScrollPane;
	/** The details view table */
	private InstanceTable localDetailsTable;
	private InstanceLabel sharedAlbumLabel;

	/** The Ok button */
	private AbstractButton okButton;

	/** Horizontal spacing between thumbnails */
	private int thumbnailSpacingX;
	/** Vertical spacing between thumbnails */
	private int thumbnailSpacingY;

  /**
   * The config singleton supplies every element name that initSkin looks up; initSkin casts the
   * inherited config field to PhotoBrowseConfig.
   */
  @Override
  protected SkinConfig getSkinConfig()
  {
  	return PhotoBrowseConfig.getInstance();
  }

  /** The dialog's frame: the prefix of its element names without the last dot. */
  @Override
  public String getSkinId()
  {
  	// A prefix such as "Abc." gives "Abc". The prefix must have at least one character, or
  	// substring throws.
  	String prefix = PhotoBrowseConfig.getInstance().getPrefix();
  	return prefix.substring(0, prefix.length() - 1);
  }

  /** The service's settings skin file, which holds the dialog's frame. */
  @Override
  public String getSkinFile()
  {
  	return PhotoConstants.getInstance().getConfigurationIdentification() + ".xml";
  }

	@Override
	protected void initSkin()
	{
		// The inherited setup runs first, before any element lookup below.
		super.initSkin();
		setMode(1);

		Skin skin = getContext().getSkin();
		PhotoBrowseConfig config = (PhotoBrowseConfig)this.config;

		navigationPanel =
				(InstancePanel)findComponent(config.navigationPanel);
		// These two elements must exist: a null lookup throws NullPointerException at getIcon. The
		// other lookups just store null.
		photoIcon =
				((InstanceImage)findComponent(config.photoIcon)).getIcon();
		sharedPhotoIcon =
				((InstanceImage)findComponent(config.sharedPhotoIcon)).getIcon();
					preprocessImage = (InstanceImage)findComponent(config.preprocessImage);
		// Each cast throws ClassCastException if the skin gives that element a different type.
		rotateButton =
			(AbstractButton)findComponent(config.rotateButton);
		rotateCcButton =
			(AbstractButton)findComponent(config.rotateCcButton);
		checkAllButton =
				(AbstractButton)findComponent(config.checkAllButton);
		uncheckAllButton =
				(AbstractButton)findComponent(config.uncheckAllButton);
		slideshowButton =
				(AbstractButton)findComponent(config.slideshowButton);

		thumbnailBorder =
				skin.findBorder(config.thumbnailKey);
		// Only when the plain thumbnail border is missing is thumbnail.xml loaded from
		// getSkinPath() into the same skin and the border looked up again. The border can still be
		// null afterwards. Border lookups that come after this point can also find borders that
		// the extension defines.
		if (null == thumbnailBorder)
		{
			// Load the thumbnail skin extension when the border is not yet known.
			String folder = getSkinPath();
			String path = folder + "/thumbnail.xml";
			getContext().loadSkinExtension(this, path, folder);
			thumbnailBorder =
					skin.findBorder(config.thumbnailKey);
		}

		selectedThumbnailBorder =
				skin.findBorder(config.selectedThumbnailKey);

		sharedThumbnailBorder = skin.findBorder(
				config.sharedThumbnailBorder);
		selectedSharedThumbnailBorder = skin.findBorder(
				config.selectedSharedThumbnailBorder);

		movieThumbnailBorder =
				skin.findBorder(config.movieThumbnailKey);
		selectedMovieThumbnailBorder =
				skin.findBorder(config.selectedMovieThumbnailKey);

		increaseThumbsButton = (AbstractButton)findComponent(config.increaseThumbsButton);
		decreaseThumbsButton = (AbstractButton)findComponent(config.decreaseThumbsButton);

		// These fixed names are resolved by the static Skin lookup, so they do not depend on this
		// dialog's prefix.
		bmpFileIcon =
				Skin.findImage("Photo.FileIcon.Bmp");
		gifFileIcon =
			Skin.findImage("Photo.FileIcon.Gif");
		jpgFileIcon =
			Skin.findImage("Photo.FileIcon.Jpg");
		pngFileIcon =
			Skin.findImage("Photo.FileIcon.Png");
		tgaFileIcon =
			Skin.findImage("Photo.FileIcon.Tga");
		tifFileIcon =
			Skin.findImage("Photo.FileIcon.Tif");
		movieFileIcon =
				Skin.findImage("Photo.FileIcon.Movie");
		videoThumbnailStamp =
				Skin.findImage("Photo.VideoThumbnailStamp");
		selectedVideoThumbnailStamp =
				Skin.findImage("Photo.VideoThumbnailSelectedStamp");

		sharedAlbumLabel =
			(InstanceLabel)findComponent(config.sharedAlbumLabel);
		
		activeBackgroundImage =
			(InstanceImage)findComponent(config.activeBackgroundImage);
		inactiveBackgroundImage =
			(InstanceImage)findComponent(config.inactiveBackgroundImage);
		
		localThumbnailScrollPane =
			(InstanceScrollPane)findComponent(config.localThumbnailScrollPane);
		
	  localDetailsTable =
	    (InstanceTable)findComponent(config.localDetailsTable);

	  okButton =
			(AbstractButton)findComponent(config.okButton);
	  
	  // A spacing that the skin does not define resolves to 0.
	  thumbnailSpacingX =
			getContext().getSkin().resolveInteger("Photo.Thumbnail.Spacing.X", 0);
	  thumbnailSpacingY =
			getContext().getSkin().resolveInteger("Photo.Thumbnail.Spacing.Y", 0);
	}

	// Buttons
	public AbstractButton getCheckAllButton() {
		return checkAllButton;
	}

	public AbstractButton getUnCheckAllButton() {
		return uncheckAllButton;
	}

	// Combo Box
	public InstanceComboBox getComboBox() {
		return null;
	}

	// Thumbnail View Parameters
	public AbstractButton getIncreaseThumbsButton() {
		return increaseThumbsButton;
	}

	public AbstractButton getDecreaseThumbsButton() {
		return decreaseThumbsButton;
	}

	public FrameBorder getSelectedThumbnailBorder() {
		return selectedThumbnailBorder;
	}

	public FrameBorder getThumbnailBorder() {
		return thumbnailBorder;
	}

	public FrameBorder getMovieThumbnailBorder() {
		return movieThumbnailBorder;
	}

	public FrameBorder getMovieThumbnailSelectedBorder() {
		return selectedMovieThumbnailBorder;
	}

	/**
	 * The scroll pane and table that initSkin found are returned by getLocalThumbnailScrollPane
	 * and getLocalDetailsTable, not by these two methods.
	 */
	public InstanceScrollPane getThumbnailScrollPane() {
		return null;
	}

	public InstanceTable getDetailsViewTable() {
		return null;
	}

	public AbstractButton getSlideshowButton() {
		return slideshowButton;
	}

	public InstancePanel getNavigationPanel() {
		return navigationPanel;
	}

	public FrameBorder getSharedThumbnailBorder() {
		return sharedThumbnailBorder;
	}

	public FrameBorder getSelectedSharedThumbnailBorder() {
		return selectedSharedThumbnailBorder;
	}

	public ImageIcon getPhotoIcon() {
		return photoIcon;
	}

	public ImageIcon getSharedPhotoIcon() {
		return sharedPhotoIcon;
	}

	public InstanceImage getPreprocessImage() {
		return preprocessImage;
	}

	@Override
	public boolean isSharerMode() {
		// Tells PhotoBrowseView users that this skin runs in sharer mode.
		return true;
	}

	public AbstractButton getRotateButton() {
		return rotateButton;
	}

	public AbstractButton getRotateCcButton() {
		return rotateCcButton;
	}

	public InstanceScrollPane getLocalThumbnailScrollPane()
	{
		return localThumbnailScrollPane;
	}

	public InstanceTable getLocalDetailsTable() {
		return localDetailsTable;
	}

	public AbstractButton getOkButton()
	{
		return okButton;
	}

	public ImageIcon getBmpFileIcon()
	{
		return bmpFileIcon;
	}

	public ImageIcon getGifFileIcon()
	{
		return gifFileIcon;
	}

	public ImageIcon getJpgFileIcon()
	{
		return jpgFileIcon;
	}

	public ImageIcon getPngFileIcon()
	{
  	return pngFileIcon;
  }

	public ImageIcon getTgaFileIcon()
	{
		return tgaFileIcon;
	}

	public ImageIcon getTifFileIcon()
	{
		return tifFileIcon;
	}

	public ImageIcon getMovieFileIcon()
	{
  	return movieFileIcon;
  }

	public ImageIcon getSelectedVideoThumbnailStamp()
	{
		return selectedVideoThumbnailStamp;
	}

	public ImageIcon getVideoThumbnailStamp()
	{
		return videoThumbnailStamp;
	}

	public void activatePhotoView()
	{
		// Stores the property as the string "true" and then refreshes the view so that the skin
		// applies it; activateFullView does the same with its own property.
		setProperty("PhotoActivated", String.valueOf(true));
		refreshView();
	}

	public void activateFullView()
	{
		setProperty("FullViewActivated", String.valueOf(true));
		refreshView();
	}


	public InstanceLabel getSharedAlbumLabel()
	{
		return sharedAlbumLabel;
	}

	public InstanceImage getActiveBackgroundImage()
	{
		return activeBackgroundImage;
	}

	public InstanceImage getInactiveBackgroundImage()
	{
		return inactiveBackgroundImage;
	}

	public int getThumbnailSpacingX()
	{
		return thumbnailSpacingX;
	}

	public int getThumbnailSpacingY()
	{
		return thumbnailSpacingY;
	}
}
