/*
 * Decodes image files through javax.imageio and turns requested regions into encoded buffers.
 * Loading picks the first ImageIO reader for the file, but a TIFF file fails to load here when the
 * native library is loaded. renderRegions is the shared decode path. buildReadParam reduces all
 * requests to one source rectangle and one subsampling step, the reader decodes that once, and
 * scaleToFit shrinks the result to the requested output size. 1-bit images are then flattened to
 * BGR, and an optional renderer draws onto the image. readRegionsImpl crops each region from that
 * image and JPEG-encodes it with the writer set up in the constructor; both public paths close the
 * source once they succeed.
 */
package qnext.external.services.lib.image.decode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.RegionRenderer;
import qnext.external.services.lib.image.nipl.JniClass;

class ImageIoSource extends ImageSource {

    protected static final int           NO_FLAGS    = 0;

    /**
     * Set by loadSource and null after a failed load; releaseResources disposes it and closes the
     * input stream it was given.
     */
    protected ImageReader                reader;
    /**
     * The JPEG writer and its parameters stay null when ImageIO offers no JPEG writer; one writer
     * instance is reused for every region this source encodes.
     */
    protected ImageWriter                writer;
    protected ImageWriteParam            writeParam;

    ImageIoSource(String filePath) {
        super(filePath);
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (writers.hasNext()) {
            writer = writers.next();
            writeParam = writer.getDefaultWriteParam();
            // setCompressionQuality only takes effect in explicit mode, and ImageIO throws
            // IllegalStateException if it is called in any other mode.
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(ImageTuning.COMPRESSION_QUALITY);
        }
    }

    @Override
    protected void loadSource() throws ImageException {
        ImageInputStream input = null;
        try {
            // Every failure in this block is caught below and turned into an ImageException,
            // including when no reader matches the stream and next() throws.
            input = ImageIO.createImageInputStream(new File(path));
            reader = ImageIO.getImageReaders(input).next();
            // Seeking forward only is enough because readers are only ever asked for image index
            // 0.
            reader.setInput(input, true);
            String format = reader.getFormatName();
            // TIFF files are left to the native library when it is available.
            if ((format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")) && JniClass.isLibLoaded()) {
                reader.dispose();
                reader = null;
            } else {
                setFormatName(format.toUpperCase());
                setKind(KIND_IMAGE);
            }
        }
        catch (Exception e) {
            reader = null;
        }
        // This is the common failure path for caught exceptions and for the TIFF hand-off: it
        // releases any state, closes the stream it opened, and reports the path.
        if (null == reader) {
            close();
            if (null != input) try { input.close(); } catch (IOException e) {}
            throw new ImageException(path);
        }
    }

    @Override
    protected synchronized void releaseResources() {
        if (null != reader) {
            Object input = reader.getInput();
            reader.dispose();
            // The stream was opened by loadSource, so it is closed here explicitly; the reader is
            // disposed first.
            if (input instanceof ImageInputStream) try { ((ImageInputStream)input).close(); } catch (IOException e) {}
        }
    }

    @Override
    protected java.awt.Dimension readDimension() throws Exception {
        // Only image index 0 is considered, so a multi-image file reports the size of its first
        // image.
        int w = reader.getWidth(0), h = reader.getHeight(0);
        if ((w > 0) && (h > 0)) return new java.awt.Dimension(w, h);
        throw new ImageException(path);
    }

    @Override
    protected int readImageType() throws IOException {
        Iterator<ImageTypeSpecifier> typeSpecs = reader.getImageTypes(0);
        int type = -1;
        // The loop stops at the first non-null specifier; the result is -1 when the reader offers
        // no usable specifier.
        while (typeSpecs.hasNext() && -1 == type) {
            ImageTypeSpecifier spec = typeSpecs.next();
            if (spec != null) type = spec.getBufferedImageType();
        }
        return type;
    }

    @Override
    protected Image renderImageImpl(FrameRequest request, RegionRenderer headless) throws Exception {

        BufferedImage image = null;
        try {
            image = renderRegions(new FrameRequest[] { request }, headless);
        }
        catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
            throw e;
        }
        // The source is closed only on success; on an exception the error is logged and rethrown
        // without closing.
        close();
        return image;
    }

