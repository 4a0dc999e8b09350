/*
 * Shows a read-only properties dialog for one PhotoItem and keeps it current while the dialog is
 * alive. createDialog builds a PhotoPropertiesSkin layout tied to the calling view's skin API,
 * parent window and action binder, then instantiates the requested dialog class from it. The
 * caller must set the photo with setPhotoImage and the icon source with setPhotoSkinLayout before
 * onInit and updateProperties run, because onInit registers the update listener on the photo and
 * updateProperties reads both. Each data change on the photo reruns updateProperties, which writes
 * labelled rows for the fixed fields and then one row for every extra entry. Hiding the dialog
 * calls destroy, and doDisposeInSwingThread detaches both listeners and clears the photo and view
 * references.
 */
package qnext.external.services.sphoto.common.gui.photoproperties;

import com.zalrelix.skin.SkinException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.gui.dialog.LayoutDialog;
import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * Dialog for Photo properties
 */
public class PhotoPropertiesDialog extends LayoutDialog {
    
    /**
     * Photo whose properties are shown. It must be non-null whenever onInit, updateProperties or
     * doDisposeInSwingThread runs, and it is set to null on dispose.
     */
    private PhotoItem photo;
    
    /**
     * Supplies the file-type icons for the header. It is needed only when the photo has a non-null
     * "Encoding".
     */
    private PhotoBrowseView photoSkinLayout;
    
    /**
     * Kept in a field so that doDisposeInSwingThread can remove the same instance the constructor
     * added.
     */
    private HideListener componentListener;  
    
    // Known basic property names.
    private static final List basicPropertyNames = Arrays.asList(new String[] {"Name", "Type", "Width [Pixels]", "Height [Pixels]", "DateModified", "Size [Bytes]", "BitDepth", "RotationDegree", "Encoding", "FrameRate", "Error", "MaxAllowedHorizontalResolution", "MaxAllowedVerticalResolution", "url"});
    
    // Text property names.
    private static final List textPropertyNames = Arrays.asList(new String[] {"Image Description", "User Comment", "Artist", "Copyright"});
    
    /**
     * Rebuilds every row on each change the photo reports. It is added in onInit and removed in
     * doDisposeInSwingThread, so a disposed dialog stops refreshing.
     */
    private DataChangeListener updateListener = new DataChangeListener() {
        @Override
        public void onDataChanged(Object object) {
            updateProperties();
        }                                
    };
        
    
    /**
     * The hide listener is registered at construction, so hiding the dialog at any later point
     * destroys it.
     */
    public PhotoPropertiesDialog(SkinLayout skinLayout) throws SkinException {
        super(skinLayout);
        
        componentListener = new HideListener();
        addComponentListener(componentListener);
    }
    
    
    /**
     * The properties dialog of the class for a photo of the view's window; usePath is true for the
     * sharer's own photos, which the dialog shows as the sharer's.
     */
    public static Object createDialog(AbstractSkin view, boolean usePath, Class dialogClass) {
        // Before instantiation, the layout gets the caller view's skin API, parent window and
        // action binder, so the dialog that createInstance builds from dialogClass is wired to
        // them. The result comes back as Object, and the caller casts it.
        PhotoPropertiesSkin layout = new PhotoPropertiesSkin(usePath);
        layout.getContext().setSkinApi(view.getSkinApi());
        layout.getContext().add(view.getContext().getParentWindow());
        layout.getContext().setActionDispatcher(view.getActionBinder());
        return layout.createInstance(dialogClass);
    }

    /**
     * This only stores the reference and registers no listener. onInit does that, so this must be
     * called first.
     */
    public void setPhotoImage(PhotoItem photo) {        
        this.photo = photo;        
    }
    
    public void setPhotoSkinLayout(PhotoBrowseView photoSkinLayout) {        
        this.photoSkinLayout = photoSkinLayout;        
    }
    
    @Override
    protected void onInit() {
        
        // Ties refreshing to the photo's change events. The matching removal is at the start of
        // doDisposeInSwingThread.
        photo.addListener(updateListener);
    }
    
