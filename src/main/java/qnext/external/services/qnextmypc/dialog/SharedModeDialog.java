/*
 * A BaseModeDialog that differs only in its mode: getMode returns AccountManagerPanel.MODE_CLIENT,
 * and construction is passed straight to the base.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.qnextmypc.accounts.AccountManagerPanel;
import qnext.services.api.SkinAPI;

/**
 * The page of the viewers connected to this PC.
 */
class SharedModeDialog extends BaseModeDialog {

    SharedModeDialog(SkinAPI api, PageModel pageModel, SkinFrame frame) {
        super(api, pageModel, frame);
    }

    protected int getMode() {
        return AccountManagerPanel.MODE_CLIENT;
    }
}
