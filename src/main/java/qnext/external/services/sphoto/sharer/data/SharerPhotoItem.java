/*
 * Serves one photo from an album tree to the content, metadata and image-request pipelines under
 * DRM limits. connectRecursive picks the photo and records its path, and a photo must be connected
 * before anything is sent. Each sending path then calls ensureImageLoaded, which opens the decoder
 * once and fits the maximum resolution to the image. sendContents pushes tile bindings for that
 * fitted size, and sendMetadata pushes the requested properties plus the fitted limits. The inner
 * request handler decodes the requested regions with the watermark and hands them to the attached
 * filter listener, and all of these paths share the decoder, the fitted size and the failure flag.
 */
package qnext.external.services.sphoto.sharer.data;

import java.awt.Dimension;
import java.io.File;

import qnext.external.services.common.data.BindingUpdate;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.interf.Attachable;
import qnext.external.services.common.data.interf.MetadataSink;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.data.representer.BindingInfo;
import qnext.external.services.common.data.send.SendHandler;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.lib.image.decode.ImageSource;
import qnext.external.services.lib.image.decode.MovieImage;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.listeners.FilterListener;
import qnext.external.services.sphoto.common.listeners.FilterNotifier;
import qnext.external.services.sphoto.common.metadata.MetadataLoader;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.external.services.sphoto.common.tiles.TileContainer;
import qnext.external.services.sphoto.sharer.PhotoImageLoader;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;

public class SharerPhotoItem extends AlbumFilter {

    /**
     * Decoder for the connected photo. It stays null until ensureImageLoaded succeeds, and stays
     * null after a failed decode, in which case each sender falls back to zero, empty or null
     * values.
     */
    private ImageSource source;
    private File file;
    private String sourcePath;
    private final DrmSettings.WatermarkPainter watermarkPainter;
    /**
     * Starts as the DRM maximum resolution and is rewritten in place by ensureImageLoaded to the
     * size actually served, so sendContents and sendMetadata read it only after that call.
     */
    private final Dimension maxSize;
    /**
     * Set once an ImageException occurs, so later calls skip the decode instead of retrying it.
     */
    private boolean loadFailed;


    public SharerPhotoItem(Album masterAlbum, DrmSettings drmSettings) {
        super(masterAlbum);
        this.watermarkPainter = drmSettings.createWatermarkPainter();
        this.maxSize = drmSettings.getMaxResolution();
    }

    /**
     * Pushes a BindingUpdate with one binding per tile of the fitted pyramid, or with a null
     * binding array if the image could not be loaded. A request carrying a TileContainer is
     * parented to that container's parent id, and any other request is parented to the current
     * item.
     */
    @Override
    protected void sendContents(final ValueHolder capability) {
        // Must run first, because it fits maxSize and maxSize decides the tile count below.
        ensureImageLoaded();
        BindingInfo[] bindings = null;
        if (null != source) {
            int allTileCount = ImagePyramid.forSize(maxSize.width, maxSize.height).getAllTiles().size();
            //Above five tiles, the last binding is a tile container.
            boolean hasFakeTiles = allTileCount > 5;
            // For example, with 21 tiles in all, a plain request yields 6 bindings (five tiles,
            // then a container) and a TileContainer request yields the remaining 16 tiles. With 4
            // tiles in all, a plain request yields 4 tile bindings.
            int tileCount = allTileCount;
            if (hasFakeTiles) {
                tileCount = 6;
            }
            if(capability.getValue() instanceof TileContainer){
                tileCount = allTileCount - 5;
                hasFakeTiles = false;
            }
            bindings = new BindingInfo[tileCount];
            for (int i = 0; i < bindings.length; ++i) {
                final Tuid tuid;
                if (hasFakeTiles && i == tileCount - 1){
                    tuid = new Tuid(TileContainer.containerType);
                }else{
                    tuid = new Tuid(BinaryTileBase.tileType);
                }
                // Each binding carries its own index and the total count for this update.
                bindings[i] = new BindingInfo(null, tuid, i, tileCount);
            }
        }
        final Duid parentDuid;
        final ImageItem currentItem = (ImageItem)getCurrentItem();
        if(capability.getValue() instanceof TileContainer){
            parentDuid = ((TileContainer)capability.getValue()).getParentDuid();
        }else{
            parentDuid = currentItem.getDuid();
        }
        getContentChannel().pushContents(new ValueHolder(new BindingUpdate(parentDuid, bindings)));
    }

