package qnext.external.services.lib.image;

/**
 * An image file that could not be opened or decoded.
 */
public class ImageException extends Exception {

    public ImageException(String path) {
        super(path);
    }
}
