package qnext.external.services.lib.image.decode;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.Diagnostics;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.RegionRenderer;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Base for decoders. Reads go through synchronized methods that check the failure state in
 * ensureReady. A failure marks the source STATE_FAILED, and later use throws ImageException.
 */
public abstract class ImageSource implements ImageTuning, SourceState {

    /**
     * Constant to be used as an invalid (or empty) return value from one of the region reading methods.
     */
    protected static final ImageBuffer EMPTY_IMAGE     = new ImageBuffer();

    /**
     * Each side, in pixels, must be strictly below this.
     */
    private static int                 MAX_DIMENSION   = 100000;

    private static boolean             measuring       = false;
    static {
        // Extraction timing is logged only when a debug context exists and the MeasureExtract flag
        // is enabled.
        if (null != Diagnostics.debugContext) {
            measuring = DebugLog.isEnabled("MeasureExtract", true);
            if (true == measuring) {
                DebugLog.openLog(Diagnostics.debugContext, "./services/KDbg_ImageIO.log", 0);
            }
        }
        // A shared zero-length buffer that fills every failed region slot.
        EMPTY_IMAGE.setBuffer(new byte[0]);
    }

    private Dimension                  size            = null;
    private int                        imageType;
    private boolean                    typeKnown       = false;
    protected final String             path;
    protected Disposable               listener;
    private boolean                    open            = false;
    private int                        state           = STATE_OPENED;
    private String                     formatName;

    public static final String         KIND_IMAGE      = "Image";
    public static final String         KIND_MOVIE      = "Movie";
    private String                     kind;

    public String getPath() {
        return path;
    }

    public void setListener(Disposable listener) {
        this.listener = listener;
    }

    ImageSource(String filePath) {
        path = filePath;
    }

    /**
     * Dimensions are read and validated during load, so a bad image fails here rather than at
     * first read. open becomes true only after both succeed.
     */
    final synchronized void load() throws Exception {
        if (STATE_FAILED == state) throw new ImageException(path);
        loadSource();
        getDimension();
        open = true;
    }

    /**
     * Release any source read and any associated memory resources.
     */
    final synchronized void close() {
        releaseResources();
        open = false;
    }

    // to be called by load
    protected abstract void loadSource() throws Exception;

    // to be called by close
    protected abstract void releaseResources();

    /**
     * Get the pixel width of the image.
     * 
     * @return width of the image or 0 if it cannot be determined.
     */
    public int getWidth() {
        // Any failure yields 0 and marks the source failed, so callers dividing by width or height
        // must check for 0.
        try {
            return getDimension().width;
        }
        catch (Exception e) {}
        state = STATE_FAILED;
        return 0;
    }

    /**
     * Get the pixel height of the image.
     * 
     * @return height of the image or 0 if it cannot be determined.
     */
    public int getHeight() {
        try {
            return getDimension().height;
        }
        catch (Exception e) {}
        state = STATE_FAILED;
        return 0;
    }

    public final synchronized Dimension getDimension() throws Exception {
        if (size == null) {
            ensureReady();
            size = readDimension();
            // Both sides must be in 1..MAX_DIMENSION-1. Otherwise the source is marked failed and
            // closed before throwing.
            if (!((0 < size.height) && (0 < size.width))
                            || !((0 < size.height) && (size.height < MAX_DIMENSION) && (size.width < MAX_DIMENSION))) {
                state = STATE_FAILED;
                size = null;
                close();
                throw new ImageException(path);
            }
        }
        return size;
    }

    /**
     * Determines the dimensions of the source image.
     * 
     * @return the image dimensions
     * @throws Exception if the image can not be read
     */
    protected abstract Dimension readDimension() throws Exception;

