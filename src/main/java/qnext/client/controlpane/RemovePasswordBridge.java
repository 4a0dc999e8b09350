/*
 * Removes a saved account only after its password is checked against the server again. initialize
 * binds the password field and the remove button, and a "remove" action sets busy, disables the
 * button and starts a RemoveAccountThread. The thread needs userSession and the REMOVE_ACCOUNT
 * pane, reads and clears the password, logs in with it, and on success marks the session
 * unvalidated and asks that pane to remove the selected account. A failed login shows a timed
 * error instead.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;

import java.util.ArrayList;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class RemovePasswordBridge extends DefaultControlPaneBridge
{
  private QNextServer server;
  private SkinControlPanel controlPanel;
  private InstancePassword passwordField;
  /**
   * Account whose password is checked; the worker returns without doing anything while it is null.
   */
  protected Account userSession;
  private InstanceButton removeButton;
  private boolean busy;
  static Class instanceButtonClass;
  static Class instancePasswordClass;

  public RemovePasswordBridge(QNextServer serverlayer)
  {
    this.server = null;

    this.controlPanel = null;

    this.passwordField = null;

    this.userSession = null;

    this.removeButton = null;
    this.busy = false;

    this.server = serverlayer;
  }

  public boolean initialize(SkinControlPanel panel, FrameTemplate template)
  {
    this.controlPanel = panel;

    this.passwordField = ((InstancePassword)panel.findComponent(template, "PASSWORD.password", instancePasswordClass == null ? (instancePasswordClass = loadClass("com.zalrelix.skin.InstancePassword")) : instancePasswordClass));

    this.removeButton = ((InstanceButton)panel.findComponent(template, "PASSWORD.remove", instanceButtonClass == null ? (instanceButtonClass = loadClass("com.zalrelix.skin.InstanceButton")) : instanceButtonClass));

    return ((this.passwordField != null) && (this.removeButton != null));
  }

  /**
   * args[2] is read only when index is greater than 2; a repeat "remove" while busy is ignored.
   */
  public void parseAction(InstanceQuery inst, String[] args, int index)
  {
    if (index <= 2) {
      return;
    }
    if (args[2].equalsIgnoreCase("remove")) {      if (!this.busy) {
        this.busy = true;
        this.removeButton.setEnabled(false);
        new RemoveAccountThread().start();
      }
    }
  }

  public InstanceQuery getInitialFocus()
  {
    return this.passwordField;
  }

  public void hide()
  {
  }

  public void show() {
  }

  // Resolves a class by name, turning a missing class into an error
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private class RemoveAccountThread extends Thread
  {
    private RemoveAccountThread()
    {
    }

    public void run()
    {
      try
      {
        if (RemovePasswordBridge.this.userSession == null) {
          return;
        }
        RemoveAccountControlPane rabridge = (RemoveAccountControlPane)RemovePasswordBridge.this.controlPanel.findControlPaneBridge("REMOVE_ACCOUNT");

        if (rabridge == null) {
          return;
        }
        // The password is copied out and the field cleared before the login call, so the entered
        // text does not stay in the field even when authentication fails.
        String password = new String(RemovePasswordBridge.this.passwordField.getPassword());

        RemovePasswordBridge.this.passwordField.setText("");

        RemovePasswordBridge.this.controlPanel.getStatusControl().setStatus(RemovePasswordBridge.this.server.skin.findStringTableEntry("controlpanel.rempass.Authenticating"));

        // Reuses the normal login request for the session's uid, with an empty list and the
        // configured locale and proxy setting.
        QNextServerLayer.ServerResponse result = RemovePasswordBridge.this.server.serverLayer.accountLogin(RemovePasswordBridge.this.userSession.getUid(), password, RemovePasswordBridge.this.server.isProxyRequired(), new ArrayList(), RemovePasswordBridge.this.server.getConfigStore().getLocale());

        QNextServerLayer.ZoneInfo sinfo = (QNextServerLayer.ZoneInfo)result.getData();

        boolean success = result.getStatus() == 1;

        // A status of 1 alone is not enough: a response with zoneId 0 or type 0 still counts as a
        // failed check.
        success = (success) && (sinfo.zoneId > 0) && (sinfo.type > 0);

        if (success)
        {
          RemovePasswordBridge.this.userSession.setValidated(false);

          rabridge.removeSelectedAccount();
          return;
        }
        RemovePasswordBridge.this.controlPanel.getStatusControl().setStatus("");

        RemovePasswordBridge.this.controlPanel.getStatusControl().setTimedStatus(2, RemovePasswordBridge.this.server.skin.findStringTableEntry("controlpanel.rempass.The_account"));
      }
      finally
      {
        // Re-enabled on every exit, including the early returns when no session or REMOVE_ACCOUNT
        // pane exists.
        RemovePasswordBridge.this.removeButton.setEnabled(true);
        RemovePasswordBridge.this.busy = false;
      }
    }
  }
}