    @Override
    protected void updateProperties() {
        
        // File Name.        
        String name = photo.getName();        
        // The same name is used twice: as a property row here and as the header title further
        // down.
        setPropertyValue(getLocalizedText(PhotoLocaleSkin.propFileNameId), name);
                
        // Photo/Video type icon.
        
        final String type = photo.getString("Type");
        final String encoding = photo.getString("Encoding");
        
        // A null encoding skips the icon step, and the header icon label keeps whatever it showed
        // before.
        if (null != encoding) {
     
            // Normalises the encoding to the short form the icon lookup uses. For example, "JPEG"
            // becomes "jpeg" and then "jpg", and "TIFF" becomes "tif". Any value outside the six
            // image formats, such as "mpeg4", becomes "movie".
            String encodingLower = encoding.toLowerCase();
            if (encodingLower.equals("jpeg")) {
                
                encodingLower = "jpg";
            }
            else if (encodingLower.equals("tiff")) {
                
                encodingLower = "tif";
            }
            else if (encodingLower.equals("png")) {
                // That is okay.
            }
            else if (encodingLower.equals("bmp")) {
                // That is okay.
            }
            else if (encodingLower.equals("gif")) {
                // That is okay.
            }
            else if (encodingLower.equals("tga")) {
                // That is okay.
            }
            else {
                // Looks like it is a movie,
                encodingLower = "movie";
            }
            
            // Each of the seven normalised values has its own getter. The null check below covers
            // a getter that returns no icon, in which case the label is left unchanged.
            ImageIcon typeIcon = null;
            
            if (encodingLower.equals("bmp")) {
                typeIcon = photoSkinLayout.getBmpFileIcon();
            }
            else if (encodingLower.equals("gif")) {
                typeIcon = photoSkinLayout.getGifFileIcon();
            }
            else if (encodingLower.equals("jpg")) {
                typeIcon = photoSkinLayout.getJpgFileIcon();
            }
            else if (encodingLower.equals("png")) {
                typeIcon = photoSkinLayout.getPngFileIcon();
            }
            else if (encodingLower.equals("tga")) {
                typeIcon = photoSkinLayout.getTgaFileIcon();
            }
            else if (encodingLower.equals("tif")) {
                typeIcon = photoSkinLayout.getTifFileIcon();
            }
            else if (encodingLower.equals("movie")) {
                typeIcon = photoSkinLayout.getMovieFileIcon();
            }
            
            if (null != typeIcon) {
                headerPanel.getIconLabel().setIcon(typeIcon);
            }
        }
        
        titleLabel.setText(name);
        
        // Image size.
        final int width = photo.getInt("Width [Pixels]");
        final int height = photo.getInt("Height [Pixels]");
        
        String imageSize;
        
        // The size row is written only when both dimensions are nonzero. Otherwise the row is
        // explicitly set to empty, which also clears a value from an earlier refresh.
        if (0 != width && 0 != height) {
            
            imageSize = "" + width + " x " + height;            
            // Megapixels here are counted in units of 2^20 pixels. For 2048 x 1536, 3145728 /
            // 1048576 = 3.0, and "#.#" prints it as "3" because the pattern drops a zero fraction.
            // For 1600 x 1200, the result is 1.83, printed as "1.8".
            final float mpx = (width * height) / 1.048576E06F;
            DecimalFormat decimalFormat = new DecimalFormat("#.#");            
            imageSize = imageSize + " (" + decimalFormat.format(mpx) + " " + getLocalizedText(PhotoLocaleSkin.propMpxId) + ")";  
        }
        else {
            
            imageSize = "";
        }
        
        setPropertyValue(getLocalizedText(PhotoLocaleSkin.propImageSizeId), imageSize);
        
        // Date modified.
        final long modified = photo.getLong("DateModified");
        
        String modifiedLabel;
        
        // A zero timestamp is treated as no date and gives an empty row, not the 1970 epoch.
        // Date.toString formats the value in the default time zone.
        if (0 != modified) {

            modifiedLabel = (new Date(modified)).toString();
        }
        else {
            modifiedLabel = "";
        }
        
        setPropertyValue(getLocalizedText(PhotoLocaleSkin.propDateModifId), modifiedLabel);
        
        // File size.
        final long size = photo.getLong("Size [Bytes]");
        
        setPropertyValue(getLocalizedText(PhotoLocaleSkin.propFileSizeId), formatFileSize(size));
        
        // Bit depth.
        final int depth = photo.getInt("BitDepth");
        
        // The depth row is always written, so a photo without "BitDepth" shows 0 followed by the
        // unit text.
        setPropertyValue(getLocalizedText(PhotoLocaleSkin.propDepthId), depth + " " + getLocalizedText(PhotoLocaleSkin.propBitsId));        
        
        // Rotation.
        final int rotation = photo.getInt("RotationDegree");
        // Rotation, type, encoding and frame rate are written only when present, meaning nonzero
        // or non-null. An absent value leaves that row as it was.
        if (0 != rotation) {
            setPropertyValue(getLocalizedText(PhotoLocaleSkin.propRotationId), "" + rotation + " " + getLocalizedText(PhotoLocaleSkin.propRotationUnitId));
        }
        
        // Type.
        
        if (null != type) {
            setPropertyValue(getLocalizedText(PhotoLocaleSkin.propTypeId), type);
        }
        
        // Encoding
        
        final String encodingLabel = photo.getString("Encoding");
        
        if (null != encodingLabel) {
            setPropertyValue(getLocalizedText(PhotoLocaleSkin.propEncodingId), encodingLabel);        
        }
        
        // Frame rate.
        final float frameRate = photo.getFloat("FrameRate");
        if (0 != frameRate) {
            setPropertyValue(getLocalizedText(PhotoLocaleSkin.propFrameRateId), "" + frameRate + " " + getLocalizedText(PhotoLocaleSkin.propFrameRateUnitId));
        }
        
        // Now the other properties, if any.
        
        Iterator photoProperties = photo.entries();        
        // Each entry with a non-null key and value whose key is not in basicPropertyNames becomes
        // its own row, labelled with the raw key rather than localized text. The casts require
        // both key and value to be Strings. Keys in textPropertyNames are marked expanded, and
        // every other extra row is explicitly marked not expanded.
        while (photoProperties.hasNext()) {
            
            Map.Entry entry = (Map.Entry)photoProperties.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            
            if (null != value && null != key && false == basicPropertyNames.contains(key)) {                

                setPropertyValue(key, value);
                
                // Check if needs to be "expanded".
                setPropertyExpanded(key, textPropertyNames.contains(key));                
            }                       
        }
        
        // Relays out the content once all rows are set, since rows and their text lengths may have
        // changed.
        getSkinContentPane().resizeComponents();
    }
    
