/*
 * Component layer of the email page. It builds its layout from the EmailSettings singleton, and
 * bindComponents then finds five skin components by that node's keys. It keeps typed references to
 * them, which EmailGui reads through package-private getters. The getters return only what binding
 * stored, so they are meaningful only after bindComponents.
 */
package qnext.external.services.qnextmypc.dialog.email;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextEdit;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;

import qnext.external.services.common.gui.configuration.panel.ConfigurationComponent;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

class EmailPanel extends ConfigurationComponent {

    private InstanceTextField toEmailField;

    private InstanceTextEdit copyEmailEdit;
    
    private InstanceCheckBox confirmCheckBox;

    private InstanceTextPane webSitePane, helpPane;

    protected MenuItemBase createLayout() {
        return EmailSettings.getInstance();
    }

    protected void bindComponents() {
        // The superclass binding runs first. The EmailSettings cast relies on config being the
        // node from createLayout, and each later cast needs the component under that key to have
        // the named type.
        super.bindComponents();
        EmailSettings emailCnfg = (EmailSettings)config;
        toEmailField = (InstanceTextField)findComponent(emailCnfg.toEmailKey);
        copyEmailEdit = (InstanceTextEdit)findComponent(emailCnfg.copyEmailKey);
        confirmCheckBox = (InstanceCheckBox)findComponent(emailCnfg.emailConfirmKey);
        webSitePane = (InstanceTextPane)findComponent(emailCnfg.webSiteKey);
        helpPane = (InstanceTextPane)findComponent(emailCnfg.helpWebSiteKey);
    }

    InstanceTextField getToEmailField() {
        return toEmailField;
    }

    InstanceTextEdit getCopyEmailEdit() {
        return copyEmailEdit;
    }

    InstanceCheckBox getConfirmCheckBox() {
        return confirmCheckBox;
    }

    InstanceTextPane getWebSitePane() {
        return webSitePane;
    }
    
    InstanceTextPane getHelpPane() {
        return helpPane;
    }
    
}
