package qnext.external.services.qnextmypc.messages;

/**
 * An account name or password that cannot be used; the message says why.
 */
public class InvalidNameException extends Exception
{
    public InvalidNameException( String message )
    {
        super( message );
    }
}
