package qnext.external.services.qnextmypc.dialog.email;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.configuration.panel.ConfigurationNodeBase;
import qnext.external.services.qnextmypc.MyPCApplicationInfo;

/**
 * Single configuration node for the email page; each key is getDottedPrefix() plus a component name
 * and is used by EmailPanel to find that component.
 */
class EmailSettings extends ConfigurationNodeBase {

    final String emailConfirmKey = getDottedPrefix() + "CheckBox.EmailConfirm";

    final String toEmailKey = getDottedPrefix() + "TextEdit.ToEmail";

    final String copyEmailKey = getDottedPrefix() + "TextEdit.CopyEmail";
    
    final String webSiteKey = getDottedPrefix() + "TextPane.WebSite";
    
    final String helpWebSiteKey = getDottedPrefix() + "TextPane.HelpWebSite";

    private static EmailSettings instance = null;

    private EmailSettings() {}

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public synchronized static EmailSettings getInstance() {
        if (null == instance)
           instance = new EmailSettings();
        return instance;
    }

    protected ServiceBase getServices() {
        return MyPCApplicationInfo.getInstance();
    }

    protected String getSuffix() {
        return "EmailSummary";
    }

}
