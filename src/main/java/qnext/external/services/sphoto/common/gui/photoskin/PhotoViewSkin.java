/*
 * Base skin layout for photo views. initComponents looks up components, borders and images by the
 * keys in PhotoSkinKeys and caches them in fields, which the getters then return as the
 * PhotoBrowseView accessors. Per-view controls use the instance keys from the view's own
 * PhotoSkinKeys, while borders and icons use the shared static keys. The getters return null until
 * initComponents has run. activatePhotoView and activateFullView each set a flag property to
 * "true" and refresh the layout.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.SkinAware;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * Common base class for photo skin layouts.
 */
public abstract class PhotoViewSkin extends AbstractSkin implements SkinAware, PhotoBrowseView {

    // Buttons
    protected AbstractButton increaseThumbsButton;
    /**
     * The protected buttons, borders, backgrounds and photo icons are filled in initComponents,
     * and subclasses may read them directly.
     */
    protected AbstractButton decreaseThumbsButton;
    protected AbstractButton slideShowButton;
    
    // Thumbnail descriptions.
    protected FrameBorder thumbnailBorder;
    /**
     * Plain and movie thumbnails each have a normal and a selected border, chosen through their
     * four getters.
     */
    protected FrameBorder thumbnailSelectedBorder;
    protected FrameBorder movieThumbnailBorder;
    protected FrameBorder movieThumbnailSelectedBorder;
    
    // Background images
    protected InstanceImage activeBackgroundImage;
    protected InstanceImage inactiveBackgroundImage;
    
    // Controls
    private InstanceScrollPane thumbnailScrollPane;
    private InstanceTable detailsTable;
    private InstanceLabel albumLabel;
    private InstanceComboBox albumsCombo;

    // Buttons
    private AbstractButton checkAllButton;
    private AbstractButton uncheckAllButton;
    private AbstractButton rotateButton;
    private AbstractButton albumCoverButton;
    private AbstractButton thumbnailZoomButton;
    
    // File icons
    private ImageIcon bmpIcon;
    /**
     * File-type icons come from static keys, so every subclass shows the same icon for a given
     * encoding.
     */
    private ImageIcon gifIcon;
    private ImageIcon jpgIcon;
    private ImageIcon pngIcon;
    private ImageIcon tgaIcon;
    private ImageIcon tifIcon;
    private ImageIcon movieIcon;
    
    // Movie thumbnail overlay stamps.
    private ImageIcon videoThumbnailStamp;
    /**
     * Overlay images exposed by getVideoThumbnailStamp and getSelectedVideoThumbnailStamp.
     */
    private ImageIcon videoThumbnailSelectedStamp;
    
    // Default album cover icon.
    private ImageIcon defaultAlbumCover;
    
    // Template album cover icon.
    private ImageIcon templateAlbumCover;
    
    public static final int gridColumns = 2;
    
    // Photo icon.
    protected ImageIcon photoIcon;
    
    // Shared photo icon.
    protected ImageIcon sharedPhotoIcon;
    
    @Override
    protected void initComponents() {
        
        super.initComponents();
        Skin skin = getSkinManager().getSkin();
        // The cast requires getSkinKeys to return a PhotoSkinKeys subclass. Its prefix decides
        // which components the findComponent calls below resolve.
        PhotoSkinKeys ps = (PhotoSkinKeys)getSkinKeys();

        activeBackgroundImage = (InstanceImage)findComponent(ps.activeBackgroundKey);        
        inactiveBackgroundImage = (InstanceImage)findComponent(ps.inactiveBackgroundKey);        
        
        thumbnailScrollPane = (InstanceScrollPane)findComponent(ps.thumbnailScrollPaneKey);
        detailsTable = (InstanceTable)findComponent(ps.detailsTableKey);
        
        albumLabel = (InstanceLabel)findComponent(ps.albumLabelKey);        
        albumsCombo = (InstanceComboBox)findComponent(ps.albumsComboKey);        
        
        thumbnailBorder = skin.findBorder(PhotoSkinKeys.thumbnailBorderKey);
        
        // Load the thumbnail skin extension when the thumbnail border is not yet known.
        if (null == thumbnailBorder) {
            
            // When the main skin has no thumbnail border, thumbnail.xml under the skin path is
            // loaded as a skin extension and the lookup is retried. If it is still missing, the
            // field stays null.
            String skinPath = getSkinPath();
            String thumbnailXml = skinPath + "/thumbnail.xml";
            getSkinManager().loadSkinExtension(this, thumbnailXml, skinPath);
            
            thumbnailBorder = skin.findBorder(PhotoSkinKeys.thumbnailBorderKey);
        }
        
        // These three borders are looked up after the extension step, so they can come from
        // thumbnail.xml when it was loaded.
        thumbnailSelectedBorder = skin.findBorder(PhotoSkinKeys.thumbnailSelectedBorderKey);
        movieThumbnailBorder = skin.findBorder(PhotoSkinKeys.movieThumbnailBorderKey);
        movieThumbnailSelectedBorder = skin.findBorder(PhotoSkinKeys.movieThumbnailSelectedBorderKey);
        
        increaseThumbsButton = (AbstractButton)findComponent(ps.increaseThumbsKey);
        decreaseThumbsButton = (AbstractButton)findComponent(ps.decreaseThumbsKey);
        slideShowButton = (AbstractButton)findComponent(ps.slideShowKey);
        
        checkAllButton = (AbstractButton)findComponent(ps.checkAllKey);
        uncheckAllButton = (AbstractButton)findComponent(ps.uncheckAllKey);
        rotateButton = (AbstractButton)findComponent(ps.rotateKey);
        albumCoverButton = (AbstractButton)findComponent(ps.albumCoverKey);
        thumbnailZoomButton = (AbstractButton)findComponent(ps.thumbnailZoomKey);
        
        // The component is null-checked, so a skin without a photo icon leaves the field null
        // instead of failing.
        InstanceImage phoIcon = (InstanceImage)findComponent(ps.photoIconKey);        
        if (null != phoIcon) {
            photoIcon = phoIcon.getIcon();
        }
        
        InstanceImage sharedPhoIcon = (InstanceImage)findComponent(ps.photoIconSharedKey);        
        if (null != sharedPhoIcon) {
            sharedPhotoIcon = sharedPhoIcon.getIcon();
        }

        // Getting file type icon images.
        
        bmpIcon = Skin.findImage(PhotoSkinKeys.bmpIconKey);
        // Images use the static Skin.findImage, while borders use the skin instance's findBorder.
        gifIcon = Skin.findImage(PhotoSkinKeys.gifIconKey);        
        jpgIcon = Skin.findImage(PhotoSkinKeys.jpgIconKey);
        pngIcon = Skin.findImage(PhotoSkinKeys.pngIconKey);
        tgaIcon = Skin.findImage(PhotoSkinKeys.tgaIconKey);
        tifIcon = Skin.findImage(PhotoSkinKeys.tifIconKey);
        movieIcon = Skin.findImage(PhotoSkinKeys.movieIconKey);
        
        defaultAlbumCover = Skin.findImage(PhotoSkinKeys.defaultAlbumCoverKey);
        templateAlbumCover = Skin.findImage(PhotoSkinKeys.templateAlbumCoverKey);
        
        videoThumbnailStamp = Skin.findImage(PhotoSkinKeys.videoThumbnailStampKey);
        videoThumbnailSelectedStamp = Skin.findImage(PhotoSkinKeys.videoThumbnailSelectedStampKey);
    }
    
