/*
 * Runs the account pane for one external protocol. initialize binds the skin controls and fills
 * them from the protocol's first existing client. parseAction handles three actions: apply runs
 * submitLogin on the calling thread, reset refills the fields, and connect disables the inputs,
 * sets the connecting flag and starts ConnectThread. submitLogin checks the fields and then calls
 * connect, which reuses, replaces or creates the client through the protocol manager. The
 * configuration is written after every submit attempt.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import qnext.client.controlpane.DefaultControlPaneBridge;
import qnext.peernode.message.MessageNode;
import qnext.services.api.SkinAPI;

public class ProtocolAccountPane extends DefaultControlPaneBridge {
  private InstanceLabel titleLabel = null;
  private InstancePassword passwordField = null;
  private InstanceLabel helpLabel = null;
  private InstanceTextField userNameField = null;
  private InstanceButton connectButton = null;
  private InstanceCheckBox autoConnectBox = null;
  private InstanceCheckBox reconnectBox = null;
  private int protocolIndex = 0;
  private boolean connecting = false;
  private SkinControlPanel panel = null;
  private SkinAPI skinApi = null;
  private MessageNode node = null;

  /**
   * The finally block restores the cursor, re-enables the controls and clears connecting, so a
   * later connect action is accepted again even if submitLogin or client.connect throws.
   */
  private class ConnectThread extends Thread {
    public void run() {
      try {
        ExternalClient client = submitLogin();

        // submitLogin resets the cursor in its own finally block, so the wait cursor is set again
        // here to cover client.connect.
        panel.getSkinContentPane().setCursor(node.getPeerMenuAPI().getCursorWait());

        // A null result comes from empty fields, or from an existing client that already uses
        // these credentials and whose state is not 1; in both cases the pane is hidden.
        if (client == null) {
          panel.setVisible(false);
        } else {
          panel.getStatusControl().setStatus(skinApi.getSkin().findStringTableEntry("protocol.acct.msg.establishing"));
          client.connect(true);

          // The online check runs after connect(true) returns; if the client is offline, the pane
          // stays open and shows a timed error.
          if (client.isClientOnline()) {
            panel.getStatusControl().setStatus(skinApi.getSkin().findStringTableEntry("protocol.acct.msg.account"));
            panel.setVisible(false);
          } else {
            panel.getStatusControl().setTimedStatus(2, skinApi.getSkin().findStringTableEntry("protocol.acct.error.2"));
          }
        }
      } finally {
        panel.getSkinContentPane().setCursor(node.getPeerMenuAPI().getCursorNormal());
        connectButton.setEnabled(true);
        userNameField.setEnabled(true);
        passwordField.setEnabled(true);
        autoConnectBox.setEnabled(true);
        reconnectBox.setEnabled(true);
        connecting = false;
      }
    }
  }

  public ProtocolAccountPane(MessageNode node, int protocolIndex) {
    this.node = node;
    skinApi = node.getPeerMenuAPI().skin;
    this.protocolIndex = protocolIndex;
  }

  public boolean initialize(SkinControlPanel panel, FrameTemplate frameData) {
    this.panel = panel;

    // Each lookup passes the expected control class, which loadClass resolves once and caches in a
    // static field.
    titleLabel = (InstanceLabel) panel.findComponent(frameData, "PROTOCOL_ACCT.title", instanceLabelClass == null ? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
    helpLabel = (InstanceLabel) panel.findComponent(frameData, "PROTOCOL_ACCT.help", instanceLabelClass == null ? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
    passwordField = (InstancePassword) panel.findComponent(frameData, "PROTOCOL_ACCT.password", instancePasswordClass == null ? (instancePasswordClass = loadClass("com.zalrelix.skin.InstancePassword")) : instancePasswordClass);
    userNameField = (InstanceTextField) panel.findComponent(frameData, "PROTOCOL_ACCT.username", instanceTextFieldClass == null ? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")) : instanceTextFieldClass);
    connectButton = (InstanceButton) panel.findComponent(frameData, "PROTOCOL_ACCT.connect", instanceButtonClass == null ? (instanceButtonClass = loadClass("com.zalrelix.skin.InstanceButton")) : instanceButtonClass);
    autoConnectBox = (InstanceCheckBox) panel.findComponent(frameData, "PROTOCOL_ACCT.auto", instanceCheckBoxClass == null ? (instanceCheckBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox")) : instanceCheckBoxClass);
    reconnectBox = (InstanceCheckBox) panel.findComponent(frameData, "PROTOCOL_ACCT.reconnect", instanceCheckBoxClass == null ? (instanceCheckBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox")) : instanceCheckBoxClass);

    // The fields are filled only when all seven controls exist; a false result tells the caller
    // the frame template lacked one.
    boolean found = titleLabel != null && helpLabel != null && passwordField != null && userNameField != null && connectButton != null && autoConnectBox != null && reconnectBox != null;

    if (found) {
      populateFields();
    }

    return found;
  }

  /**
   * Only the protocol's first client is considered, and the checkbox values are applied to it
   * before anything else. The user name is compared ignoring case and the password exactly. For
   * example, if existing user "Bob" is in state 1 and the pane has "bob" with the same password,
   * that client is returned unchanged. With different credentials, it is disconnected if its state
   * is not 1, then removed, and a new client is built from the pane's values.
   */
  private ExternalClient connect(String userName, String password) {
    ExternalProtocolManager manager = node.getExternalClientManager();

    Object clients[] = manager.getClients(protocolIndex);

    if (clients.length > 0) {
      ExternalClient client = (ExternalClient) clients[0];

      client.setAutoConnect(autoConnectBox.isSelected());
      client.setAutoReconnect(reconnectBox.isSelected());

      boolean same = userName.equalsIgnoreCase(client.getUserName()) && password.equals(client.getPassword());

      // A client whose state is not 1 and which has the same credentials yields null, so
      // submitLogin and ConnectThread leave it as it is.
      if (client.getConnectionState() != 1) {
        if (same) {
          return null;
        } else {
          panel.getStatusControl().setStatus(skinApi.getSkin().findStringTableEntry("protocol.acct.msg.disconnect"));
          client.disconnect();
        }
      }

      if (same) {
        return client;
      } else {
        manager.removeClient(client.getProtocol(), client.getUserName());
      }
    }

    // This point is reached when no client exists or the old one was removed; the new config
    // carries the current checkbox values.
    ExternalClient client = manager.createClient(new ClientConfig(protocolIndex, userName, password, autoConnectBox.isSelected(), reconnectBox.isSelected()), false);

    client.initialize(false);

    return client;
  }

  private ExternalClient submitLogin() {
    try {
      panel.getSkinContentPane().setCursor(node.getPeerMenuAPI().getCursorWait());

      String password = new String(passwordField.getPassword());
      String userName = userNameField.getText();

      // Either field being empty rejects the login with a timed status message and returns null.
      if ((password.length() == 0) || (userName.length() == 0)) {
        panel.getStatusControl().setTimedStatus(2, skinApi.getSkin().findStringTableEntry("protocol.acct.error.1"));

        return null;
      } else {
        // Hack to allow simplified hotmail ids.
        if ((protocolIndex == ExternalClient.MSN) && (userName.indexOf("@") < 0)) {
          userName += "@hotmail.com";
        }

        return connect(userName, password);
      }
    } finally {
      // The configuration write is in the finally block, so it also runs after an empty-field
      // rejection or an exception from connect.
      node.getPeerMenuAPI().writeConfiguration();

      panel.getSkinContentPane().setCursor(node.getPeerMenuAPI().getCursorNormal());
    }
  }

  /**
   * Uses the first client's values, or blanks and unchecked boxes when the protocol has no client;
   * the "%1" in the help and title strings becomes the protocol name.
   */
  private void populateFields() {
    String protocolName = ExternalClient.getProtocolName(protocolIndex);
    Object clients[] = node.getExternalClientManager().getClients(protocolIndex);
    String userName = "";
    String password = "";
    boolean auto = false;
    boolean reconnect = false;

    if (clients.length > 0) {
      ExternalClient client = (ExternalClient) clients[0];

      userName = client.getUserName();
      password = client.getPassword();
      auto = client.isAutoConnect();
      reconnect = client.isAutoReconnect();
    }

    String helpText = skinApi.getSkin().findStringTableEntry("protocol.acct.Help");
    helpLabel.setText(Toolbox.replaceAll(helpText, "%1", protocolName));
    String titleText = skinApi.getSkin().findStringTableEntry("protocol.acct.Title");
    titleLabel.setText(Toolbox.replaceAll(titleText, "%1", protocolName));
    passwordField.setText(password);
    userNameField.setText(userName);
    autoConnectBox.setSelected(auto);
    reconnectBox.setSelected(reconnect);
  }

  /**
   * params[2] holds the action name, and calls with fewer than three parameters are ignored. While
   * a connect is running, apply and reset are ignored, as well as a second connect.
   */
  public void parseAction(InstanceQuery instance, String[] params, int size) {
    if (size >= 3) {
      if (params[2].equalsIgnoreCase("apply")) {
        if (!connecting) {
          submitLogin();
        }
      } else if (params[2].equalsIgnoreCase("reset")) {
        if (!connecting) {
          populateFields();
        }
      } else if (params[2].equalsIgnoreCase("connect")) {
        if (!connecting) {
          // The flag is set on the action thread before the thread starts, so two quick connect
          // actions cannot both start a thread.
          connecting = true;

          connectButton.setEnabled(false);
          userNameField.setEnabled(false);
          passwordField.setEnabled(false);
          autoConnectBox.setEnabled(false);
          reconnectBox.setEnabled(false);

          new ConnectThread().start();
        }
      }
    }
  }

  public InstanceQuery getInitialFocus() {
    return userNameField;
  }

  /**
   * This does nothing before initialize has set the panel; otherwise it clears the status and
   * refills the fields from the current client, which discards unsaved edits.
   */
  public void activate() {
    if (panel == null) { return; }

    panel.getStatusControl().setStatus("");

    populateFields();
  }

  public void hide() {
    if (panel != null) { panel.releaseModal(); }
  }

  public void show() {
    activate();
  }

   private static Class instanceButtonClass;
   private static Class instanceCheckBoxClass;
   private static Class instanceLabelClass;
   private static Class instancePasswordClass;
   private static Class instanceTextFieldClass;

   /**
    * Turns a missing class into NoClassDefFoundError and keeps the original exception as its
    * cause.
    */
   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
   }
}