    protected BufferedImage flattenToRgb(BufferedImage image) {
        ColorModel cm = image.getColorModel();
        // Colour index 1 of the 1-bit colour model becomes the background that drawImage paints
        // under transparent pixels.
        int tColorValue = cm.getRGB(1);
        Color tColor = new Color(tColorValue);
        // TYPE_3BYTE_BGR has no alpha channel, so the copy is opaque 24-bit colour whatever the
        // source palette was.
        BufferedImage im2 = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2d = null;
        try {
            g2d = im2.createGraphics();
            g2d.drawImage(image, 0, 0, tColor, null);
        }
        finally {
            g2d.dispose();
        }
        return im2;
    }

    @Override
    protected ImageBuffer[] readRegionsImpl(FrameRequest[] requests, int[] kdb, RegionRenderer headless)
                    throws Exception {
        ImageBuffer[] blob = new ImageBuffer[requests.length];
        // The union of all regions is decoded once; each region below is cut from this single
        // image.
        BufferedImage readImage = renderRegions(requests, headless);
        int imageWidth = readImage.getWidth(), imageHeight = readImage.getHeight(), largestDimension = Math.max(imageWidth, imageHeight);

        ImageBuffer[] encoded = new ImageBuffer[requests.length];

        for (int i = 0; i < requests.length; i++) {
            Rectangle2D.Double region = requests[i].getRegion();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ImageOutputStream outputStream = ImageIO.createImageOutputStream(output);
            // Each region gets a fresh byte stream on the shared writer, and that stream is closed
            // after its write even if the write throws.
            writer.setOutput(outputStream);
            // Offsets scale the union-relative fractions by the rendered scale: the resolution, or
            // the full image's larger side when that is smaller. At scale 400, x=0.25 and
            // width=0.5 give offset 100 and width 200. Right and bottom overruns are clipped to
            // the image.
            double scale = Math.min(requests[i].getResolution(), Math.max(getWidth(), getHeight()));
            int xOffset = (int)(region.x * scale), yOffset = (int)(region.y * scale);
            int width = (int)(region.width * scale), height = (int)(region.height * scale);
            if ((xOffset + width) > imageWidth) width = imageWidth - xOffset;
            if ((yOffset + height) > imageHeight) height = imageHeight - yOffset;
            // getSubimage shares readImage's raster, so cropping copies no pixels.
            BufferedImage regionView = readImage.getSubimage(xOffset, yOffset, width, height);
            try {
                writer.write(null, new IIOImage(regionView, null, null), writeParam);
            }
            finally {
                outputStream.close();
            }
            byte[] blobBytes = output.toByteArray();
            encoded[i] = new ImageBuffer();
            encoded[i].setBuffer(blobBytes);
        }
        close();
        return encoded;
    }

