/*
 * Checked exception that carries a numeric error code and an optional detail string. getMessage
 * builds its text from "(code)", a description looked up in CODE_INDEX and MESSAGES, and the
 * detail. For example, RESOURCE_NOT_FOUND with detail "a.txt" gives "(3005)Cannot find resource
 * a.txt" (with two spaces), and code 42 gives "(42) Unknown".
 */
package qnext.external.services.qnextmypc.messages;

import qnext.external.services.debug.Debug;

/*
 * Class should define RemoteServiceException with associated error codes 
 */
public class RemoteServiceException extends Exception
{
    public static final int NO_ERROR = 0;
    public final static int  GENERAL_ERROR = 3004;
    public final static int SERVICE_NOT_STARTED = 1014;
    public final static int RESOURCE_NOT_FOUND = 3005;
    private final int errorCode;
    private final String detail;
    
    private static final String MESSAGES[] =
            {
                "General error: ",
                "Service is not started on the remote machine",
                "Cannot find resource "
            };
    /**
     * Each row pairs an error code with an index into MESSAGES; describeCode follows it.
     */
    private static final int CODE_INDEX[][] = {
        {GENERAL_ERROR, 0},
        {SERVICE_NOT_STARTED, 1},
        {RESOURCE_NOT_FOUND, 2}
    };
        
    /**
     * Only the two lengths are compared; a mismatch is logged, and the class still loads.
     */
    static
    {
        if (MESSAGES.length != CODE_INDEX.length)
        {    
            Debug.log("Invalid descriptors", Debug.ErrorLevel.ERROR, true);
        }
    }
    
    /**
     * Constructor with error code
     * @param errorCode
     */
    public RemoteServiceException( int errorCode )
    {
        this( errorCode, null, null);
    }
    
    /**
     * Constructor with error code, detail message
     * @param errorCode
     * @param detail additional error message
     */
    public RemoteServiceException( int errorCode, String detail )
    {
        this( errorCode, detail, null);
    }
    
    /**
     * Creates Remote Service Exception  with associated throwable object
     * @param cause reference to exception associated with service error
     */
    public RemoteServiceException(Throwable cause)
    {
        // A cause alone is reported as GENERAL_ERROR.
        this( GENERAL_ERROR, null, cause);
    }
    
    public RemoteServiceException( int errorCode, String detail, Throwable cause )
    {
        // The superclass message is null; getMessage supplies the text instead.
        super( null, cause);
        this.errorCode = errorCode;
        this.detail = detail;
    }
    
    public final int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * Final, so subclasses change the wording only by overriding describeCode.
     */
    public final String getMessage()
    {
        String code = "("+errorCode+")";
        String message = code + describeCode( errorCode );
        if ( null != detail ) {
            message  += (" " + detail);
        }
        return message;
    }
    
    /**
     * Scans CODE_INDEX in order and returns the first match. Codes that are not listed, NO_ERROR
     * included, get " Unknown".
     */
    protected String describeCode(int messageCode)
    {
        for (int i = 0; i < CODE_INDEX.length; i++)
        {
            if (messageCode == CODE_INDEX[i][0])
            {
                int index = CODE_INDEX[i][1];
                return MESSAGES[index];
            }
        }
        return " Unknown";
    }

}
