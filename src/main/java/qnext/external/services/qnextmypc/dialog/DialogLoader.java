package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * Reads the frames of the MyPC windows, main.xml beside the service's classes, into the skin, and
 * builds windows of them.
 */
public final class DialogLoader {

    public static final String SKIN_FILE = MyPCResource.PACKAGE_PATH + "/main.xml";

    /** The object the extension is read for; its class comes from the service's jar. */
    private static final DialogLoader OWNER = new DialogLoader();

    private DialogLoader() {
    }

    /**
     * Reads the frames unless the skin has the named one already.
     */
    public static void ensureSkinFile(SkinAPI api, String frameName) {
        if (false == api.getUtility().frameExists(frameName)
                && null == api.loadSkinExtension(OWNER, SKIN_FILE, MyPCResource.PACKAGE_PATH)) {
            throw new IllegalStateException("Cannot read the skin extension " + SKIN_FILE);
        }
    }

    /**
     * A window of the named frame over the main window, whose actions go to the handler.
     */
    public static SkinDialog createDialog(SkinAPI api, String frameName, ApplicationCallback handler)
            throws SkinException {
        SkinDialog dialog = api.getUtility().createSkinDialog(handler, api.getFrame(SkinAPI.FRAME_MAIN), frameName,
                false, null);
        if (null == dialog) {
            throw new SkinException("Cannot build the window " + frameName);
        }
        return dialog;
    }
}
