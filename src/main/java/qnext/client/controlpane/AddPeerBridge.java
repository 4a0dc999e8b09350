/*
 * Adds a friend to a chosen group by numeric account id, either typed in the account field or
 * returned from the SEARCH pane. initialize binds three skin components, fills the group combo box
 * from the current account's peer tree and registers for peer events, so certain friend events
 * rebuild the list. An add request sets busy, disables the button and starts an AddPeerThread,
 * which checks the id, asks the server for the name and then either hands both nodes to the
 * ADD_CONFIRM pane or calls reportAddResult. reportAddResult adds the friend to the user tree and
 * shows the outcome in the status control.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;

import qnext.common.AccountInfo;
import qnext.client.events.FriendEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;

public class AddPeerBridge extends DefaultControlPaneBridge
  implements SearchControlPane.SearchListener, PeerEventListener
{
  private QNextServer server;
  private SkinControlPanel controlPanel;
  private InstanceTextField accountField;
  private InstanceButton addButton;
  private InstanceComboBox groupsBox;
  /**
   * True while an AddPeerThread is running. Set before the thread starts and cleared on the
   * event thread from its finally block, so only one add runs at a time.
   */
  private boolean busy;
  /**
   * Reference to this instance, which the worker thread passes to ConfirmBridge.setUsers.
   */
  private AddPeerBridge bridge;
  /**
   * Group name that refreshGroups reselects after rebuilding the list; matched case-insensitively.
   */
  private String selectedGroup;
  /**
   * Class objects passed to findComponent, loaded on first use through loadClass and then reused.
   */
  static Class instanceButtonClass;
  static Class instanceComboBoxClass;
  static Class instanceTextFieldClass;

  public AddPeerBridge(QNextServer server)
  {
    this.server = null;

    this.controlPanel = null;

    this.accountField = null;
    this.addButton = null;
    this.groupsBox = null;
    this.busy = false;

    this.bridge = this;

    this.selectedGroup = "";

    this.server = server;
  }

  /**
   * Rebuilding after storing the name is what makes the new selection appear, if a group with that
   * name exists.
   */
  public void setSelectedGroup(String groupName)
  {
    this.selectedGroup = groupName;
    refreshGroups();
  }

  /**
   * Succeeds only if all three components were found. refreshGroups runs before the listener is
   * registered, so the combo box is filled once even without any event.
   */
  public boolean initialize(SkinControlPanel panel, FrameTemplate template)
  {
    this.controlPanel = panel;

    this.accountField = ((InstanceTextField)panel.findComponent(template, "ADD_PEER.account", instanceTextFieldClass == null ? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")) : instanceTextFieldClass));

    this.addButton = ((InstanceButton)panel.findComponent(template, "ADD_PEER.add", instanceButtonClass == null ? (instanceButtonClass = loadClass("com.zalrelix.skin.InstanceButton")) : instanceButtonClass));

    this.groupsBox = ((InstanceComboBox)panel.findComponent(template, "ADD_PEER.groups", instanceComboBoxClass == null ? (instanceComboBoxClass = loadClass("com.zalrelix.skin.InstanceComboBox")) : instanceComboBoxClass));

    refreshGroups();

    this.server.eventHandler.addListener(this);

    return ((this.accountField != null) && (this.groupsBox != null) && (this.addButton != null));
  }

  /**
   * Only FriendEvents with reason 4, 5 or 6 rebuild the list. The current selection is captured
   * first so refreshGroups can restore it by name.
   */
  public synchronized void updateEvent(PeerEvent event)
  {
    if (this.groupsBox == null) {
      return;
    }
    if ((event instanceof FriendEvent)) {
      FriendEvent ev = (FriendEvent)event;
      if ((ev.getReason() != 5) && (ev.getReason() != 4) && (ev.getReason() != 6)) {
        return;
      }
      this.selectedGroup = ((String)this.groupsBox.getSelectedItem());
      refreshGroups();
    }
  }

  /**
   * args[2] holds the verb, so index must be greater than 2 before it is read. A second "add"
   * while busy is ignored.
   */
  public void parseAction(InstanceQuery inst, String[] args, int index)
  {
    if (index <= 2) {
      return;
    }
    if (args[2].equalsIgnoreCase("add"))
    {
      if (this.busy)
        return;
      this.busy = true;
      this.addButton.setEnabled(false);
      new AddPeerThread().start();
    }
    else if (args[2].equalsIgnoreCase("search"))
    {
      // Opens the SEARCH pane and registers this bridge as its listener, so the chosen user comes
      // back through onSearchResult.
      this.controlPanel.activateRequest("SEARCH");

      SkinControlPaneBridge bridge = this.controlPanel.findControlPaneBridge("SEARCH");
      if ((bridge instanceof SearchControlPane)) {
        SearchControlPane pane = (SearchControlPane)bridge;
        pane.setListener(this);
        pane.clearCriteria();
      }
    }
  }

  private void refreshGroups()
  {
    // The current account is fetched before the null check on groupsBox, so one must exist
    // whenever this runs.
    Account session = this.server.getAccounts().getCurrentAccount();

    if (this.groupsBox != null) {
      ArrayList list = session.getPeerTree().getNodesOfType(-103);

      // Read before removeAllItems, since clearing the box loses the old selection.
      int index = this.groupsBox.getSelectedIndex();
      boolean selected = false;

      this.groupsBox.removeAllItems();

      for (int i = 0; i < list.size(); i++) {
        ClientTreeNode node = (ClientTreeNode)list.get(i);

        String name = node.getName();
        this.groupsBox.addItem(name);

        // If several group names match case-insensitively, the last one added stays selected.
        if (name.equalsIgnoreCase(this.selectedGroup)) {
          this.groupsBox.setSelectedItem(name);
          selected = true;
        }
      }

      // Keep the previous position when the wanted group is not listed
      if (!selected) {
        // The old index is clamped into the new list: index 3 with two groups gives min(3, 1) = 1,
        // no prior selection (-1) becomes 0, and an empty list gives min(0, -1) = -1.
        index = Math.max(index, 0);
        index = Math.min(index, this.groupsBox.getItemCount() - 1);
        this.groupsBox.setSelectedIndex(index);
      }
    }
  }

  /**
   * A null user only switches back to ADD_PEER; a non-null one fills the field and starts the add
   * at once unless one is already running.
   */
  public void onSearchResult(AccountInfo user)
  {
    this.controlPanel.activateRequest("ADD_PEER");

    if (user != null) {
      this.accountField.setText(user.getAccountName());
    }
    if ((!this.busy) && (user != null)) {
      this.busy = true;
      this.addButton.setEnabled(false);
      new AddPeerThread().start();
    }
  }

  public InstanceQuery getInitialFocus()
  {
    return this.accountField;
  }

  /**
   * Clears the field on each activation so a previous entry is not added again by mistake.
   */
  public void activate()
  {
    if (this.accountField != null) {
      this.accountField.setText("");
      this.accountField.requestFocusInWindow();
    }
  }

  public void hide()
  {
  }

  public void show()
  {
    activate();
  }

  /**
   * The node's type holds the account number, the value the thread matches against the entered id.
   * The query message is shown and cleared right away, and addFriend's boolean result picks the
   * success or timed error message.
   */
  public void reportAddResult(ClientTreeNode group, ClientTreeNode node)
  {
    String message = this.server.skin.findStringTableEntry("controlpanel.addpeer.Querying_server_for1");

    message = Toolbox.replaceAll(message, "%1", Integer.toString(node.getType()));
    this.controlPanel.getStatusControl().setStatus(message);

    this.controlPanel.getStatusControl().setStatus("");

    if (this.server.qnextClient.getUserTree().addFriend(group, node.getName(), node.getType(), true))
    {
      message = this.server.skin.findStringTableEntry("controlpanel.addpeer.Friend");

      message = Toolbox.replaceAll(message, "%1", node.getName());
      message = Toolbox.replaceAll(message, "%2", Integer.toString(node.getType()));

      this.controlPanel.getStatusControl().setStatus(message);
    }
    else
    {
      message = this.server.skin.findStringTableEntry("controlpanel.addpeer.Friend.Error");

      message = Toolbox.replaceAll(message, "%1", node.getName());
      message = Toolbox.replaceAll(message, "%2", Integer.toString(node.getType()));

      this.controlPanel.getStatusControl().setTimedStatus(2, message);
    }
  }

  // Resolves a class by name, turning a missing class into an error
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // initCause keeps the ClassNotFoundException as the cause while the method throws only an
      // unchecked error.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Does the network lookup off the caller's thread; busy and the disabled button keep a second
   * instance from starting until the finally block resets them.
   */
  private class AddPeerThread extends Thread
  {
    private AddPeerThread()
    {
    }

    public void run()
    {
      try
      {
        String group;
        ClientTreeNode node1, node2;
        try
        {
          group = (String)AddPeerBridge.this.groupsBox.getSelectedItem();

          // An unknown or null group name falls back to the friends root node.
          node1 = AddPeerBridge.this.server.getAccounts().getCurrentAccount().getPeerTree().getFriendsNode().findGroupByName(group);

          if (node1 == null) {
            node1 = AddPeerBridge.this.server.getAccounts().getCurrentAccount().getPeerTree().getFriendsNode();
          }

          // Surrounding spaces are trimmed, so " 42 " parses as 42, while "abc" throws
          // NumberFormatException and shows the invalid-format message.
          int user = Integer.valueOf(AddPeerBridge.this.accountField.getText().trim()).intValue();

          // The duplicate check covers only the chosen group, not the rest of the tree.
          node2 = node1.findChildByType(user);

          if (node2 != null) {
            AddPeerBridge.this.controlPanel.getStatusControl().setTimedStatus(2, AddPeerBridge.this.server.skin.findStringTableEntry("controlpanel.addpeer.The_account_already"));

            return; }

          AddPeerBridge.this.controlPanel.getStatusControl().setStatus(AddPeerBridge.this.server.skin.findStringTableEntry("controlpanel.addpeer.Querying_server_for"));

          QNextServerLayer.ServerResponse result = AddPeerBridge.this.server.serverLayer.userName(user);

          // Status 1 means the server resolved the id, and getData then holds the account name as
          // a String.
          if (result.getStatus() != 1)
          {
            AddPeerBridge.this.controlPanel.getStatusControl().setStatus("");

            String message = AddPeerBridge.this.server.skin.findStringTableEntry("controlpanel.addpeer.Unable_to_access_an");

            message = Toolbox.replaceAll(message, "%1", Integer.toString(user));

            AddPeerBridge.this.controlPanel.getStatusControl().setTimedStatus(2, message);

            return;
          }

          String name = (String)result.getData();

          PeerTreeModel tree = AddPeerBridge.this.server.getAccounts().getCurrentAccount().getPeerTree();

          node2 = new PeerNodeClient(tree, name, user, 22);

          // The id is taken off the banned list before adding, so a banned peer can be added back.
          AddPeerBridge.this.server.getAccounts().getCurrentAccount().getBannedList().removePeerById(user);

          // The presence check searches the whole peer tree for any node with the same id.
          ClientTreeNode checknode = tree.findFirstNode(node2.getType());

          boolean isOnline = (checknode != null) && (checknode.isPresent());

          // A peer that is online needs a confirmation before being added
          if (isOnline)
          {
            ConfirmBridge bridge;
            if ((bridge = (ConfirmBridge)AddPeerBridge.this.controlPanel.findControlPaneBridge("ADD_CONFIRM")) != null)
            {
              String message = AddPeerBridge.this.server.skin.findStringTableEntry("controlpanel.addpeer.is_currently_online");

              message = Toolbox.replaceAll(message, "%1", node2.getName());
              message = Toolbox.replaceAll(message, "%2", Integer.toString(node2.getType()));

              AddPeerBridge.this.controlPanel.getStatusControl().setStatus(message);

              bridge.setUsers(AddPeerBridge.this.bridge, node1, node2);
              AddPeerBridge.this.controlPanel.activateRequest("ADD_CONFIRM");
            }
          }
          else {
            AddPeerBridge.this.reportAddResult(node1, node2);
          }

          // Cleared only after a lookup succeeds; the early returns for a duplicate or a failed
          // lookup leave the entered id in place.
          AddPeerBridge.this.accountField.setText("");
        }
        catch (NumberFormatException e) {
          AddPeerBridge.this.controlPanel.getStatusControl().setTimedStatus(2, AddPeerBridge.this.server.skin.findStringTableEntry("controlpanel.addpeer.Invalid_format_for_an"));

          return;
        }
      }
      finally {
        // Runs on every exit, including exceptions, so the button is never left disabled. Given
        // back on the event thread: there the clicked button's own state change, falling between
        // the button's and its model's enabling, disabled both again.
        Toolbox.invokeLater(new Runnable() {
          public void run() {
            AddPeerBridge.this.addButton.setEnabled(true);
            AddPeerBridge.this.busy = false;
          }
        });
      }
    }
  }
}
