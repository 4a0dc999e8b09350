/*
 * Binding model for the email page: it gives EmailGui the edited and original accounts of an
 * AccountEditor and pushes the editor's display name into the email field.
 */
package qnext.external.services.qnextmypc.dialog.email;

import org.w3c.dom.Element;

import qnext.external.services.common.binding.CloneableBindable;
import qnext.external.services.qnextmypc.messages.AccountEditor;
import qnext.external.services.qnextmypc.messages.Account;

public class EmailGuiHelper extends CloneableBindable {

    private EmailGui gui;

    private AccountEditor config;

    public EmailGuiHelper(AccountEditor config) {
        this.config = config;
    }

    public void setModified(boolean modified) {
        // Only false has an effect, and gui is dereferenced, so setGui must be called first.
        if (false == modified) {
            String txt = config.getDisplayName();
            gui.setEmailText(txt);
        }
    }

    public void loadSettings(Element element) {
    }

    public void saveSettings(Element element) {
    }

    public void setGui(EmailGui g) {
        gui = g;
    }

    Account getSelectedList() {
        return config.getAccountToEdit();
    }

    Account getAllList() {
        return config.getOriginalAccount();
    }

    /**
     * Both XML hooks delegate to empty methods, so nothing is read or written.
     */
    public void writeXml(Element target) {
        saveSettings(target);
    }

    public void readXml(Element source) {
        loadSettings(source);
    }
}
