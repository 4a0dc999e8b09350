package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

/**
 * <code>ProtocolException</code> is a subclass of
 * <code>java.lang.Exception</code> for serious problems in a protocol
 * between a <code>SecureSocket</code> and its peer.
 */
public class ProtocolException extends Exception {
   /**
    * Constructor.
    *
    * @param e the exception which we are wrapping
    */
    public ProtocolException(Exception e)
    {
      super((e.getMessage() != null) ? e.getMessage() : e.getClass().toString());
    }

   /**
    * Constructor.
    *
    * @param msg extended information message
    */
    public ProtocolException(String msg)
    {
      super(msg);
    }
}