    public AbstractButton getIncreaseThumbsButton() {
        return increaseThumbsButton; 
    }
    
    public AbstractButton getDecreaseThumbsButton() {
        return decreaseThumbsButton; 
    }
    
    public AbstractButton getSlideshowButton() {
        return slideShowButton; 
    }
    
    public FrameBorder getThumbnailBorder() {
        return thumbnailBorder;
    }
    
    public FrameBorder getSelectedThumbnailBorder() {
        return thumbnailSelectedBorder;
    }
    
    public FrameBorder getMovieThumbnailBorder() {
        return movieThumbnailBorder;
    }
    
    public FrameBorder getMovieThumbnailSelectedBorder() {
        return movieThumbnailSelectedBorder;
    }
    
    public ImageIcon getPhotoIcon() {
        return photoIcon;
    }
    
    public ImageIcon getSharedPhotoIcon() {
        return sharedPhotoIcon;
    }

    public InstanceImage getActiveBackgroundImage() {
        return activeBackgroundImage;
    }
    
    public InstanceImage getInactiveBackgroundImage() {
        return inactiveBackgroundImage;
    }    
    
    public InstanceTable getDetailsViewTable() {
        return detailsTable;
    }
    
    public InstanceScrollPane getThumbnailScrollPane() {
        return thumbnailScrollPane;
    }
    
    public InstanceLabel getSharedAlbumLabel() {
        return albumLabel;
    }
    
    public InstanceComboBox getComboBox() {
        return albumsCombo;
    }
    
    public AbstractButton getCheckAllButton() {        
        return checkAllButton;
    }
    
    public AbstractButton getUnCheckAllButton() {         
        return uncheckAllButton;
    }
    
    public AbstractButton getRotateButton() {        
        return rotateButton;
    }
    
    public AbstractButton getAlbumCoverButton() {
        return albumCoverButton;
    }
    
    public AbstractButton getThumbnailZoomButton() {
        return thumbnailZoomButton;
    }
    
    public ImageIcon getBmpFileIcon() {
        return bmpIcon;
    }

    public ImageIcon getGifFileIcon() {
        return gifIcon;
    }
    
    public ImageIcon getJpgFileIcon() {
        return jpgIcon;
    }
    
    public ImageIcon getPngFileIcon() {
        return pngIcon;
    }
    
    public ImageIcon getTgaFileIcon() {
        return tgaIcon;
    }
    
    public ImageIcon getTifFileIcon() {
        return tifIcon;
    }
    
    public ImageIcon getMovieFileIcon() {
        return movieIcon;
    }
    
    public ImageIcon getDefaultAlbumCover() {
        return defaultAlbumCover;
    }
    
    public ImageIcon getTemplateAlbumCover() {
        return templateAlbumCover;
    }
    
    public ImageIcon getSelectedVideoThumbnailStamp() {
        return videoThumbnailSelectedStamp;
    }
    
    public ImageIcon getVideoThumbnailStamp() {
        return videoThumbnailStamp;
    }
    
    public void activatePhotoView() {
        
        // The flag key is the literal "PhotoActivated", not a PhotoSkinKeys constant, and its
        // value is the string "true". Nothing here sets it back to false.
        setProperty("PhotoActivated", String.valueOf(true));        
        refreshLayout();
    }
    
    public void activateFullView() {
        
        // Uses the shared fullViewActivatedKey. As with activatePhotoView, the layout is refreshed
        // only after the property is set.
        setProperty(PhotoSkinKeys.fullViewActivatedKey, String.valueOf(true));        
        refreshLayout();
    }    
}