    public final synchronized int getImageType() {
        // A failure is not recorded as known. IllegalStateException is thrown, and once failed,
        // later calls keep throwing it.
        if (!typeKnown) {
            try {
                ensureReady();
                imageType = readImageType();
                typeKnown = true;
            }
            catch (Exception e) {
                state = STATE_FAILED;
                e.printStackTrace();
                throw new IllegalStateException(path);
            }
        }
        return imageType;
    }

    // Determines the BufferedImage type of the source image.
    protected abstract int readImageType() throws Exception;

    /**
     * Reads several regions of the image at once.
     * 
     * @param requests the requested regions
     * @param kdb - values passed on with the requested regions.
     * @param headless - optional renderer that the image is rendered into.
     * @return the ordered ImageBlobs representing each frame, or null on failure.
     */
    public final synchronized ImageBuffer[] readRegions(FrameRequest[] requests, int[] kdb, RegionRenderer headless) {
        // Returns null instead of throwing, and the source is then marked failed.
        try {
            ensureReady();
            long start = 0;
            if (null != Diagnostics.debugContext && true == measuring) {
                start = NativeCpuMeasure.getCpuTick();
            }
            ImageBuffer[] blobs = readRegionsImpl(requests, kdb, headless);
            if (null != Diagnostics.debugContext && true == measuring) {
                DebugLog.logTo(Diagnostics.debugContext, requests.length + " "
                                                          + (NativeCpuMeasure.getCpuTick() - start));
            }
            return blobs;
        }
        catch (Exception e) {
            state = STATE_FAILED;
            e.printStackTrace();
        }
        return null;
    }

    protected abstract ImageBuffer[] readRegionsImpl(FrameRequest[] requests, int[] kdb, RegionRenderer headless)
                    throws Exception;

    public final synchronized Image renderImage(FrameRequest request, RegionRenderer headless) throws ImageException {
        Image rendered = null;
        // Setting READY first means a source already marked failed is attempted again here, unlike
        // the other read paths.
        state = STATE_READY;
        try {
            ensureReady();
            rendered = renderImageImpl(request, headless);
        }
        catch (Exception e) {
            state = STATE_FAILED;
            if (e instanceof ImageException) throw (ImageException)e;
            throw new ImageException(path);
        }
        state = STATE_DONE;
        return rendered;
    }

    protected abstract Image renderImageImpl(FrameRequest request, RegionRenderer headless) throws Exception;

    public FrameRequest createRegion(int x, int y) {
        int width = getWidth(), height = getHeight();
        int resolution = ImageGeometry.resolutionFor(x, y, width, height);
        // If dimensions are unreadable, both sides are 0 and the aspect is NaN from double
        // division rather than an exception.
        Rectangle2D.Double r = ImageGeometry.regionForAspect((double)width / (double)height);
        FrameRequest kdbRequest = new FrameRequest();
        kdbRequest.setResolution(resolution);
        kdbRequest.setRegion(r);
        return kdbRequest;
    }

    public int getBitsPerPixel() {
        try {
            int bpp, imageType = getImageType();
            // Gray and indexed report 8 and 3-byte BGR 24. Every other type, including -1 and 0,
            // reports 32.
            if (BufferedImage.TYPE_BYTE_GRAY == imageType) bpp = 8;
            else if (BufferedImage.TYPE_BYTE_INDEXED == imageType) bpp = 8;
            else bpp = (BufferedImage.TYPE_3BYTE_BGR == imageType) ? 24 : 32;
            return bpp;
        }
        catch (IllegalStateException ise) {
            return 0;
        }
    }

    public int getState() {
        return state;
    }

    protected void ensureReady() throws Exception {
        if (STATE_FAILED == state) throw new ImageException(path);
        // The listener is notified before every use, not just the first.
        if (null != listener) ((ImageCodecRegistry) listener).release(this);
    }

    boolean isOpen() {
        return open;
    }

    public String getFormatName() {
        return formatName;
    }

    protected void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getKind() {
        return kind;
    }

    protected void setKind(String kind) {
        this.kind = kind;
    }
}
