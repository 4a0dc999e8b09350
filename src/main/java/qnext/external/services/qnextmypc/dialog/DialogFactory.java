package qnext.external.services.qnextmypc.dialog;

import qnext.services.api.SkinAPI;

/**
 * Makes the controller of the MyPC dialog.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The tabbed dialog of the remote PC's settings, its accounts and its connected viewers.
     */
    public static DialogController createFallbackController(SkinAPI skin) {
        DialogLoader.ensureSkinFile(skin, MyPcServerPage.WINDOW_NAME);
        return new TabDialogController(skin);
    }
}