    /**
     * Builds the read parameter covering the union of the requested regions. The regions are shifted so that they
     * are relative to that union.
     * 
     * @param requests - region requests to build the param for.
     * @param outputDimension - optional output parameter, set if not null
     * @return the read parameter for the requested regions.
     */
    protected ImageReadParam buildReadParam(FrameRequest[] requests, Dimension outputDimension) {
        ImageReadParam param = reader.getDefaultReadParam();
        double resolution = -1.0;
        // xUnion and wUnion track the smallest x and y, and yUnion and hUnion the largest x and y.
        // The start values 1 and 0 assume region fractions lie within [0, 1] of the larger image
        // side.
        double xUnion = 1.0, yUnion = 0.0, wUnion = 1.0, hUnion = 0.0;
        for (int i = 0; i < requests.length; i++) {
            Rectangle2D.Double r = requests[i].getRegion();
            double xMax = r.getX() + r.getWidth(), yMax = r.getY() + r.getHeight();
            if (r.getX() < xUnion) xUnion = r.getX();
            if (xMax > yUnion) yUnion = xMax;
            if (r.getY() < wUnion) wUnion = r.getY();
            if (yMax > hUnion) hUnion = yMax;
            // The first request fixes the resolution. Any later mismatch throws
            // IllegalStateException, because one subsampling setting has to serve every region.
            if (0 > resolution) resolution = requests[i].getResolution();
            else if (resolution != requests[i].getResolution()) {
                // assume same resolution, otherwise fail.
                throw new IllegalStateException("Regions with different resolutions.");
            }
        }
        for (int i = 0; i < requests.length; i++) {
            Rectangle2D.Double r = requests[i].getRegion();
            r.x -= xUnion;
            r.y -= wUnion;
        }

        int imageWidth = getWidth(), imageHeight = getHeight(), largestDimension = Math.max(imageWidth, imageHeight);

        // Fractions are scaled by the larger side, and the maxima are clipped to the image. For a
        // 2000x1000 image with a union of x 0.25..0.75 and y 0..0.5, the source rectangle is at
        // 500,0 with size 1000x1000.
        double xActualMin = xUnion * largestDimension, yActualMin = wUnion * largestDimension;
        double xActualMax = Math.min(imageWidth, yUnion * largestDimension), yActualMax = Math.min(imageHeight,
                        hUnion * largestDimension);
        double actualWidth = xActualMax - xActualMin, actualHeight = yActualMax - yActualMin;

        Rectangle sourceRegion = new Rectangle((int)xActualMin, (int)yActualMin, (int)actualWidth, (int)actualHeight);
        param.setSourceRegion(sourceRegion);

        // At resolution 400 that rectangle should shrink to 1000/2000*400 = 200 pixels each way,
        // giving subsampling 5. Subsampling rounds down and never enlarges: for a wanted 300 it is
        // 3, which decodes 334 pixels that scaleToFit later reduces to 300.
        double resizedWidth = (actualWidth / largestDimension * resolution);
        double resizedHeight = (actualHeight / largestDimension * resolution);
        int xSubsample = (int)Math.max(1.0, actualWidth / resizedWidth);
        int ySubsample = (int)Math.max(1.0, actualHeight / resizedHeight);
        param.setSourceSubsampling(xSubsample, ySubsample, 0, 0);
        if (null != outputDimension) {
            // These rounded-up sizes are the bounds that renderRegions passes to scaleToFit.
            outputDimension.width = (int)Math.ceil(resizedWidth);
            outputDimension.height = (int)Math.ceil(resizedHeight);
        }
        return param;
    }

    /**
     * Helper method to best-effort resize the input image to the requested size. If the image already fits inside, it
     * is returned as is. Otherwise, a scaled image is returned.
     * 
     * @param in the input image.
     * @param wanted the max dimensions for the output image.
     * @return an image no larger that the supplied bounding box.
     */
    protected static BufferedImage scaleToFit(BufferedImage in, Dimension wanted) {
        int inWidth = in.getWidth(), inHeight = in.getHeight();
        // When the image does not fit, it is stretched to exactly the wanted size, so the aspect
        // ratio is not preserved.
        if ((inWidth <= wanted.width) && (inHeight <= wanted.height)) return in;
        BufferedImage out = new BufferedImage(wanted.width, wanted.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = out.createGraphics();
        g.drawImage(in, 0, 0, wanted.width, wanted.height, null);
        g.dispose();
        return out;
    }

    protected BufferedImage renderRegions(FrameRequest[] requests, RegionRenderer view) throws Exception {
        Dimension measured = new Dimension();
        ImageReadParam param = buildReadParam(requests, measured);
        // Only the union rectangle is decoded, at the subsampling computed above.
        BufferedImage image = reader.read(0, param);
        image = scaleToFit(image, measured);
        // 1-bit images are converted to a 24-bit BGR raster before the renderer or the encoders
        // receive them.
        BufferedImage readImage = (image.getColorModel().getPixelSize() == 1) ? flattenToRgb(image) : image;
        if (null != view) view.render(transformRegion(param.getSourceRegion(), readImage), readImage);
        return readImage;
    }

    private Rectangle2D transformRegion(Rectangle2D sourceRegion, BufferedImage image) throws Exception {
        Dimension full = getDimension();
        // The full image is mapped into the decoded image's pixel space, with scale as output
        // pixels per source pixel. With a source region at x=500, width 1000 and a 200-pixel-wide
        // decode, the scale is 0.2, which gives x=-100 and a full width of 2000*0.2=400.
        double scaleX = image.getWidth() / sourceRegion.getWidth(), scaleY = image.getHeight() / sourceRegion.getHeight();
        return new Rectangle2D.Double(
            -sourceRegion.getX() * scaleX, -sourceRegion.getY() * scaleY, full.width * scaleX, full.height * scaleY);
    }
}
