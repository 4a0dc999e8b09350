/*
 * An exception whose message is taken from a fixed table by error code; codes outside 0 to 2 get
 * the Unknown message.
 */
package qnext.peernode.video;

public class VideoCaptureException extends Exception {

    /**
     * ERROR_UNKNOWN and ERROR_DEFAULT share index 0, and the two FORMAT constants share index 2.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_DEFAULT = 0;
    public static final int ERROR_DEVICE_NOT_FOUND = 1;
    public static final int ERROR_FORMAT_NOT_FOUND = 2;
    public static final int ERROR_FORMAT_DEFAULT = 2;

    private static final String[] MESSAGES = {
        "CaptureException: Unknown",
        "CaptureException: Device not found",
        "CaptureException: Format not found"
    };

    private static String messageFor(int code) {
        // Example: codes 5 and -1 both become 0 and read "CaptureException: Unknown".
        if (code > 2 || code<0) {
            code = ERROR_DEFAULT;
        }
        return MESSAGES[code];
    }

    public VideoCaptureException(int code) {
        super(messageFor(code));
    }
}
