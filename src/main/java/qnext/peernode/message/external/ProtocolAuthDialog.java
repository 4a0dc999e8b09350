/*
 * Shows one external user's authorization request in a non-modal skin dialog with accept, deny and
 * add-as-buddy actions. open stores the client and request, then shows the dialog. updateView
 * refreshes the labels and buttons after each accept or deny, and notifyClientChanged asks the
 * shared client menu, when one exists, to refresh that client. The dialog is built once in the
 * constructor; if building fails, the error is printed and dialog stays null, so showing and
 * hiding do nothing.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import qnext.services.api.SkinAPI;

public class ProtocolAuthDialog implements ApplicationCallback {
  private SkinDialog dialog = null;
  private InstanceLabel protocolLabel = null;
  private InstanceLabel statusLabel = null;
  private InstanceLabel messageLabel = null;
  private InstanceLabel helpLabel = null;
  private InstanceQuery acceptButton = null;
  private InstanceQuery denyButton = null;
  private InstanceQuery requestButton = null;
  private String originalHelp = null;
  private ExternalUserInfo request = null;
  private ExternalClient client = null;
  private SkinAPI skinApi;

  /**
   * The client menu is a static shared reference; the refresh is skipped while it is null.
   */
  private void notifyClientChanged() {
    if (ExternalMenuHandler.clientMenu != null) {
      ExternalMenuHandler.clientMenu.refreshReceived(client);
    }
  }

  public ProtocolAuthDialog(SkinAPI api) {
    skinApi = api;

    try {
      createDialog();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds the requesting user's name to the client's buddies; only a missing request stops it.
   */
  private void sendRequest() {
    if ((request == null)) {
      return;
    }

    client.addBuddy(request.getName(), null, "", false);
  }

  /**
   * After granting, the view is refreshed so the accept and deny buttons follow the request's new
   * pending state.
   */
  private void acceptRequest() {
    client.grantAuthorization(request);

    updateView();
    notifyClientChanged();
  }

  private void denyRequest() {
    client.denyAuthorization(request);

    updateView();
    notifyClientChanged();
  }

  public void parseAction(InstanceQuery instance, String[] params, int size) {
    if (size >= 3) {

      if (params[2].equalsIgnoreCase("request")) {
        sendRequest();
      } else if (params[2].equalsIgnoreCase("deny")) {
        denyRequest();
      } else if (params[2].equalsIgnoreCase("accept")) {
        acceptRequest();
      }
    }
  }

  public void hideDialog() {
    if (dialog != null) {
      dialog.setVisible(false);
    }
  }

  private void showDialog() {
    if ((dialog != null) && (request != null)) {
      updateView();

      // The authorized flag is set only the first time the request is shown, and only that change
      // triggers a menu refresh.
      if (!request.isAuthorized()) {
        request.setAuthorized(true);
        notifyClientChanged();
      }

      dialog.setVisible(true);
    }
  }

  public void open(ExternalClient client, ExternalUserInfo request) {
    this.client = client;
    this.request = request;

    showDialog();
  }

  /**
   * Only the dialog for this exact client instance is hidden; closing another client leaves it
   * open.
   */
  public void onClientClosed(ExternalClient client) {
    if (this.client == client) {
      hideDialog();
    }
  }

  /**
   * The help text read on the first call is kept as the "%1" template, so each later request is
   * substituted into the template and not into the previous request's text. Accept and deny are
   * enabled only while the request is pending, and request only while the name is not yet in the
   * buddy list.
   */
  private void updateView() {
    if (request != null) {
      if (helpLabel != null) {
        if (originalHelp == null) {
          originalHelp = helpLabel.getText();
        }

        helpLabel.setText(Toolbox.replaceAll(originalHelp, "%1", request.getLabel()));
      }

      if (protocolLabel != null) {
        protocolLabel.setText(client.getProtocolName());
      }

      if (statusLabel != null) {
        statusLabel.setText(ExternalAuthorizeDialog.viewStatusText(skinApi, request.getStatus()));
      }

      if (messageLabel != null) {
        messageLabel.setText(request.getAddress());
      }

      acceptButton.getBaseComponent().setEnabled(request.isPending());
      denyButton.getBaseComponent().setEnabled(request.isPending());
      requestButton.getBaseComponent().setEnabled(!client.isBuddyInList(request.getName()));
    }
  }

   void createDialog() throws Exception {
      dialog = skinApi.getUtility().createSkinDialog(this
         ,skinApi.getFrame(0)
         ,"PROTOCOL_AUTH_VIEW"//    template
         ,false//               modal
         ,null//                data
      );
      helpLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.help", instanceLabelClass == null ? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
      acceptButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.accept");
      denyButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.deny");
      requestButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.request");
      protocolLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.protocol", instanceLabelClass == null ? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
      statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.status", instanceLabelClass == null ? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
      messageLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_AUTH_VIEW.message", instanceLabelClass == null ? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
   }

   private static Class instanceLabelClass;

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
   }
}
