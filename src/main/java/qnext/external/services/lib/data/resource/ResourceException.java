/*
 * Checked exception for resource operations that carries a negative error code and builds its
 * message from a fixed text for each code.
 */
package qnext.external.services.lib.data.resource;

/**
 * All exceptions thrown by Resources methods are ResourceExceptions
 */
public class ResourceException extends Exception {
    public final static int NONE = 0;

    public final static int UNKNOWN = -1;
    public final static int NOT_EXIST = -2;
    public final static int INVALID_TYPE = -3;
    public final static int INVALID_INIT = -4;
    public final static int CORRUPTED_DATA = -5;

    public final static int CORRUPTED_DATA_CODE = CORRUPTED_DATA;
    /**
     * Indexed by the negated error code; 0 is success.
     */
    private static final String[] MESSAGES = {"Success"
            , "Unknown", "Not exist", "Invalid type", "Invalid initialization", "Corrupted data"};

    /**
     * Codes 0 down to -5 index MESSAGES by their negation, e.g. INVALID_INIT (-4) gives "Error
     * Invalid initialization for data: x"; any other code gives "Unknown id" and drops the
     * details.
     */
    private final static String describe (int error, String details) {
        if (error > 0 || error < CORRUPTED_DATA_CODE)
            return "Unknown id";
        else
            return  "Error " + MESSAGES[-error] + " " + details;
    }
    private int errorCode;

    private ResourceException (int code, String message) {
        super(describe(code, message));
        errorCode = code;
    }

    public ResourceException(int code, Object details) {
        this(code,  " for data: " + details);
    }
    /**
     * Inside this class the String overload is the closer match, so this message gets no " for
     * data: " prefix.
     */
    public ResourceException(int code) {
        this(code,  "");
    }

    public int getErrorCode () {
        return errorCode;
    }
}
