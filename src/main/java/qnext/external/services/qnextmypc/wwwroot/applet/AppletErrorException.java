package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * A failure of the viewer itself (a missing parameter, an unusable surface); the code is the
 * message id the error page is opened with.
 */
public class AppletErrorException extends Exception {
    public final int errorCode;

    public AppletErrorException(int errorCode) {
        super("Viewer error " + errorCode);
        this.errorCode = errorCode;
    }
}
