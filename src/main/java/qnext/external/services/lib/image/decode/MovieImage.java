package qnext.external.services.lib.image.decode;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.Player;

import qnext.external.services.lib.movie.MovieInfo;
import qnext.external.services.lib.movie.MovieSession;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.RegionRenderer;
import qnext.external.services.lib.image.encode.EncodeSettings;
import qnext.external.services.lib.image.nipl.JniClass;
import qnext.external.services.lib.image.nipl.NativeEncoder;

/**
 * A movie image implementation for the java version.
 * <p/>
 * Essentially, this is an extension to {@link ImageSource} with a different
 * "native" image format (the "movie" format").
 * <p/>
 * The movie image is entirely provided by {@link
 * MovieSession}.
 */
public class MovieImage extends ImageSource {
    /**
     * Default movie format identifier.
     */
    public static final String MOVIE_FORMAT = "Movie";

    /**
     * The image writer used for image to buffer conversion.
     * <p/>
     * This writer is only used if the C++ nipl library is not loaded.
     */
    protected ImageWriter writer;

    /**
     * The parameter used for image to buffer conversion.
     * <p/>
     * This writer is only used if the C++ nipl library is not loaded.
     */
    protected ImageWriteParam writeParam;

    /**
     * The image.
     */
    protected BufferedImage image;

    /**
     * Is the nipl library loaded?
     */
    private boolean nativeLoaded = JniClass.isLibLoaded();

    /**
     * The movie frame rate.
     */
    private float frameRate;

    /**
     * The movie image dimension.
     */
    private Dimension dimension;

    /**
     * The movie session.
     */
    private MovieSession session;

    /**
     * Creates a new movie image.
     *
     * @param sourcePath The image path
     */
    MovieImage(final String sourcePath) {
        // The JPEG writer is only prepared when the native library is missing, since only the Java
        // branch of readRegionsImpl uses it.
        super(sourcePath);

        // Native library available?
        if (false == nativeLoaded) {
            // Retrieve and image writer.
            Iterator it = ImageIO.getImageWritersByFormatName("jpeg");

            // writer and writeParam stay null when ImageIO offers no JPEG writer.
            if (it.hasNext()) {
                writer = (ImageWriter) it.next();

                writeParam = writer.getDefaultWriteParam();
                writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Same quality value, 0.7, as the one passed to the native encoder, so both
                // branches encode alike.
                writeParam.setCompressionQuality(0.7f);
            }
        }
    }

    /**
     * Opens the movie session and reads the movie info and first frame.
     *
     * @throws Exception if the movie could not be read
     */
    @Override
    protected void loadSource()
            throws Exception {
        session = new MovieSession(path);

        // Retrieve the movie info.
        MovieInfo info = session.getInfo();

        // Format, frame rate and dimension are copied here because the session is closed further
        // down; readDimension returns the copy.
        setFormatName(info.getFormatName());
        frameRate = info.getFrameRate();
        dimension = info.getDimension();

        // Mark this source as a movie.
        setKind(MOVIE_FORMAT);

        // Retrieve the image.
        image = session.getFirstFrame();

        // We can release resources.
        session.close();

        // Safety check.
        if (null == image) {
            // Unload the resources again.
            close();

            // Unable to render the image.
            throw new ImageException(path);
        }
    }

    /**
     * Releases un-used resources.
     */
    @Override
    protected void releaseResources() {
        // Simply close the session.
        session.close();
    }

    /**
     * Returns the image dimension.
     *
     * @return The image dimension.
     * @throws Exception if no configured codec could read the file
     */
    @Override
    protected Dimension readDimension()
            throws Exception {
        // This was retrieved earlier when the movie is actually loaded.
        return dimension;
    }

    /**
     * Returns the image type.
     *
     * @return The type of the first movie frame.
     * @throws Exception if no configured codec could read the file
     */
    @Override
    protected int readImageType()
            throws Exception {
        // image is only set by loadSource, so this is valid only after loading.
        return image.getType();
    }


