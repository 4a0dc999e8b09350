package qnext.external.services.lib.image.codec;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * JPEG encoding of images and decoding of encoded image bytes, through javax.imageio.
 */
public class ImageEncoder {

    /** Encodes the image as JPEG; an encoder failure is thrown as UncheckedIOException. */
    public static ByteArrayOutputStream encode(Image image) {
        BufferedImage rgb;
        if (image instanceof BufferedImage && BufferedImage.TYPE_3BYTE_BGR == ((BufferedImage)image).getType()) {
            rgb = (BufferedImage)image;
        } else {
            rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpeg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** Decodes image bytes from offset on (length 0: to the end); null when they don't decode. */
    public static Image decode(byte[] data, int offset, int length) {
        if (0 == length) {
            length = data.length - offset;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data, offset, length));
        } catch (IOException e) {
            return null;
        }
    }
}
