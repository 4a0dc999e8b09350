/*
 * Holds the string keys that photo views use to look up skin components, borders, images, menu
 * items and flags. Instance keys are built from the prefix each subclass returns from
 * getKeyPrefix, so every concrete subclass names its own set of components. Static keys carry
 * fixed prefixes and are shared by all subclasses. Instance field initializers run before any
 * subclass constructor body, so getKeyPrefix is called on a partly built object.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

import qnext.external.services.common.gui.skin.BaseSkinKeys;

/**
 * Photo viewing skin keys.
 * Contains keys for both skin descriptor and skin properties.
 */
public abstract class PhotoSkinKeys extends BaseSkinKeys {
    
    /**
     * Fixed prefix for the static border keys. It is separate from the per-subclass prefix, so
     * border keys are the same for every view.
     */
    private final static String keyPrefix = "PHOTO.";
    
    /**
     * Evaluated once during construction, before the subclass's own fields are set. A getKeyPrefix
     * that reads subclass instance fields would see their default values, and every key below
     * would be built from that.
     */
    private String prefix = getKeyPrefix();
    
    // Buttons
    
    public final String increaseThumbsKey = prefix + "increasethumbs";
    /**
     * Each instance key is the subclass prefix plus a suffix. With a prefix of "VIEW.", this gives
     * "VIEW.decreasethumbs", and the slideshow key below gives "VIEW.slideshow".
     */
    public final String decreaseThumbsKey = prefix + "decreasethumbs";
    public final String slideShowKey = prefix + "slideshow";

    // Image icons
    public final String photoIconKey = prefix + "photoIconImage";    
    /**
     * Names the skin components whose icons PhotoViewSkin reads as the plain and shared photo
     * icons.
     */
    public final String photoIconSharedKey = prefix + "photoIconSharedImage"; 
    
    // Thumbnail description borders.
    public static final String thumbnailBorderKey = keyPrefix + "thumbnail";
    /**
     * Static border keys such as "PHOTO.thumbnailSelected" are looked up with Skin.findBorder, so
     * all views share one set of thumbnail borders.
     */
    public static final String thumbnailSelectedBorderKey = keyPrefix + "thumbnailSelected"; 
    
    public static final String movieThumbnailBorderKey = keyPrefix + "movieThumbnail";
    public static final String movieThumbnailSelectedBorderKey = keyPrefix + "movieThumbnailSelected"; 
    
    
    // Background images
    public final String activeBackgroundKey = prefix + "activeBackgroundImage";    
    public final String inactiveBackgroundKey = prefix + "inactiveBackgroundImage";  
    
    // Controls
    public final String thumbnailScrollPaneKey = prefix + "SharedThumbnailViewScrollPane";    
    /**
     * Per-view control keys, passed to findComponent in PhotoViewSkin, so two subclasses with
     * different prefixes find different tables, panes, labels and combos.
     */
    public final String detailsTableKey = prefix + "SharedDetailsViewTable";
    public final String albumLabelKey = prefix + "SharedAlbumLabel";
    public final String albumsComboKey = prefix + "SharedAlbumsCombo";  
    
    // Buttons
    public final String checkAllKey = prefix + "CheckAll";    
    /**
     * Button keys mix case freely, for example "UnCheckAll" here and "Album.Cover" below. Lookups
     * use them exactly as written.
     */
    public final String uncheckAllKey = prefix + "UnCheckAll";
    public final String rotateKey = prefix + "rotate";
    public final String albumCoverKey = prefix + "Album.Cover";  
    public final String thumbnailZoomKey = prefix + "ThumbnailZoom";  
    
    // Menu item key prefix.
    public static final String menuItemKeyPrefix = "Photo.MenuItem.";  
    
    // Menu items
    public static final String smallThumbnailsMenuItemKey = menuItemKeyPrefix + "SmallThumbnails";  
    /**
     * Every menu item key starts with "Photo.MenuItem.", for example
     * "Photo.MenuItem.MediumThumbnails". Being static, they are identical across subclasses.
     */
    public static final String mediumThumbnailsMenuItemKey = menuItemKeyPrefix + "MediumThumbnails";  
    public static final String largeThumbnailsMenuItemKey = menuItemKeyPrefix + "LargeThumbnails";  
    public static final String hugeThumbnailsMenuItemKey = menuItemKeyPrefix + "HugeThumbnails";  
    public static final String detailsViewMenuItemKey = menuItemKeyPrefix + "DetailsView";  
    public static final String renameAlbumMenuItemKey = menuItemKeyPrefix + "RenameAlbum";
    public static final String deleteAlbumMenuItemKey = menuItemKeyPrefix + "DeleteAlbum";
    public static final String addToAlbumMenuItemKey = menuItemKeyPrefix + "AddToAlbum";
    
