package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.qnextmypc.accounts.AccountManagerPanel;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * A page of the MyPC dialog that holds the table of accounts (mode 1) or of connected viewers
 * (mode 2), with its buttons.
 */
abstract class BaseModeDialog extends ConfigurationPanel {
    protected final PageModel model;
    private final SkinFrame frame;

    /** The table's window, in this page's panel. */
    BaseWindow currentPage;

    BaseModeDialog(SkinAPI api, PageModel pageModel, SkinFrame frame) {
        super(api);
        this.model = pageModel;
        this.frame = frame;
    }

    /** AccountManagerPanel.MODE_ACCOUNT or MODE_CLIENT. */
    protected abstract int getMode();

    private boolean isAccountMode() {
        return AccountManagerPanel.MODE_ACCOUNT == getMode();
    }

    public void install() throws Exception {
        AccountManagerPanel table = isAccountMode()
                ? AccountManagerPanel.newAccountPanelInFrame(skinApi, model, frame, getPanel())
                : AccountManagerPanel.newClientPanelInFrame(skinApi, model, frame, getPanel());
        table.setDescriptionText(MyPCResource.getString(isAccountMode()
                ? MyPCResource.EDITUSER_ACCOUNT_DESCRIPTION : MyPCResource.EDITUSER_CURRENT_CONNECTION_DESCRIPTION));
        currentPage = table;
        model.addListener(currentPage);
    }

    /** The two tables share their window's states: the page shown sets its own again. */
    public void onShow() {
        currentPage.setBooleanValue("EditUser", isAccountMode());
        currentPage.postEvent(1, null);
    }

    public String getTitle() {
        return MyPCResource.getString(isAccountMode()
                ? MyPCResource.EDITUSER_DISPLAY_NAME : MyPCResource.EDITUSER_DISPLAY_NAME_CONNECT);
    }

    public String getInfo() {
        return null;
    }

    protected void releasePanel() {
        if (null != currentPage) {
            model.removeListener(currentPage);
            currentPage.close();
        }
        super.releasePanel();
    }
}
