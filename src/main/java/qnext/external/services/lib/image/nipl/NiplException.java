package qnext.external.services.lib.image.nipl;

/**
 * A failure reported by the native image library.
 */
public class NiplException extends Exception {

    public NiplException(String message) {
        super(message);
    }
}
