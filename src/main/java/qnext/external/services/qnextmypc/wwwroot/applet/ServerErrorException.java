package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * An error code the remote PC sent instead of its status; the code is the message id the error
 * page is opened with.
 */
public class ServerErrorException extends Exception {
    public final int errorCode;

    public ServerErrorException(int errorCode) {
        super("Server error " + errorCode);
        this.errorCode = errorCode;
    }
}
