package qnext.external.services.qnextmypc.messages;

/**
 * A change of accounts or clients that is not allowed; the message says why.
 */
public class PermissionException extends Exception
{
    public PermissionException( String message )
    {
        super( message );
    }
}