    /**
     * Encodes the specified tiles of the movie frame into image buffers.
     */
    @Override
    protected ImageBuffer[] readRegionsImpl(FrameRequest[] tiles,
            int[] indices,
            RegionRenderer renderer)
            throws Exception {
        if (false == nativeLoaded) {
            int w = image.getWidth();
            int h = image.getHeight();

            // The longer side is the coordinate base.
            int base = Math.max(w, h);

            // The result images.
            final ImageBuffer[] buffer = new ImageBuffer[tiles.length];

            // Convert each tile into a buffer image.
            for (int i = 0; i < tiles.length; i++) {
                // Retrieve the current region.
                Rectangle2D.Double region = tiles[i].getRegion();

                // We write out image buffers into this stream.
                final ByteArrayOutputStream out = new ByteArrayOutputStream();

                // The image output stream.
                final ImageOutputStream stream =
                        ImageIO.createImageOutputStream(out);

                // Setup the stream.
                writer.setOutput(stream);

                // Extract the individual components.
                int x = (int) (region.x * base);
                // Region values are scaled by the longer side. For a 640x480 frame the base is
                // 640, so y 0.25 becomes 160.
                int y = (int) (region.y * base);
                int kwidth = (int) (region.width * base);
                // The casts truncate toward zero.
                int kheight = (int) (region.height * base);

                // Clip the width and height to the image bounds.
                if ((x + kwidth) > w) {
                    // Only the far edges are clipped. Example: y 160 with height 0.75 (480) would
                    // end at 640, so it is cut to 320. A start outside the frame makes getSubimage
                    // throw RasterFormatException.
                    kwidth = w - x;
                }

                if ((y + kheight) > h) {
                    kheight = h - y;
                }

                // and create the buffered image.
                BufferedImage b = image.getSubimage(x, y, kwidth, kheight);

                // The thumbnails and metadata are left null, so no extra
                // buffers are written.
                try {
                    writer.write(null, new IIOImage(b, null, null), this.writeParam);
                } finally {
                    // Closing pushes the cached bytes into out and frees the cache.
                    stream.close();
                }

                // Each tile has its own byte stream; the single writer is pointed at the new
                // stream for every tile.
                byte[] buff = out.toByteArray();

                // Encode the converted tile.
                buffer[i] = new ImageBuffer();

                // Set the encoded buffer.
                buffer[i].setBuffer(buff);
            }

            return buffer;
        } else {
            // The native image manager.
            NativeEncoder nipl = new NativeEncoder();

            // Hand the movie frame to the native encoder.
            nipl.setImage(image);

            // The image buffer array which we actually populate from the native lib code.
            final int length = tiles.length;

            final ImageBuffer[] buffer = new ImageBuffer[length];

            // Allocate the native buffers for the thumbs.
            nipl.allocate(length);

            // We have boolean flags for each frame indicating success.
            final boolean[] flags = new boolean[length];

            boolean isEncoded = false;

            // Prepare every tile in the native encoder.
            for (int i = 0; i < length; i++) {
                try {
                    // Slot i links the native buffer to the result entry. A tile that throws is
                    // marked failed and the loop goes on to the next.
                    nipl.encodeTile(tiles[i],
                            EncodeSettings.defaults,
                            0.7f, i);

                    // Success. Update the flag.
                    flags[i] = true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    flags[i] = false;
                }
            }


            // A failure in this single pass marks every tile as failed, whatever its flag says.
            try {
                // Encode all prepared tiles in one pass.
                nipl.encode();

                isEncoded = true;
            } catch (Exception e) {
                e.printStackTrace();
                isEncoded = false;
            }


            // Retrieve all buffers now.
            for (int i = 0; i < buffer.length; i++) {
                final ImageBuffer ref;
                final boolean tileEncoded;

                // Encoding went OK?
                if (isEncoded) {
                    // Right. We have a valid flag here.
                    tileEncoded = flags[i];
                }
                // Something went wrong ...
                else {
                    tileEncoded = false;
                }

                // Pick up the encoded output, or the empty image on failure.
                if (true == tileEncoded) {
                    ref = nipl.getBuffer(i);
                } else {
                    // Failed tiles get EMPTY_IMAGE, so every slot of the array is filled.
                    ref = EMPTY_IMAGE;
                }

                // ... and insert into the frame buffer array.
                buffer[i] = ref;
            }

            // The source is closed first and the native encoder memory is freed afterwards, once
            // all buffers have been collected.
            close();
            // Release encoded streams and raw bitmap data from the native heap.
            nipl.destroy();

            return buffer;
        }
    }

    /**
     * Returns the first image frame.
     */
    @Override
    protected Image renderImageImpl(final FrameRequest request,
            RegionRenderer renderer)
            throws Exception {
        // Every request gets the same first frame; request and renderer are ignored.
        return image;
    }

    /**
     * Returns the movie frame rate.
     *
     * @return The frame rate.
     */
    public float getFrameRate() {
        return frameRate;
    }

    /**
     * Returns the JMF player instance of this movie.
     *
     * @return The movie player.
     */
    public Player getPlayer() {
        return session.getInfo().getPlayer();
    }
}