    public static final String fullViewMenuItemKey = menuItemKeyPrefix + "FullView";
    public static final String propertiesMenuItemKey = menuItemKeyPrefix + "Properties";
    public static final String toggleSelectedMenuItemKey = menuItemKeyPrefix + "ToggleSelected";
    
    // Selection. Check/uncheck items.
    public static final String checkAllMenuItemKey = menuItemKeyPrefix + "CheckAll";
    public static final String uncheckAllMenuItemKey = menuItemKeyPrefix + "UncheckAll";
    public static final String removeFromAlbumMenuItemKey = menuItemKeyPrefix + "RemoveFromAlbum";
    
    // Rotate.
    public static final String rotateClockwiseMenuItemKey = menuItemKeyPrefix + "RotateClockwise";
    public static final String rotateCounterClockwiseMenuItemKey = menuItemKeyPrefix + "RotateCounterClockwise";
    
    // Save.
    public static final String downloadOriginalsMenuItemKey = menuItemKeyPrefix + "DownloadOriginals";
    public static final String saveReducedImagesMenuItemKey = menuItemKeyPrefix + "SaveReducedImages";
        
    public static final String selectAllMenuItemKey = menuItemKeyPrefix + "SelectAll";
    
    // Full view.
    public static final String bestFitMenuItemKey = menuItemKeyPrefix + "BestFit";
    public static final String zoom50MenuItemKey = menuItemKeyPrefix + "Zoom50";
    public static final String zoom100MenuItemKey = menuItemKeyPrefix + "Zoom100";
    public static final String zoom200MenuItemKey = menuItemKeyPrefix + "Zoom200";
    public static final String zoomInMenuItemKey = menuItemKeyPrefix + "ZoomIn";
    public static final String zoomOutMenuItemKey = menuItemKeyPrefix + "ZoomOut";
    public static final String saveViewMenuItemKey = menuItemKeyPrefix + "SaveView";
    public static final String downloadOriginalMenuItemKey = menuItemKeyPrefix + "DownloadOriginal";
    public static final String saveReducedImageMenuItemKey = menuItemKeyPrefix + "SaveReducedImage";
    public static final String nextPhotoMenuItemKey = menuItemKeyPrefix + "NextPhoto";
    public static final String previousPhotoMenuItemKey = menuItemKeyPrefix + "PreviousPhoto";
    public static final String viewImageMenuItemKey = menuItemKeyPrefix + "ViewImage";
    public static final String slideShowMenuItemKey = menuItemKeyPrefix + "SlideShow";
    public static final String setAlbumCoverMenuItemKey = menuItemKeyPrefix + "SetAlbumCover";
    
    /**
     * Icons looked up by these keys are returned by the file-icon getters, which
     * PhotoPropertiesDialog picks between by photo encoding.
     */
    public static final String bmpIconKey = "Photo.FileIcon.Bmp";    
    public static final String gifIconKey = "Photo.FileIcon.Gif";    
    public static final String jpgIconKey = "Photo.FileIcon.Jpg";
    public static final String pngIconKey = "Photo.FileIcon.Png";    
    public static final String tgaIconKey = "Photo.FileIcon.Tga";    
    public static final String tifIconKey = "Photo.FileIcon.Tif";
    public static final String movieIconKey = "Photo.FileIcon.Movie";
    
    /**
     * The default and template album cover images are read with Skin.findImage in
     * PhotoViewSkin.initComponents.
     */
    public static final String defaultAlbumCoverKey = "Photo.DefaultAlbumCover";
    public static final String templateAlbumCoverKey = "Photo.TemplateAlbumCover";
    
    /**
     * Keys for the stamp images that PhotoViewSkin exposes for plain and selected video
     * thumbnails.
     */
    public static final String videoThumbnailStampKey = "Photo.VideoThumbnailStamp";
    public static final String videoThumbnailSelectedStampKey = "Photo.VideoThumbnailSelectedStamp";
    
    // Thumbnail spacing keys.
    
    public static final String thumbnailSpacingXKey = "Photo.Thumbnail.Spacing.X"; 
    /**
     * Horizontal and vertical thumbnail spacing keys share the "Photo.Thumbnail.Spacing." stem.
     */
    public static final String thumbnailSpacingYKey = "Photo.Thumbnail.Spacing.Y"; 
    
    // Full view activation flag key.
    public static final String fullViewActivatedKey = "FullViewActivated"; 
    
    public final static String photoAlbumsCountKey = "PhotoAlbumsCount";
    
    /**
     * Supplies the prefix for every instance key. It is read once, while this class's fields are
     * initialised.
     */
    protected abstract String getKeyPrefix();
}