    /**
     * The capability holds the requested property names. Each known name is filled from the file
     * or the decoder, and unknown names are skipped. Width, height and bit depth fall back to zero
     * without a decoder, while Type, Encoding and FrameRate are left out when unavailable or zero.
     */
    @Override
    protected void sendMetadata(final ValueHolder capability) {
        String[] metatagNames = (String[]) capability.getValue();
        // The start tick is taken before the load, so the logged interval includes decoding.
        long tick = 0;
        if(true == PhotoImageLoader.measureEnabled){
            tick = NativeCpuMeasure.currentTicksMillis();
        }
        ensureImageLoaded();
        PropertySet properties = new PropertySet();
        for (int i = 0; i < metatagNames.length; ++i) {
            String name = metatagNames[i];
            if (name.equals("Name")) {
                properties.setString("Name", file.getName());
            } else if (name.equals("Width [Pixels]")) {
                properties.setInt("Width [Pixels]", null != source ? source.getWidth() : Integer.parseInt("0"));
            } else if (name.equals("Height [Pixels]")) {
                properties.setInt("Height [Pixels]", null != source ? source.getHeight() : Integer.parseInt("0"));
            } else if (name.equals("Size [Bytes]")) {
                properties.setLong("Size [Bytes]", file.length());
            } else if (name.equals("DateModified")) {
                properties.setLong("DateModified", file.lastModified());
            } else if (name.equals("BitDepth")) {
                properties.setInt("BitDepth", null != source ? source.getBitsPerPixel() : Integer.parseInt("0"));
            } else if(name.equals("RotationDegree")){
                // Rotation comes from the album item rather than the decoder and defaults to 0.
                properties.setInt("RotationDegree", getCurrentItem().getInt("RotationDegree",0));
            } else if (name.equals("Type")) {
                String type = null;
                if (null != source) {
                    type = source.getKind();
                }
                if (null != type) {
                    properties.setString("Type", type);
                }
            } else if (name.equals("Encoding")) {
                String encoding = null;
                if (null != source) {
                    encoding = source.getFormatName();
                }
                if (null != encoding) {
                    properties.setString("Encoding", encoding);
                }
            } else if (name.equals("FrameRate")) {
                float frameRate = 0.0f;
                if (null != source) {
                    if (source instanceof MovieImage) {
                        MovieImage movieSource = (MovieImage) source;
                        frameRate = movieSource.getFrameRate();
                    }
                }
                // Only movie sources can report a non-zero rate, so still images get no FrameRate
                // entry.
                if (0.0f != frameRate) {
                    properties.setFloat("FrameRate", frameRate);
                }
            }
        }
        if(true == PhotoImageLoader.measureEnabled){
            Duid photoDuid = ((ImageItem)getCurrentItem()).getDuid();
            long tick2 = NativeCpuMeasure.currentTicksMillis();
            DevLog.logTagged("MeasurePhotoImageLoad", ""+photoDuid+", "+tick+", "+tick2);
        }
        // Decoder-derived metadata is added after the requested names, followed by the resolution
        // limits.
        MetadataLoader.loadMetadata(source, properties);
        // These are the limits as fitted by ensureImageLoaded, not the raw DRM maximum.
        properties.setInt("MaxAllowedHorizontalResolution", maxSize.width);
        properties.setInt("MaxAllowedVerticalResolution", maxSize.height);
        getMetadataChannel().pushMetadata(new ValueHolder(properties));
    }

    /**
     * Opens the decoder for sourcePath once and fits maxSize to the image. It is synchronized so
     * concurrent senders share one decode. It throws IllegalStateException if no photo has been
     * connected.
     */
    protected synchronized void ensureImageLoaded() {
        if (null == source) {
            if(true == loadFailed){
                return;
            }
            try {
                if (null != sourcePath) {
                    source = ImageCodecRegistry.getInstance().getCodec(sourcePath);
                    // The limits are compared against the top pyramid level's dimensions, not the
                    // raw source size.
                    ImagePyramid pyramid = ImagePyramid.forSize(source.getWidth(), source.getHeight());
                    byte rootLevel = pyramid.getTopLevel();
                    int w = pyramid.getParams().getLevelWidth(rootLevel);
                    int h = pyramid.getParams().getLevelHeight(rootLevel);
                    // Example: 1024x768 limits with a 600x900 portrait image become 768x1024
                    // before the comparison.
                    if(w < h){ //Match the orientation of the limits to the image.
                        int t = maxSize.width;
                        maxSize.width = maxSize.height;
                        maxSize.height = t;
                    }
                    // Example: a 3000x2000 image with 1024x768 limits gives c1 = 2,048,000 and c2
                    // = 2,304,000, so the width stays 1024 and the height becomes
                    // round(2000*1024/3000) = 683.
                    if(maxSize.width < w || maxSize.height < h) { //Scale down to fit the limits, keeping the aspect ratio.
                        int c1 = maxSize.width * h;
                        int c2 = w * maxSize.height;
                        // Equal cross-products mean the limits already have the image's aspect
                        // ratio, so they are kept as they are.
                        if(c1 != c2){
                            if(c1 < c2){ //Keep width, scale height.
                                maxSize.height = (int)Math.round((double)(h * maxSize.width) / (double)w);
                            }else{ //Keep height, scale width.
                                maxSize.width = (int)Math.round((double)(w * maxSize.height) / (double)h);
                            }
                        }
                    } else { //No scaling up.
                        // In the 600x900 example the image fits inside 768x1024, so the served
                        // size is the image's own 600x900.
                        maxSize.width = w;
                        maxSize.height = h;
                    }
                } else {
                    throw new IllegalStateException("SharerPhotoImage has not been connected.");
                }
            } catch (ImageException e) {
                e.printStackTrace();
                source = null;
                // Later calls return at once because source is still null and this flag is set.
                loadFailed = true;
            }
        }
    }

