/*
 * Describes the skin for the server edit dialog: the configuration it belongs to, its dialog name
 * and the lookup keys of its components. A single shared instance is created on first use, and
 * ConnectionEditPanel and ConnectionEditDialog both go through getInstance.
 */
package qnext.external.services.irc.qnext.gui.qnext.connectionedit;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.irc.qnext.config2.IrcConfig;

class ConnectionEditSkin extends SkinDefinition {
    private static ConnectionEditSkin instance;
    /**
     * The keys are computed once, when the single instance is created, as the base class prefix
     * followed by a fixed component suffix.
     */
    final String serverKey = getKeyPrefix() + "TextField.Server";
    final String addressKey = getKeyPrefix() + "TextField.Address";
    final String portKey = getKeyPrefix() + "TextField.Port";
    final String passwordKey = getKeyPrefix() + "TextField.Password";
    final String networksKey = getKeyPrefix() + "ComboBox.Networks";

    private ConnectionEditSkin() {
        super(1);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    static synchronized ConnectionEditSkin getInstance() {
        if (null == instance) {
            instance = new ConnectionEditSkin();
        }
        return instance;
    }

    @Override
    protected ServiceBase getSkin() {
        return IrcConfig.getInstance();
    }

    @Override
    protected String getDialogName() {
        return "ConnectionServerEdit";
    }
}
