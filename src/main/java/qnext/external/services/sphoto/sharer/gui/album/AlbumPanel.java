/*
 * Skinned panel for the album sharer view. It looks up its components, borders, icons and spacing
 * from the skin and exposes them through getters to the code that draws the album tree and the
 * photo grid. All lookups happen in bindSkin, so every getter returns null, or 0 for spacing,
 * until that has run. Several fields are bound to resource keys with different names, and their
 * getters use other names again. A few methods write option values back into the skin and reapply
 * it.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.SkinResource;
import qnext.external.services.common.gui.skinned.panel.SkinnedPanel;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

public class AlbumPanel extends SkinnedPanel implements PhotoBrowseView
{
	
    /**
     * Borders for album entries, looked up by resource key in bindSkin.
     */
    private FrameBorder albumBorder;
    private FrameBorder albumSelectedBorder;
    
	private InstanceScrollPane thumbnailScrollPane;
    private InstanceTable thumbnailTable;
    
    /**
     * previewBackground and previewOverlay hold the icons of the photoIcon and photoIconShared
     * components, returned by getPhotoIcon and getSharedPhotoIcon.
     */
    private InstanceImage previewImage;
    private ImageIcon previewBackground;
    private ImageIcon previewOverlay;
    
    /**
     * Buttons bound in bindSkin; each getter is named after the resource key rather than the
     * field, for example newAlbumButton is bound to res.checkAll and returned by
     * getCheckAllButton.
     */
    private AbstractButton newAlbumButton;
    private AbstractButton renameButton;
    private AbstractButton sortButton;
    private AbstractButton rotateLeftButton;
    private AbstractButton rotateRightButton;
    private AbstractButton fullViewButton;
    private AbstractButton photoButton;
    private AbstractButton movieButton;
    private AbstractButton selectAllButton;
    
    /**
     * Thumbnail borders looked up by fixed PHOTO.* names; a missing thumbnailBorder triggers
     * loading a skin extension.
     */
    private FrameBorder thumbnailBorder;
    private FrameBorder thumbnailSelectedBorder;
    private FrameBorder movieThumbnailBorder;
    private FrameBorder movieThumbnailSelectedBorder;
    
    /**
     * File-type, cover and video-stamp icons come from the static Skin.findImage lookup;
     * defaultAlbumCover and templateAlbumCover are the underlay and overlay that AlbumNode
     * composes album covers between.
     */
    private ImageIcon bmpIcon;
    private ImageIcon gifIcon;
    private ImageIcon jpgIcon;
    private ImageIcon pngIcon;
    private ImageIcon tgaIcon;
    private ImageIcon tifIcon;
    private ImageIcon movieIcon;
    
    private ImageIcon defaultAlbumCover;
    private ImageIcon templateAlbumCover;
    
    private ImageIcon videoStamp;
    private ImageIcon selectedVideoStamp;
    
    private InstanceImage titleImage;
    private InstanceImage footerImage;
    
    private InstanceTree thumbnailTree;
    
    /**
     * Thumbnail spacing from the skin, 0 when the skin defines none.
     */
    private int thumbnailSpacingX;
    private int thumbnailSpacingY;
    
	/**
	 * bindSkin casts the resources field to AlbumShareResources, which matches the instance
	 * returned here.
	 */
	@Override
	protected SkinResource createResources()
	{
		return AlbumShareResources.getInstance();
	}
	
	@Override
	protected void bindSkin()
	{
		super.bindSkin();
		Skin skin = getSkinContext().getSkin();
		final AlbumShareResources res = (AlbumShareResources) resources;
        thumbnailScrollPane = (InstanceScrollPane) findComponent(res.sharedThumbnailScrollPane);
        thumbnailTable = (InstanceTable) findComponent(res.sharedDetailsTable);
        previewBackground = ((InstanceImage) findComponent(res.photoIcon)).getIcon();
        previewOverlay = ((InstanceImage) findComponent(res.photoIconShared)).getIcon();
        previewImage = (InstanceImage) findComponent(res.preprocessImage);
        thumbnailTree = (InstanceTree) findComponent(res.albumTree);
        
        // Field, resource key and getter names differ: newAlbumButton uses res.checkAll and
        // getCheckAllButton, renameButton uses res.uncheckAll and getUnCheckAllButton, sortButton
        // uses res.rotate and getRotateButton, and rotateRightButton uses res.albumCover.
        newAlbumButton = (AbstractButton) findComponent(res.checkAll);
        renameButton = (AbstractButton) findComponent(res.uncheckAll);
        sortButton = (AbstractButton) findComponent(res.rotate);
        rotateLeftButton = (AbstractButton) findComponent(res.rotateCounterClockwise);
        rotateRightButton = (AbstractButton) findComponent(res.albumCover);
        fullViewButton = (AbstractButton) findComponent(res.thumbnailZoom);
        
        // selectAllButton is bound to res.slideshow and returned by getSlideshowButton.
        selectAllButton = (AbstractButton) findComponent(res.slideshow);
        
        thumbnailBorder = skin.findBorder("PHOTO.thumbnail");
        if (null == thumbnailBorder)
        {
            // load the thumbnail skin extension when its borders are missing
            String skinFolder = getSkinFolder();
            String extFile = skinFolder + "/thumbnail.xml";
            getSkinContext().loadSkinExtension(this, extFile, skinFolder);
            // The lookup is retried once after the extension loads; the PHOTO.* lookups that
            // follow also run after it, so they can find borders that the extension defines.
            thumbnailBorder = skin.findBorder("PHOTO.thumbnail");
        }
        thumbnailSelectedBorder = skin.findBorder("PHOTO.thumbnailSelected");

        albumBorder = skin.findBorder(res.sharedThumbnail);
        albumSelectedBorder = skin.findBorder(res.sharedThumbnailSelected);
        
        movieThumbnailBorder = skin.findBorder("PHOTO.movieThumbnail");
        movieThumbnailSelectedBorder = skin.findBorder("PHOTO.movieThumbnailSelected");
        // photoButton and movieButton come from res.increaseThumbs and res.decreaseThumbs and are
        // returned as the increase and decrease buttons.
        photoButton = (AbstractButton) findComponent(res.increaseThumbs);
        movieButton = (AbstractButton) findComponent(res.decreaseThumbs);
        // Icons use the static Skin.findImage, while the borders above use the instance lookup on
        // the current skin.
        bmpIcon = Skin.findImage("Photo.FileIcon.Bmp");
        gifIcon = Skin.findImage("Photo.FileIcon.Gif");
        jpgIcon = Skin.findImage("Photo.FileIcon.Jpg");
        pngIcon = Skin.findImage("Photo.FileIcon.Png");
        tgaIcon = Skin.findImage("Photo.FileIcon.Tga");
        tifIcon = Skin.findImage("Photo.FileIcon.Tif");
        movieIcon = Skin.findImage("Photo.FileIcon.Movie");
        defaultAlbumCover = Skin.findImage("Photo.DefaultAlbumCover");
        templateAlbumCover = Skin.findImage("Photo.TemplateAlbumCover");
        videoStamp = Skin.findImage("Photo.VideoThumbnailStamp");
        selectedVideoStamp = Skin.findImage("Photo.VideoThumbnailSelectedStamp");
        titleImage = (InstanceImage) findComponent(res.activeBackground);
        footerImage = (InstanceImage) findComponent(res.inactiveBackground);
        // Both spacing values fall back to 0 when the skin does not define them.
        thumbnailSpacingX = getSkinContext().getSkin().resolveInteger("Photo.Thumbnail.Spacing.X", 0);
        thumbnailSpacingY = getSkinContext().getSkin().resolveInteger("Photo.Thumbnail.Spacing.Y", 0);
	}
	
	public InstanceTree getThumbnailTree()
	{
		return thumbnailTree;
	}

    public AbstractButton getIncreaseThumbsButton()
    {
        return photoButton;
    }

    public AbstractButton getDecreaseThumbsButton()
    {
        return movieButton;
    }

    public FrameBorder getSelectedThumbnailBorder()
    {
        return thumbnailSelectedBorder;
    }
    
    public FrameBorder getThumbnailBorder()
    {
        return thumbnailBorder;
    }
    
    public FrameBorder getMovieThumbnailBorder()
    {
        return movieThumbnailBorder;
    }
    
    public FrameBorder getMovieThumbnailSelectedBorder()
    {
        return movieThumbnailSelectedBorder;
    }
    
    public AbstractButton getSlideshowButton()
    {
        return selectAllButton;
    }
    
    public FrameBorder getAlbumBorder()
    {
    	return this.albumBorder;
    }
    
    public FrameBorder getAlbumSelectedBorder()
    {
    	return this.albumSelectedBorder;
    }
    
    public InstanceTable getDetailsViewTable()
    {
        return thumbnailTable;
    }

    public ImageIcon getPhotoIcon()
    {
        return previewBackground;
    }
    
    public ImageIcon getSharedPhotoIcon()
    {
        return previewOverlay;
    }

    public InstanceScrollPane getThumbnailScrollPane()
    {
        return thumbnailScrollPane;
    }

    public InstanceImage getPreviewImage()
    {
        return previewImage;
    }
    
    @Override
    public boolean isCustomLayout()
    {
    	return false;
    }
    
    /**
     * Always null because this panel binds no combo box, so callers must handle a null result.
     */
    public InstanceComboBox getComboBox()
    {
    	return null;
    }
    
    public AbstractButton getCheckAllButton()
    {
    	return newAlbumButton;
    }
    
    public AbstractButton getUnCheckAllButton()
    {
    	return renameButton;
    }

    public AbstractButton getRotateButton()
    {
    	return sortButton;
    }

    public AbstractButton getRotateLeftButton()
    {
    	return rotateLeftButton;
    }

    public AbstractButton getRotateRightButton()
    {
    	return rotateRightButton;
    }
    
    public AbstractButton getFullViewButton()
    {
    	return fullViewButton;
    }
    
    /**
     * applyChanges runs only when putOption reports a change, so passing 5 and then 5 again
     * reapplies the skin once.
     */
    public void updateAlbumCount(int count)
    {
    	boolean update = putOption("PhotoAlbumsCount", String.valueOf(count));
    	if(true == update)
    	{
    		applyChanges();
    	}
    }
	
	public ImageIcon getBmpFileIcon()
	{
		return this.bmpIcon;
	}
	
	public ImageIcon getGifFileIcon()
	{
		return this.gifIcon;
	}
	
	public ImageIcon getJpgFileIcon()
	{
		return this.jpgIcon;
	}
	
	public ImageIcon getPngFileIcon()
	{
		return this.pngIcon;
	}
	
	public ImageIcon getTgaFileIcon()
	{
		return this.tgaIcon;
	}
	
	public ImageIcon getTifFileIcon()
	{
		return this.tifIcon;
	}
	
	public ImageIcon getMovieFileIcon()
	{
		return this.movieIcon;
	}
	
	public ImageIcon getDefaultAlbumCover()
	{
		return this.defaultAlbumCover;
	}
	
	public ImageIcon getTemplateAlbumCover()
	{
		return this.templateAlbumCover;
	}
	
	public ImageIcon getSelectedVideoThumbnailStamp()
	{
		return this.selectedVideoStamp;
	}
	
	public ImageIcon getVideoThumbnailStamp()
	{
		return this.videoStamp;
	}
	
    /**
     * Unlike updateAlbumCount, this applies changes even when the option already held true.
     */
    public void activatePhotoView()
    {
    	putOption("PhotoActivated", String.valueOf(true));
    	applyChanges();
    }
    
    public void activateFullView()
    {
    	putOption("FullViewActivated", String.valueOf(true));
    	applyChanges();
    }
    
    /**
     * Always null, like getComboBox.
     */
    public InstanceLabel getSharedAlbumLabel()
    {
    	return null;
    }
    
    /**
     * titleImage and footerImage are bound to res.activeBackground and res.inactiveBackground.
     */
    public InstanceImage getActiveBackgroundImage()
    {
    	return this.titleImage;
    }
    
    public InstanceImage getInactiveBackgroundImage()
    {
    	return this.footerImage;
    }

    /**
     * The horizontal thumbnail spacing read from the skin.
     */
    public int getThumbnailSpacingX()
    {
        return this.thumbnailSpacingX;
    }

    /**
     * The vertical thumbnail spacing read from the skin.
     */
    public int getThumbnailSpacingY()
    {
        return this.thumbnailSpacingY;
    }

}
