package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.awt.Image;

import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.encode.EncodeSettings;

/**
 * The Java side of the native image library (JavaImageProc): decodes an image file or takes a
 * bitmap, and encodes regions of it into numbered result slots. The native library is not part of
 * this tree; the callers use this class only when JniClass.isLibLoaded().
 */
public class NativeEncoder {

    /** What the native decoder read of the opened file. */
    public static class ImageInfo {
        private final Dimension size;

        public ImageInfo(Dimension size) {
            this.size = size;
        }

        public Dimension getSize() {
            return size;
        }
    }

    public native void open(String path, EncodeSettings settings) throws NiplException;

    public native String getFormat();

    public native ImageInfo getImageInfo();

    public native int getImageType();

    public native void setImage(Image image);

    public native void allocate(int count);

    public native void setRegionCount(int count);

    public native void addRegion(FrameRequest region, EncodeSettings settings, double quality, int slot);

    public native void addSizedRegion(Dimension size, EncodeSettings settings, double quality, int slot);

    public native void encodeTile(FrameRequest tile, EncodeSettings settings, float quality, int slot);

    public native void encode() throws NiplException;

    public native ImageBuffer getResult(int slot);

    public native ImageBuffer getBuffer(int slot);

    public native void destroy();
}
