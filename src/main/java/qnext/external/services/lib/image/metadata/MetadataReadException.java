package qnext.external.services.lib.image.metadata;

/**
 * Metadata of an image file that could not be read.
 */
public class MetadataReadException extends Exception {

    public MetadataReadException(String message) {
        super(message);
    }
}
