/*
 * Decodes and encodes image files entirely through the native library. loadSource opens the file
 * in a NativeEncoder, and dimensions, image type and region output all come from it. Without a
 * renderer, all requests are encoded in one batch as compressed buffers. With a renderer,
 * renderSplit sends regions that touch the renderer's split areas through a bitmap round trip: the
 * renderer draws on the decoded pixels and a second encoder compresses the result. The remaining
 * regions are batch-encoded. Each path ends with close(), which destroys the native encoder.
 */
package qnext.external.services.lib.image.decode;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.RegionRenderer;
import qnext.external.services.lib.image.encode.EncodeSettings;
import qnext.external.services.lib.image.nipl.NativeEncoder;
import qnext.external.services.lib.image.nipl.NiplException;

class NiplSource extends ImageSource {

    public static final boolean VERBOSE = false;

    /**
     * Created by loadSource and destroyed by releaseResources; every read and encode goes through
     * the current instance.
     */
    protected NativeEncoder     decoder;

    NiplSource(String filePath) {
        super(filePath);
    }

    private ImageBuffer[] renderSplit(FrameRequest[] requests, RegionRenderer renderer) throws Exception {
        ImageBuffer[] outputBlobs = new ImageBuffer[requests.length];
        List<Integer> serverSplit = null, clientSplit = null;
        List<Integer> normalSplit = new LinkedList<Integer>();
        List<Integer> needClientSplit = new LinkedList<Integer>();
        long serverTime = 0, clientTime = 0, normalTime = 0;
        Dimension dims = getDimension();
        // The image is normalised so its larger side is 1, matching the region fractions; a
        // 2000x1000 image goes to split as 0..1 by 0..0.5.
        double imageSize = Math.max(dims.width, dims.height);
        Rectangle2D[] split = renderer.split(new Rectangle2D.Double(0, 0, (dims.getWidth() / imageSize), (dims
                        .getHeight() / imageSize)));
        // regions touching the split areas are rendered client side, the rest are encoded directly.
        for (int i = 0; i < requests.length; i++) {
            Rectangle2D.Double region = requests[i].getRegion();
            boolean intersects = false;
            for (int j = 0; j < split.length && !intersects; j++) {
                intersects = region.intersects(split[j]);
            }
            if (intersects) needClientSplit.add(new Integer(i));
            else normalSplit.add(new Integer(i));
        }

        int needServerComposite = normalSplit.size(), needClientComposite = needClientSplit.size();
        int slot = 0;

        if (needServerComposite > 0) {
            decoder.setRegionCount(needServerComposite);
            // Slots are numbered 0..n-1 in list order, and results are read back in that same
            // order, so each request index receives its own slot's buffer.
            for (Iterator<Integer> windows = normalSplit.iterator(); slot < needServerComposite; slot++) {
                int i = windows.next().intValue();
                decoder.addRegion(
                    requests[i], EncodeSettings.COMPRESSED, ImageTuning.COMPRESSION_QUALITY, slot);
            }
            decoder.encode();

            slot = 0;
            for (Iterator<Integer> windows = normalSplit.iterator(); slot < needServerComposite; slot++) {
                int i = windows.next().intValue();
                outputBlobs[i] = decoder.getResult(slot);
            }
            // close destroys this encoder, and load opens the file again in a new one that the
            // per-region passes below use.
            close();
            load();
        }

        slot = 0;
        for (Iterator<Integer> windows = needClientSplit.iterator(); slot < needClientComposite; slot++) {
            int i = windows.next().intValue();
            // Each client region is decoded on its own as a bitmap so the renderer can draw over
            // its pixels.
            decoder.setRegionCount(1);
            decoder.addRegion(
                requests[i], EncodeSettings.BITMAP, .5d, 0);
            decoder.encode();

            NativeEncoder compositeDecoder = decoder;
            BufferedImage image = (BufferedImage)compositeDecoder.getResult(0).toImage();
            // computeSourceRegion tells the renderer where the full image lies in this bitmap's
            // coordinates.
            renderer.render(computeSourceRegion(requests[i]), image);
            // A separate encoder compresses the drawn-on bitmap at its own size and is destroyed
            // even when encoding throws.
            NativeEncoder encoderObj = new NativeEncoder();
            try {
            encoderObj.setImage(image);
            encoderObj.setRegionCount(1);
            encoderObj.addSizedRegion(new Dimension(image.getWidth(), image.getHeight()),
                            EncodeSettings.COMPRESSED,
                            ImageTuning.COMPRESSION_QUALITY, 0);
            encoderObj.encode();

            outputBlobs[i] = encoderObj.getResult(0);
            } finally {
            encoderObj.destroy();
            }
        }
        close();
        return outputBlobs;
    }

