/*
 * Decodes through the ImageIO path of ImageIoSource but encodes the regions with the native
 * encoder instead of the JPEG writer. Each call creates a new NativeEncoder and hands it the
 * decoded union image. It then adds each request as a compressed region in its own slot, encodes
 * once, and destroys the encoder in a finally block.
 */
package qnext.external.services.lib.image.decode;

import java.awt.image.BufferedImage;

import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.RegionRenderer;
import qnext.external.services.lib.image.encode.EncodeSettings;
import qnext.external.services.lib.image.nipl.NativeEncoder;

class NiplImageIoSource extends ImageIoSource {

    protected NativeEncoder decoder;

    NiplImageIoSource(String filePath) {
        super(filePath);
    }

    @Override
    protected ImageBuffer[] readRegionsImpl(FrameRequest[] requests, int[] blah, RegionRenderer headless)
                    throws Exception {
        decoder = new NativeEncoder();
        try {
        BufferedImage readImage = renderRegions(requests, headless);
        decoder.setImage(readImage);
        ImageBuffer[] encoded = null;
        int regionCount = requests.length;
        encoded = new ImageBuffer[regionCount];

        decoder.setRegionCount(regionCount);
        boolean[] enc = new boolean[regionCount];
        // A failed addRegion is recorded per slot so that the other regions still encode.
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
            // A failed slot, or every slot when encode throws, gets the shared zero-length
            // EMPTY_IMAGE instead of null.
            ImageBuffer blob = (encodeOk && enc[i]) ? decoder.getResult(i) : EMPTY_IMAGE;
            encoded[i] = blob;
        }
        close();
        return encoded;
        }
        finally {
            decoder.destroy();
        }

    }

}
