/*
 * A configuration page that builds a MyPcServerPage in its panel on install and registers it as a
 * listener of the shared PageModel. onShow refreshes the page with a KEY_ENABLED event, and
 * releasePanel unregisters and closes it.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * The page of the remote access server's switches and status.
 */
class GlobalConfigDialog extends ConfigurationPanel {
    private final PageModel model;
    private final SkinFrame frame;
    private MyPcServerPage page;

    GlobalConfigDialog(SkinAPI api, PageModel pageModel, SkinFrame frame) {
        super(api);
        this.model = pageModel;
        this.frame = frame;
    }

    public void install() throws Exception {
        page = new MyPcServerPage(skinApi, null, model, frame, getPanel(), false);
        model.addListener(page);
    }

    /**
     * Needs install to have run first, since the page is only set there.
     */
    public void onShow() {
        page.postEvent(PageModel.KEY_ENABLED, null);
    }

    public String getTitle() {
        return MyPCResource.getString(MyPCResource.SERVER_NAME);
    }

    public String getInfo() {
        return null;
    }

    /**
     * The null check covers a panel released before install ran.
     */
    protected void releasePanel() {
        if (null != page) {
            model.removeListener(page);
            page.close();
        }
        super.releasePanel();
    }
}