    /**
     * Besides the base attach, an attachable that is a FilterListener becomes the target of
     * decoded image slots.
     */
    @Override
    public void attach(Attachable attachable) {
        super.attach(attachable);
        if (attachable instanceof FilterListener) {
            setListener((FilterListener) attachable);
        }
    }

    /**
     * Receives frame requests through the metadata sink, decodes each requested region with the
     * watermark painter, and passes one ImageSlot per request to the filter listener.
     */
    private class ImageRequestHandler extends SendHandler.Base implements FilterNotifier {
        /**
         * One-element array passed to readRegions on every call and reused across requests.
         */
        private int[] regionCount = new int[1];

        public void notifyFilter(final ValueHolder capability) {
            if(null == capability) {
                return;
            }

            ensureImageLoaded();
            FrameRequest[] frameRequests = (FrameRequest[]) capability.getValue();

            ImageBuffer[] photoFrames = null;
            Object result = null;

            if (null != source) {
                photoFrames = source.readRegions(frameRequests, regionCount, watermarkPainter);
            }
            // Covers both a failed load and a null result from readRegions, so the listener still
            // receives one slot per request.
            if (null == photoFrames) {
                //Fall back to empty buffers.
                photoFrames = new ImageBuffer[frameRequests.length];
                for (int i = 0; i < photoFrames.length; ++i) {
                    ImageBuffer image = new ImageBuffer();
                    image.setBuffer(new byte[0]);
                    photoFrames[i] = image;
                }
            }
            ImageSlot[] entries = new ImageSlot[photoFrames.length];

            for (int i = 0; i < photoFrames.length; ++i) {
                ImageSlot photoSlot = new ImageSlot();
                photoSlot.setTile(frameRequests[i]);
                photoSlot.setBuffer(photoFrames[i]);
                entries[i] = photoSlot;
            }
            // The listener must already be set through attach or setListener when requests arrive.
            filterListener.applyFilter(new ValueHolder(entries));
        }
    }

    private FilterListener filterListener;

    public void setListener(final FilterListener listener) {
        filterListener = listener;
    }

    /**
     * Creates the handler lazily and returns that same instance on later calls.
     */
    @Override
    public MetadataSink getMetadataSink() {
        if (null == imageRequestHandler) {
            imageRequestHandler = new ImageRequestHandler();
        }
        return imageRequestHandler;
    }
    private ImageRequestHandler imageRequestHandler;

    /**
     * Searches depth-first, sub-albums before the album's own photos, and stops at the first photo
     * that acceptItem accepts. It records that photo's path and file and gives the watermark the
     * photo's rotation. It returns false when no photo in the tree is accepted, leaving any
     * earlier path unchanged.
     */
    @Override
    protected boolean connectRecursive(final AlbumItem item) {
        final Album album = (Album)item;
        for (Object subalbum : album.getSubAlbums()) {
            if (connectRecursive((Album) subalbum)){
                return true;
            }
        }
        for (Object entry : album.getPhotos()) {
            ImageItem photo = (ImageItem) entry;
            if (acceptItem(photo)) {
                sourcePath = photo.getPath();
                file = new File(sourcePath);
                // The painter can be null, and then no rotation is applied.
                if(null != watermarkPainter) {
                    watermarkPainter.setRotation(photo.getInt("RotationDegree",0));
                }
                return true;
            }
        }
        return false;
    }
}