    private Rectangle2D computeSourceRegion(FrameRequest frameRequest) throws Exception {
        Dimension dims = getDimension();
        double imageSize = Math.max(dims.width, dims.height);
        double sourceResolution = frameRequest.getResolution();
        // This is output pixels per source pixel, since the resolution spans the larger side. For
        // a 2000x1000 image at resolution 400 with a region at x=0.25, y=0.1, the scale is 0.2 and
        // the result is x=-100, y=-40, size 400x200.
        double scaleFactor = (sourceResolution / imageSize);
        java.awt.geom.Rectangle2D.Double r = frameRequest.getRegion();
        double x = -r.getX() * sourceResolution, y = -r.getY() * sourceResolution;
        return new java.awt.geom.Rectangle2D.Double(x, y, dims.getWidth() * scaleFactor, dims.getHeight()
                                                                                         * scaleFactor);
    }

    @Override
    protected ImageBuffer[] readRegionsImpl(FrameRequest[] requests, int[] kdb, RegionRenderer renderer)
                    throws Exception {
        // A renderer switches to the split path; without one, all regions go out in one native
        // batch.
        if (null != renderer) {
            return renderSplit(requests, renderer);
        }
        ImageBuffer[] encoded = null;
        int regionCount = requests.length;
        encoded = new ImageBuffer[regionCount];

        decoder.setRegionCount(regionCount);
        boolean[] enc = new boolean[regionCount];
        // addRegion failures are recorded per slot, and a failed slot or a failed encode yields
        // the shared EMPTY_IMAGE.
        for (int i = 0; i < regionCount; i++) {
            try {
                decoder.addRegion(
                    requests[i], EncodeSettings.COMPRESSED, ImageTuning.COMPRESSION_QUALITY, i);
                enc[i] = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                enc[i] = false;
            }
        }
        boolean encodeOk = false;
        try {
            decoder.encode();
            encodeOk = true;
        }
        catch (Exception e) {
            encodeOk = false;
            e.printStackTrace();
        }
        for (int i = 0; i < regionCount; i++) {
            ImageBuffer blob = (encodeOk && enc[i]) ? decoder.getResult(i) : EMPTY_IMAGE;
            encoded[i] = blob;
        }
        close();
        return encoded;
    }

    @Override
    protected void loadSource() throws NiplException {
        decoder = new NativeEncoder();

        EncodeSettings settings = EncodeSettings.forFile(path);
        decoder.open(path, settings);
        String format = decoder.getFormat();
        // The format name reported by the native library, upper-cased, becomes this source's
        // format name.
        setFormatName(format.toUpperCase());
        setKind(KIND_IMAGE);
    }

    @Override
    protected void releaseResources() {
        decoder.destroy();
    }

    @Override
    protected Dimension readDimension() throws Exception {
        return decoder.getImageInfo().getSize();
    }

    @Override
    protected int readImageType() throws Exception {
        return decoder.getImageType();
    }

    @Override
    protected Image renderImageImpl(FrameRequest request, RegionRenderer headless) throws Exception {

        ImageBuffer result = null;
        try {
            int kdb = 0;
            // Only slot 0 is used, and it is requested as a bitmap rather than compressed data.
            decoder.addRegion(request, EncodeSettings.BITMAP, .5d, kdb);
            decoder.encode();
            result = decoder.getResult(kdb);
        }
        catch (NiplException e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
            throw e;
        }
        finally {
            // The result is fetched before this close destroys the encoder; the close also runs
            // when encoding fails.
            close();
        }
        if (null != headless) {
            BufferedImage image = (BufferedImage)result.toImage();
            Rectangle2D region = computeSourceRegion(request);
            headless.render(region, image);
        }
        return result.toImage();
    }

    /**
     * Reads the whole file into an array sized by its length. It returns null if the file cannot
     * be opened, and on a read error the array as filled so far.
     */
    private byte[] readFileBytes(File source) {
        FileInputStream stream = null;
        byte[] content = null;

        try {
            stream = new FileInputStream(source);
            int fileLength = (int)source.length(), bytesRead = 0;
            content = new byte[fileLength];
            for (int availableBytes = 0; -1 != availableBytes && fileLength > bytesRead; availableBytes = stream
                            .read(content, bytesRead, stream.available()), bytesRead += availableBytes) {}
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (null != stream) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                DebugLog.logException(ex);
            }
        }
        return content;
    }
}
