package qnext.external.services.qnextmypc.messages;

import qnext.external.services.debug.Debug;

/**
 * Exceptions used by the MyPC service
 */
public class MyPCException extends RemoteServiceException
{
    /** 3006, Invalid user name or password parameters */
    public static final int ERR_RESERVED_1018 = 3006;

    /** 1007, Request was rejected from the server. */
    public static final int ERR_REQUEST_REJECTED = 1007;

    /** 1008, Invalid user name or password. */
    public static final int ERR_INVALID_CREDENTIALS = 1008;

    /** 1010, The account is blacklisted. */
    public static final int ERR_ACCOUNT_BLACKLISTED = 1010;

    /** 1011, The host name of the URL is blacklisted. */
    public static final int ERR_HOST_BLACKLISTED = 1011;

    /** 1012, The IP is blacklisted. */
    public static final int ERR_IP_BLACKLISTED = 1012;

    /** 1013, There are too many simultaneously connected clients */
    public static final int ERR_TOO_MANY_CLIENTS = 1013;

    /** 1015, Validation on the redirection session failed */
    public static final int ERR_REDIRECT_VALIDATION_FAILED = 1015;

    /** 1016, Validation on the http session failed */
    public static final int ERR_HTTP_VALIDATION_FAILED = 1016;

    /** 1017, reserved */
    public static final int ERR_RESERVED_1017 = 1017;

    /** 1018, reserved */
    public static final int ERR_RESERVED_1018_B = 1018;

    /** 1019, Client session is expired */
    public static final int ERR_SESSION_EXPIRED = 1019;

    /** 1020, The client is already registered */
    public static final int ERR_ALREADY_REGISTERED = 1020;

    /** Holds the descriptions of the errors.  This array must have the same length as the {@link #errorCodeTable} array */
    private final static String[] errorMessages =
    {
            "Invalid user name or password parameters",
            "The request for remote access was rejected",
            "Invalid user name or password",
            "Account is blacklisted",
            "The host name of this URL (IP) is blacklisted",
            "The IP is blacklisted",
            "Too many simultaneously connected clients",
            "Validation on the redirection session failed",
            "Validation on the http session failed",
            "Client session is expired"
    };

    /**
     * Maps the error codes to their descriptions.
     * The first element in the pair list is the error code.
     * The second element in the pair list is the index in the errorMessages array. */
    private static final int[][] errorCodeTable =
    {
            { ERR_RESERVED_1018,                    0 },
            { ERR_REQUEST_REJECTED,                 1 },
            { ERR_INVALID_CREDENTIALS,              2 },
            { ERR_ACCOUNT_BLACKLISTED,              3 },
            { ERR_HOST_BLACKLISTED,                 4 },
            { ERR_IP_BLACKLISTED,                   5 },
            { ERR_TOO_MANY_CLIENTS,                 6 },
            { ERR_REDIRECT_VALIDATION_FAILED,       7 },
            { ERR_HTTP_VALIDATION_FAILED,           8 },
            { ERR_SESSION_EXPIRED,                  9 },
    };

    /**
     * A length mismatch is only logged; the class still loads.
     */
    static
    {
        if (errorMessages.length != errorCodeTable.length)
        {
            Debug.log("Invalid descriptors", Debug.ErrorLevel.ERROR, true);
        }
    }

    /**
     * The three constructors pass their arguments on to RemoteServiceException unchanged.
     */
    public MyPCException(final int code)
    {
        super(code);
    }

    public MyPCException(final int code, final String message)
    {
        super(code, message);
    }

    public MyPCException(final int code, final String message, final Throwable cause)
    {
        super(code, message, cause);
    }


    /**
     * Retrieves the description for the specified integer error code
     * @param code The integer error code
     * @return The description if it is found in the {@link #errorMessages} array or null if it is not found
     */
    public static final String getErrorMessage (final int code)
    {
        String s = null;
        // Linear search where the first match wins, so a repeated code would hide later entries.
        // Codes 1017, 1018 and 1020 have no entry and return null.
        for (int i = 0; i < errorCodeTable.length; i++)
        {
            // find the string that corresponds to the specified code
            if (code == errorCodeTable[i][0])
            {
                // The second value in the pair list is the index in the errorMessages array
                final int index = errorCodeTable[i][1];
                // The index must be below errorMessages.length, or this throws
                // ArrayIndexOutOfBoundsException.
                s = errorMessages[index];
                break;
            }
        }
        return s;
    }

    /**
     * Describes the code with the own messages, falling back to the parent description
     */
    protected String describeCode(final int code)
    {
        // A null result means the code is not in errorCodeTable, so the parent's description is
        // used.
        final String s = getErrorMessage(code);
        if (null == s)
        {
            return super.describeCode(code);
        }
        else
        {
            return s;
        }
    }
}
