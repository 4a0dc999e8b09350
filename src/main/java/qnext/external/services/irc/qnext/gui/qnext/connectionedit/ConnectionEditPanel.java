/*
 * Holds the five inputs of the server edit form: server, address, port, password and a network
 * combo box. initComponents looks each component up by the key that ConnectionEditSkin defines for
 * it. The dialog reads and writes the form only through these package-private accessors.
 */
package qnext.external.services.irc.qnext.gui.qnext.connectionedit;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;

import javax.swing.ComboBoxModel;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinPanel;

class ConnectionEditPanel extends SkinPanel {
    private InstanceTextField serverField;
    private InstanceTextField addressField;
    private InstanceTextField portField;
    private InstanceTextField passwordField;
    private InstanceComboBox networkBox;

    @Override
    protected SkinDefinition createDefinition() {
        return ConnectionEditSkin.getInstance();
    }

    /**
     * The field references exist only after this lookup runs, so no getter or setter may be used
     * before the panel is built. Each cast assumes the skin places a component of the matching
     * type under that key.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        ConnectionEditSkin skin = (ConnectionEditSkin) this.getDefinition();
        this.serverField = (InstanceTextField) this.findComponent(skin.serverKey);
        this.addressField = (InstanceTextField) this.findComponent(skin.addressKey);
        this.portField = (InstanceTextField) this.findComponent(skin.portKey);
        this.passwordField = (InstanceTextField) this.findComponent(skin.passwordKey);
        this.networkBox = (InstanceComboBox) this.findComponent(skin.networksKey);
    }

    void focusServer() {
        this.serverField.requestFocus();
    }

    String getServer() {
        return this.serverField.getText();
    }

    String getAddress() {
        return this.addressField.getText();
    }

    String getPort() {
        return this.portField.getText();
    }

    String getPassword() {
        return this.passwordField.getText();
    }

    Object getNetwork() {
        return this.networkBox.getSelectedItem();
    }

    /**
     * Null becomes an empty string, so loading an entry with a missing value clears the field
     * instead of passing null to setText. The other text setters follow the same rule.
     */
    void setServer(String server) {
        if (server == null) {
            server = "";
        }

        this.serverField.setText(server);
    }

    void setAddress(String address) {
        if (address == null) {
            address = "";
        }

        this.addressField.setText(address);
    }

    void setPort(String port) {
        if (port == null) {
            port = "";
        }

        this.portField.setText(port);
    }

    void setPassword(String password) {
        if (password == null) {
            password = "";
        }

        this.passwordField.setText(password);
    }

    /**
     * The value is passed straight to the combo box, so it should be an item of the current model;
     * call setNetworkModel first.
     */
    void setNetwork(Object net) {
        this.networkBox.setSelectedItem(net);
    }

    void setNetworkModel(ComboBoxModel model) {
        this.networkBox.setModel(model);
    }
}