    public void showDialog() {
        
        // Disabled before becoming visible, so its properties are shown read-only.
        setEnabled(false);
        setVisible(true);
    }
    
    @Override
    public void updateSize() {
        
        // Do nothing.
    }
    
    @Override
    protected void doDisposeInSwingThread() {
        
        // Detaching first stops later photo changes from calling updateProperties after the photo
        // field becomes null.
        photo.removeListener(updateListener);
        photo = null;
        
        // Removing the hide listener stops it from calling destroy again on a dialog that is
        // already being disposed.
        if (null != componentListener) {
            removeComponentListener(componentListener);
        }
        
        photoSkinLayout = null;
        
        // The base disposal runs last, after this class has released its own references.
        super.doDisposeInSwingThread();
    }
    
    private class HideListener implements ComponentListener {

        /**
         * Hiding is treated as closing: the dialog is destroyed rather than kept hidden for later
         * reuse.
         */
        public void componentHidden(ComponentEvent componentEvent) {
            
            // Destroy the dialog once it is hidden.
            destroy(); 
        }
        
        public void componentMoved(ComponentEvent componentEvent) {            
            
            // Do nothing.
        }
        
        public void componentResized(ComponentEvent componentEvent) {
            
            // Do nothing.
        }
        
        public void componentShown(ComponentEvent componentEvent) {
            
            // Do nothing.
        }
    }
}
