/*
 * Shows the current account's contacts as a Swing tree and turns selection, toolbar and popup-menu
 * actions into changes to the account's peer tree. Two models, flat and grouped, are built in the
 * constructor and swapped by switchModel; the selection is read back through the getSelected
 * helpers, which sort the chosen row into peer, subscriber, ban or zone. performAction and the
 * popup menus map action keys and ACTION_ codes onto runNodeAction, runZoneAction or
 * runExternalAction, and each of these starts a new worker object per request. The editing methods
 * below (removeNode, addFriend, moveOrCopyNode, renameNode, banClient) edit the peer tree and post
 * FriendEvent or BanEvent notices. Nothing is painted or dispatched until accept has set the ready
 * flag, and confirmRemoval blocks the calling thread until its dialog closes.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.dialog.AlertDialog;
import qnext.client.events.BanEvent;
import qnext.client.events.FriendEvent;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.internal.QNextServerLayer;
import qnext.client.properties.PropertyRegister;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.controlpane.AddPeerBridge;
import qnext.client.zone.ZoneContext;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;
import qnext.client.user.Zone;

/**
 * Besides the tree itself, serves as the property-register listener (propertyActionPerformed,
 * isPropertyEnabled), as the lock callback handed to GenericTreeModel.establishLock, and as a drag
 * target that scrolls itself near its visible edges.
 */
public class ContactTree extends InstanceTree implements PropertyRegister.PropertyListener, GenericTreeModel.LockCallback, Autoscroll {

  /**
   * Action codes passed as eventKey to the worker objects and as event IDs of popup menu items;
   * they fall into the ranges 0 to 20, 30 to 34 and 40 to 46, so the codes must stay distinct
   * across all three groups.
   */
  public final static int ACTION_NEW = 0;
  public final static int ACTION_REMOVE = 1;
  public final static int ACTION_RENAME = 2;
  public final static int ACTION_PROPERTIES = 3;
  public final static int ACTION_RECONNECT = 4;
  public final static int ACTION_BAN = 5;
  public final static int ACTION_UNBAN = 6;
  public final static int ACTION_MOVE_TO_FRIENDS = 7;
  public final static int ACTION_BAN_PROPERTIES = 8;
  public final static int ACTION_BAN_RENAME = 9;
  public final static int ACTION_RECEIVE = 10;
  public final static int ACTION_OPEN_ZONE = 11;

  // friend and group actions...
  public final static int ACTION_FLAT_VIEW = 12;
  public final static int ACTION_GROUP_VIEW = 13;
  public final static int ACTION_ADD_GROUP = 14;
  public final static int ACTION_MOVE_TO_GROUP = 15;
  public final static int ACTION_COPY_TO_GROUP = 16;
  public final static int ACTION_MOVE_TO_MENU = 17;
  public final static int ACTION_SET_STATUS = 18;
  public final static int ACTION_RESERVED = 19;
  public final static int ACTION_CLEAR_AVATAR = 20;

  // zone actions...
  public final static int ACTION_RENAME_ZONE = 30;
  public final static int ACTION_EDIT_ZONE = 31;
  public final static int ACTION_REMOVE_ZONE = 32;
  public final static int ACTION_ZONE_ADVERTISEMENT = 33;
  public final static int ACTION_MANAGE_SHARES = 34;

  // external actions...
  public final static int ACTION_EXTERNAL_MESSAGE = 40;
  public final static int ACTION_EXTERNAL_ADD = 41;
  public final static int ACTION_EXTERNAL_REMOVE = 42;
  public final static int ACTION_EXTERNAL_RENAME = 43;
  public final static int ACTION_EXTERNAL_PROPERTIES = 44;
  public final static int ACTION_EXTERNAL_RECEIVE = 45;
  public final static int ACTION_EXTERNAL_MOVE = 46;


  /**
   * Client-property keys set on menu items: NODE_PROPERTY_KEY holds the object the item acts on,
   * GROUP_PROPERTY_KEY the target group of a move or copy entry built by addGroupItems.
   */
  protected final static String NODE_PROPERTY_KEY = "node";
  protected final static String GROUP_PROPERTY_KEY = "group";

  // indices into the toolbar button queries
  private final static int TOOL_NEW = 0;
  private final static int TOOL_REMOVE = 1;
  private final static int TOOL_BAN = 2;
  private final static int TOOL_RENAME = 3;
  private final static int TOOL_RECONNECT = 4;
  private final static int TOOL_PROPERTIES = 5;
  private final static int TOOL_ACTIVATE_PROXY = 6;
  private final static int TOOL_USE_PROXY = 7;
  private final static int TOOL_UNBAN = 8;
  private final static int TOOL_MOVE_TO_FRIENDS = 9;
  private final static int TOOL_DISCONNECT = 10;
  private final static int TOOL_COUNT = 11;

  /**
   * Starts empty, so the accept call the constructor makes before the models exist loops zero
   * times and only sets ready.
   */
  private ContactTreeModel[] nodeModels = new ContactTreeModel[0];
  /**
   * Stays null until setTreeModel runs; lockTreeModel, resortNodes and moveExternalPeer
   * dereference it and so need that call first.
   */
  private GenericTreeModel treeModel = null;

  private QNextServer context = null;
  private ContactTreeMouseHandler mouseHandler = new ContactTreeMouseHandler(this);
  private ContactsCellRenderer cellRenderer;
  private ContactCellEditor cellEditor;
  private ContactKeyListener keyHandler = new ContactKeyListener(this);

  /**
   * Set by accept; while false, paintComponent draws nothing and every run*Action method returns
   * without starting work.
   */
  private boolean ready = false;
  /**
   * processPendingEvents returns at once while this is false.
   */
  private boolean eventsPending = true;

  /**
   * Slots stay null when the tree has no frame or the skin lacks a component; setToolEnabled skips
   * null slots, so a missing button is ignored.
   */
  private InstanceQuery[] toolbarQueries = new InstanceQuery[11];
  private SkinFrame frame;

  /**
   * Static, so it applies to every tree built afterwards; the constructor reads it once, and
   * "flat" in any letter case selects FlatModel while any other value selects GroupModel.
   */
  public static String defaultView = "group";

  /**
   * Width of the band inside each visible edge where a drag triggers scrolling: 12 pixels at top
   * and bottom, 8 at left and right.
   */
  private final static Insets autoscrollMargins = new Insets(12, 8, 12, 8);
  protected StateIconSet nodeSelectionTracker = new StateIconSet();

  /**
   * Class objects cached by the lazy "null ? load : cached" expressions, so each class name is
   * resolved at most once per successful load.
   */
  static Class scrollPaneClass, peerNodeClientClass;

  /**
   * The renderer and editor are created before the frame-dependent setup because that setup
   * installs them; the two models are created last, after the accept call, updateToolStates and
   * listener registration have already run.
   */
  public ContactTree(QNextServer context, SkinFrame frame, ComponentTree skinTree, FrameTree permTree, Insets cellMargins) {
    super(frame, skinTree, permTree, cellMargins);

    // Takes the skin's "Contact.Selection" color, falling back to the tree's current selection
    // background when the skin does not define it.
    setSelectionBackground(context.skin.resolveColor("Contact.Selection", getSelectionBackground()));

    this.frame = frame;
    this.context = context;
    cellRenderer = new ContactsCellRenderer(this);
    cellEditor = new ContactCellEditor(this, cellRenderer);

    // Runs while nodeModels is still the empty array, so no model receives the class and the only
    // effect is that ready becomes true.
    accept((peerNodeClientClass == null) ? (peerNodeClientClass = loadClass("qnext.client.user.PeerNodeClient")) : peerNodeClientClass);

    // Without a frame there is no toolbar to look up, and the cursor, renderer, editor, mouse
    // handlers and editability are all left at the tree's defaults.
    if (frame != null) {
      toolbarQueries[TOOL_NEW] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.new");
      toolbarQueries[TOOL_REMOVE] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.remove");
      toolbarQueries[TOOL_BAN] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.ban");
      toolbarQueries[TOOL_RENAME] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.rename");
      toolbarQueries[TOOL_RECONNECT] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.reconnect");
      toolbarQueries[TOOL_PROPERTIES] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.properties");
      toolbarQueries[TOOL_ACTIVATE_PROXY] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.actproxy");
      toolbarQueries[TOOL_USE_PROXY] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.useproxy");
      toolbarQueries[TOOL_UNBAN] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.unban");
      toolbarQueries[TOOL_MOVE_TO_FRIENDS] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.movetofriends");
      toolbarQueries[TOOL_DISCONNECT] = frame.getSkinContentPane().findComponent("MAIN.friend.tool.disconnect");

      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      setRootVisible(false);
      setShowsRootHandles(true);
      setCellRenderer(cellRenderer);
      setCellEditor(cellEditor);
      setInvokesStopCellEditing(true);
      addMouseMotionListener(mouseHandler);
      addMouseListener(mouseHandler);
      addTreeSelectionListener(mouseHandler);
      setEditable(true);

      // Snapshot of every mouse listener present now, including mouseHandler just added, taken so
      // they can be re-added after the click listener.
      MouseListener[] mouseListeners = getMouseListeners();

      // put the click listener ahead of the existing mouse listeners
      for (int i = 0; i < mouseListeners.length; i++) {
        removeMouseListener(mouseListeners[i]);
      }

      // Re-adding the snapshotted listeners after this one leaves TreeClickListener first in the
      // list that getMouseListeners reports.
      addMouseListener(new TreeClickListener(this));

      for (int i = 0; i < mouseListeners.length; i++) {
        addMouseListener(mouseListeners[i]);
      }
    }

    // Nothing is selected yet, so this leaves every selection-dependent tool disabled apart from
    // the new and properties logic below.
    updateToolStates();
    PropertyRegister.add(this, this);
    addKeyListener(new qnext.gui.KeyNavigator(this, keyHandler));

    // Index 0 is the flat model and index 1 the grouped one; switchModel finds a model by its
    // exact class, not by index.
    nodeModels = new ContactTreeModel[2];

    // Each model gets its own root so the two models never share tree nodes.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ContactGroup("Root", false));

    nodeModels[0] = new FlatModel(this, frame, root);

    root = new DefaultMutableTreeNode(new ContactGroup("Root", false));

    nodeModels[1] = new GroupModel(this, frame, root);

    if (defaultView.equalsIgnoreCase("flat")) {
      setModel(nodeModels[0]);
    } else {
      setModel(nodeModels[1]);
    }
  }

  /**
   * Fires a change for every node under the root so rows are measured again; setTreeModel calls it
   * when the parent is shown or resized.
   */
  private void refreshRootNode() {
    ContactTreeModel model = (ContactTreeModel) getModel();
    Object root = model.getRoot();

    model.fireNodeChangedDeep((DefaultMutableTreeNode) root);
  }

  protected SkinFrame getFrame() {
    return frame;
  }

  /**
   * Insets are measured from the tree's full bounds, so they reach into the visible area by the
   * margins. Example: visible y=100, height=200, tree height 1000 gives top 100+12=112 and bottom
   * 1000-100-200+12=712.
   */
  public Insets getAutoscrollInsets() {
    Rectangle r = getVisibleRect();
    Dimension size = getSize();
    Insets insets = new Insets(r.y + autoscrollMargins.top, r.x + autoscrollMargins.left, size.height - r.y - r.height + autoscrollMargins.bottom, size.width - r.x - r.width + autoscrollMargins.right);

    return insets;
  }

  /**
   * Each axis is checked separately, so a cursor in a corner band scrolls both bars by one unit in
   * the same call; a tree not placed in a JScrollPane does not scroll.
   */
  public void autoscroll(Point cursorLocn) {
    JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass((scrollPaneClass == null) ? (scrollPaneClass = loadClass("javax.swing.JScrollPane")) : scrollPaneClass, this);

    if (scroller == null) {
      return;
    }

    JScrollBar hBar = scroller.getHorizontalScrollBar();
    JScrollBar vBar = scroller.getVerticalScrollBar();
    Rectangle r = getVisibleRect();

    // getUnitIncrement(-1) is the step for scrolling toward the start, subtracted from the current
    // value; the later checks add the forward step.
    if (cursorLocn.x <= r.x + autoscrollMargins.left) {
      hBar.setValue(hBar.getValue() - hBar.getUnitIncrement(-1));
    }

    if (cursorLocn.y <= r.y + autoscrollMargins.top) {
      vBar.setValue(vBar.getValue() - vBar.getUnitIncrement(-1));
    }

    if (cursorLocn.x >= r.x + r.width - autoscrollMargins.right) {
      hBar.setValue(hBar.getValue() + hBar.getUnitIncrement(1));
    }

    if (cursorLocn.y >= r.y + r.height - autoscrollMargins.bottom) {
      vBar.setValue(vBar.getValue() + vBar.getUnitIncrement(1));
    }
  }

  /** The tooltip the contact list shows for the node. */
  public String getToolTip(ClientTreeNode node) {
    BaseNodeRenderer renderer = cellRenderer.rendererFor(node.getTreeNode());
    return renderer instanceof ContactRowRenderer ? ((ContactRowRenderer) renderer).buildToolTip(node) : node.getName();
  }

  /**
   * Returns the node's own name; unlike getToolTip, it does not consult the renderer.
   */
  public String getNodeLabel(ClientTreeNode node) {
    return node.getName();
  }

  protected QNextServer getClientContext() {
    return context;
  }

  /**
   * The class test uses equality, so a subclass of the current model still counts as a switch; the
   * change runs later through Toolbox.invokeLater, reloads the chosen model and saves its group
   * key in the current account's display options.
   */
  protected void switchModel(final Class type) {
    if (getModel().getClass() == type) {
      return;
    }

    Toolbox.invokeLater(new Runnable() {
      public void run() {
        for (int i = 0; i < nodeModels.length; ++i) {
          if (nodeModels[i].getClass() == type) {
            setModel(nodeModels[i]);
            nodeModels[i].reload();
            context.getAccounts().getCurrentAccount().displayOptions.setDisplayName(nodeModels[i].getGroupKey());
            break;
          }
        }
      }
    });
  }

  /**
   * Synchronized with the other model-touching methods; ready becomes true even when no model
   * exists to take the object.
   */
  public synchronized void accept(Object o) {
    for (int i = 0; i < nodeModels.length; ++i) {
      nodeModels[i].accept(o);
    }

    ready = true;
  }

  protected GenericTreeModel getTreeModel() {
    return treeModel;
  }

  /**
   * Needs treeModel set by setTreeModel first; this tree is passed as the lock callback.
   */
  public synchronized void lockTreeModel() {
    treeModel.establishLock(this, null);
  }

  /**
   * Installs a new drop target and transfer handler on every call, and turns off horizontal
   * scrolling on the enclosing JScrollPane, which must exist because the ancestor lookup result is
   * cast and used without a check.
   */
  public synchronized void setTreeModel(GenericTreeModel tMdl) {
    treeModel = tMdl;
    cellRenderer.clearActive();
    setDropTarget(new HoverState(context, this));
    setTransferHandler(new PeerTransferHandler(this));
    treeModel.establishLock(this, null);
    ((JScrollPane) SwingUtilities.getAncestorOfClass((scrollPaneClass == null) ? (scrollPaneClass = loadClass("javax.swing.JScrollPane")) : scrollPaneClass, this)).setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // A tree with no parent yet gets no show or resize listener, so its rows are not refreshed on
    // those events.
    if (getParent() != null) {
      getParent().addComponentListener(new ComponentAdapter() {
        public void componentShown(ComponentEvent event) {
          refreshRootNode();
        }

        public void componentResized(ComponentEvent event) {
          refreshRootNode();
        }
      });
    }
  }

  /**
   * Sends at most one event per call: the first unprocessed event, taken from online peers in list
   * order. If none is left, every flag is cleared and one further call sends the first event
   * again. Example: peer A with e1 and e2 both processed ends with both cleared, then e1 sent;
   * with no events at all, foundOne stays false and nothing recurses.
   */
  public void processPendingEvents() {
    boolean foundOne = false;

    if (!eventsPending) {
      return;
    }

    ArrayList peers = context.getAccounts().getCurrentAccount().getPeerTree().getOnlinePeers(true, true);

    for (int i = 0; i < peers.size(); ++i) {
      PeerNodeClient node = (PeerNodeClient) peers.get(i);
      int nCount = node.childList.size();

      for (int j = 0; j < nCount; ++j) {
        NodeEvent event = node.childList.get(j);

        if (event != null && !event.getEventProcessed()) {
          // The flag is set before the notification, so a nested call made during notifyNodeEvent
          // moves on to the next event instead of sending this one again.
          node.childList.setProcessed(event, true);
          context.notifyNodeEvent(node, event);
          return;
        }
      }
    }

    // no unprocessed event left: clear the flags so they are processed again
    for (int i = 0; i < peers.size(); ++i) {
      PeerNodeClient node = (PeerNodeClient) peers.get(i);
      int nCount = node.childList.size();

      for (int j = 0; j < nCount; ++j) {
        NodeEvent event = node.childList.get(j);

        if (event != null) {
          node.childList.setProcessed(event, false);
          foundOne = true;
        }
      }
    }

    if (foundOne) {
      processPendingEvents();//process missed events
    }

  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Skips all painting, background included, while ready is false.
   */
  public void paintComponent(Graphics g) {
    if (!ready) {
      return;
    }
    super.paintComponent(g);
  }

  private void setToolEnabled(int idx, boolean state) {
    if (toolbarQueries[idx] != null) {
      toolbarQueries[idx].getBaseComponent().setEnabled(state);
    }
  }

  /**
   * The result always starts with "SelectedFriend=". Examples: an online, enabled PeerNodeClient
   * gives "SelectedFriend=online"; a present but disabled one gives "visitor"; an absent
   * SubscriberNode gives "SelectedFriend=offline.external"; no node but a ban row gives "ban".
   */
  public String buildSelectionState() {
    String label = "SelectedFriend=";
    String config = "none";
    ClientTreeNode selectedNode = getSelectedNode(); // group, online , visitor , offline , external
    PeerDirectory.Peer selectedBan = getSelectedBan();

    if (selectedNode == null) {
      if (selectedBan == null) {
        config = "none";
      } else {
        config = "ban";
      }
    } else {
      // getSelectedNode only yields PeerNodeClient or SubscriberNode objects, so "group" depends
      // on those objects' isGroupNode answer.
      if (selectedNode.isGroupNode()) {
        config = "group";
      } else {
        if (selectedNode.isPresent()) {
          if (selectedNode.isEnabled()) {
            config = "online";
          } else {
            config = "visitor";
          }
        } else {
          config = "offline";
        }
      }

      if (selectedNode instanceof SubscriberNode) {
        config += ".external";
      }
    }

    config = label + config;
    return config;
  }

  /**
   * Remove, ban and both proxy tools compare the peer's type with the active uid, so they stay off
   * for the user's own entry; disconnect and move-to-friends are on exactly when the peer is not
   * enabled. The skin then gets the same string buildSelectionState builds, so skin-defined states
   * follow the selection.
   */
  public void updateToolStates() {
    PeerNodeClient selectedPeer = getSelectedPeer();
    PeerDirectory.Peer selectedBan = getSelectedBan();

    setToolEnabled(TOOL_NEW, true);

    if (selectedPeer == null) {
      setToolEnabled(TOOL_REMOVE, false);
      setToolEnabled(TOOL_BAN, false);
      // With no peer selected, rename and move-to-friends stay usable for a selected ban entry.
      setToolEnabled(TOOL_RENAME, selectedBan != null);
      setToolEnabled(TOOL_RECONNECT, false);
      setToolEnabled(TOOL_DISCONNECT, false);
      setToolEnabled(TOOL_ACTIVATE_PROXY, false);
      setToolEnabled(TOOL_USE_PROXY, false);
      setToolEnabled(TOOL_MOVE_TO_FRIENDS, selectedBan != null);
    } else {
      setToolEnabled(TOOL_REMOVE, (selectedPeer.getType() != context.getActiveUid()) && selectedPeer.isEnabled());
      setToolEnabled(TOOL_BAN, selectedPeer.getType() != context.getActiveUid());
      setToolEnabled(TOOL_RENAME, selectedPeer.isEnabled());
      setToolEnabled(TOOL_RECONNECT, selectedPeer.isEnabled());
      setToolEnabled(TOOL_DISCONNECT, !selectedPeer.isEnabled());
      setToolEnabled(TOOL_ACTIVATE_PROXY, (selectedPeer.getType() != context.getActiveUid()) && selectedPeer.isEnabled());
      setToolEnabled(TOOL_USE_PROXY, (selectedPeer.getType() != context.getActiveUid()) && selectedPeer.isEnabled());
      setToolEnabled(TOOL_MOVE_TO_FRIENDS, !selectedPeer.isEnabled());
    }

    setToolEnabled(TOOL_UNBAN, selectedBan != null);
    setToolEnabled(TOOL_PROPERTIES, (selectedPeer != null) || (selectedBan != null));

    if (context != null && context.skin != null) {
      context.skin.performStateAction(buildSelectionState());
    }
  }

  /**
   * The component argument is ignored; the request goes through the same "properties" key as the
   * toolbar, which prefers a selected zone.
   */
  public void propertyActionPerformed(Component c) {
    performAction("properties");
  }

  /**
   * Matches the targets performAction("properties") can act on: a peer, a ban entry or a zone.
   */
  public boolean isPropertyEnabled(Component c) {
    if (getSelectedPeer() != null) {
      return true;
    }

    if (getSelectedBan() != null) {
      return true;
    }

    if (getSelectedZone() != null) {
      return true;
    }

    return false;
  }

  public void performToolAction(String actionKey) { performAction(actionKey); }

  public String getSelectionState() { return buildSelectionState(); }

  /**
   * The selection is read once up front; unknown keys do nothing. Plain keys go to runNodeAction
   * with a null parent, keys ending in ".external" go to runExternalAction with the selected
   * subscriber, which is null unless the selection is a SubscriberNode. "event" runs
   * processPendingEvents on the calling thread.
   */
  public void performAction(String actionKey) {
    PeerNodeClient selectedPeer = getSelectedPeer();
    PeerDirectory.Peer selectedBan = getSelectedBan();
    ClientTreeNode selectedNode = getSelectedNode();
    SubscriberNode selectedSubscriber = null;
    UserEntry selectedZone = getSelectedZone();

    if (selectedNode instanceof SubscriberNode) {
      selectedSubscriber = (SubscriberNode) selectedNode;
    }

    if (actionKey.equals("new")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_NEW);
    } else if (actionKey.equals("receive")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_RECEIVE);
    } else if (actionKey.equals("remove")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_REMOVE);
    } else if (actionKey.equals("ban")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_BAN);
    } else if (actionKey.equals("rename")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_RENAME);
    } else if (actionKey.equals("reconnect")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_RECONNECT);
    } else if (actionKey.equals("disconnect")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_RECONNECT);
    } else if (actionKey.equals("unban")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_UNBAN);
    } else if (actionKey.equals("group")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_GROUP_VIEW);
    } else if (actionKey.equals("flat")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_FLAT_VIEW);
    } else if (actionKey.equals("addgroup")) {
      runNodeAction(null, selectedPeer, selectedBan, ACTION_ADD_GROUP);
    } else if (actionKey.equals("properties")) {
      if (selectedZone != null) {
        runZoneAction(selectedZone, ACTION_PROPERTIES);
      } else {
        runNodeAction(null, selectedPeer, selectedBan, ACTION_PROPERTIES);
      }
    } else if (actionKey.equals("event")) {
      processPendingEvents();
    } else if (actionKey.equals("movetofriends")) {
      // Without a ban selected, "movetofriends" uses ACTION_REMOVE, the same code buildPeerMenu
      // gives its move-to-friends item for offline peers in flat view.
      if (selectedBan != null) {
        runNodeAction(null, selectedPeer, selectedBan, ACTION_MOVE_TO_FRIENDS);
      } else {
        runNodeAction(null, selectedPeer, selectedBan, ACTION_REMOVE);
      }
    }

    // external events begin here...
    else if (actionKey.equals("new.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_ADD);
    } else if (actionKey.equals("remove.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_REMOVE);
    } else if (actionKey.equals("rename.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_RENAME);
    } else if (actionKey.equals("message.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_MESSAGE);
    } else if (actionKey.equals("properties.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_PROPERTIES);
    } else if (actionKey.equals("receive.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_RECEIVE);
    } else if (actionKey.equals("movetofriends.external")) {
      runExternalAction(null, selectedSubscriber, ACTION_EXTERNAL_MOVE);
    }
  }

  /**
   * A zone row's parent tree node must hold a PeerNodeClient, since its user object is cast
   * without a check; rows that are not zones, or that have no parent, are ignored.
   */
  protected void openZoneNode(DefaultMutableTreeNode treeNode) {
    if (treeNode == null) {
      return;
    }

    if (!(treeNode.getUserObject() instanceof UserEntry)) {
      return;
    }

    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeNode.getParent();

    if (parentNode == null) {
      return;
    }

    UserEntry entry = (UserEntry) treeNode.getUserObject();
    PeerNodeClient nodeLabel = (PeerNodeClient) parentNode.getUserObject();

    context.showClientProperties(nodeLabel, entry);
  }

  /**
   * Each accepted call starts a new ContactActionThread, so two quick clicks run two independent
   * actions.
   */
  protected void runNodeAction(ClientTreeNode parentNode, ClientTreeNode childNode, PeerDirectory.Peer bannedClient, int eventKey) {
    if (!isReady()) {
      return;
    }

    new ContactActionThread(this, parentNode, childNode, bannedClient, null, eventKey).start();
  }

  /**
   * The zone travels in the entry slot with the node and ban arguments left null.
   */
  protected void runZoneAction(UserEntry entry, int eventKey) {
    if (!isReady()) {
      return;
    }

    new ContactActionThread(this, null, null, null, entry, eventKey).start();
  }

  /**
   * Builds a ContactRequest for subscriber actions and starts it; nothing happens while the tree
   * is not ready.
   */
  protected void runExternalAction(ClientTreeNode ownerNode, SubscriberNode selectedSubscriber, int eventKey) {
    if (!isReady()) {
      return;
    }

    ContactRequest request = new ContactRequest(this, ownerNode, selectedSubscriber, eventKey);

    request.start();
  }

  // this ensures that the base class isn't called twice...
  private void startEditingPath(final TreePath p) {
    // Goes straight to JTree's implementation, since this class's own startEditingAtPath is empty.
    super.startEditingAtPath(p);
  }

  /**
   * Runs on the event thread and blocks the caller until editing has started and the editor text
   * is selected; the cast needs the ContactCellEditor the constructor installs when a frame is
   * given.
   */
  public void editPath(final TreePath p, boolean force) {
    Toolbox.invokeAndWait(new Runnable() {
      public void run() {
        startEditingPath(p);
        ((ContactCellEditor) getCellEditor()).selectEditorText();
        repaint();
      }
    });

  }

  // block JTree base class from accessing this method... its defined in editPath(...)
  public void startEditingAtPath(TreePath p) {
  }

  /**
   * Only when the account has sorting enabled: every present node of group nMid gets the current
   * time as last update and is resorted in treeModel, which must already be set.
   */
  public void resortNodes(int nMid) {

    if (context.getAccounts().getCurrentAccount().isSortEnabled()) {
      ArrayList entries = context.getAccounts().getCurrentAccount().getPeerTree().getNodesByGroup(nMid);

      for (int i = 0; i < entries.size(); ++i) {
        ClientTreeNode node = (ClientTreeNode) entries.get(i);

        if (node.isPresent()) {
          node.setLastUpdate(System.currentTimeMillis());
          getTreeModel().resortNode(node.getTreeNode());
        }
      }
    }
  }

  /**
   * Depth-first: children are checked before the node itself, and a node counts as an online
   * friend when it can have children, is present and is enabled. Example: a group holding one
   * absent peer and one present, enabled peer returns true through the second child.
   */
  private boolean containsOnlineFriend(ClientTreeNode parentNode) {
    for (int i = 0; i < parentNode.childCount(); ++i) {
      if (containsOnlineFriend(parentNode.getChild(i))) {
        return true;
      }
    }

    if (parentNode.canHaveChildren()) {
      if (parentNode.isPresent()) {
        if (parentNode.isEnabled()) {
          return true;
        }
      }
    }

    return false;
  }

  //##############################################################
  //##############################################################
  //
  //
  // all friend and group functions from this point forward...
  //
  //
  public static int confirmRemoval(QNextServer theContext, String msg) {
    String[] labels = {theContext.skin.findStringTableEntry("alert.continue"), theContext.skin.findStringTableEntry("alert.cancel")};

    String sfly = "\n" + theContext.skin.findStringTableEntry("alert.for.security.reasons");

    // A one-slot array lets the runnable hand the dialog back out of the anonymous class so its
    // status can be read after invokeAndWait returns.
    final AlertDialog[] alert = new AlertDialog[1];
    // Made and shown on the event thread while the action's thread waits for the answer.
    Toolbox.invokeAndWait(new Runnable() {
      public void run() {
        alert[0] = new AlertDialog(theContext, theContext.getMainFrame(), sfly, msg, labels, 1, theContext.skin.findIntegerTableEntry("PS.FRIEND_CONFIRM.width", 300), theContext.skin.findIntegerTableEntry("PS.FRIEND_CONFIRM.height", 134));
        alert[0].show();
        alert[0].dispose();
      }
    });
    return alert[0].status;
  }

  /**
   * A null node does nothing; otherwise the cached "AccountAvatar" resource is dropped and
   * flushed, the cached avatar for the node's type is cleared, the row is redrawn and public
   * browse data is updated.
   */
  public void refreshAvatar(ClientTreeNode theNode) {
    if (theNode != null) {
      context.getResourceStore().remove("AccountAvatar");
      context.getResourceStore().flush();

      PeerDescriptionCache.setAvatar(theNode.getType(), (ImageIcon) null);
      context.getAccounts().getCurrentAccount().getPeerTree().getTreeModel().nodeChanged(theNode.getTreeNode());
      context.getAccounts().getCurrentAccount().updatePublicBrowse(true);
    }
  }

  /**
   * When the subtree holds an online friend the user must confirm first, and cancel leaves
   * everything unchanged. Updates stay suspended while the node is taken out of every model,
   * nested groups are removed recursively without events, direct peers are removed and refreshed,
   * and finally the node itself is removed.
   */
  public void removeNode(ClientTreeNode childNode, boolean notify) {
    ClientTreeNode parentNode = childNode.getParent();
    boolean confirmed = containsOnlineFriend(childNode);

    if (confirmed) {
      String msg = Toolbox.replaceAll(context.skin.findStringTableEntry("node.removing"), "%1", childNode.getName());
      int status = confirmRemoval(context, msg);

      if (status == 0) {
        confirmed = true;
      } else {
        return;
      }
    }

    context.suspendUpdates();

    for (int i = 0; i < nodeModels.length; ++i) {
      nodeModels[i].removeItem(childNode);
    }

    // Children are copied before any removal so the loops below still see the full set.
    Object[] children = childNode.getChildren();

    for (int i = 0; i < children.length; ++i) {
      ClientTreeNode child = (ClientTreeNode) children[i];

      if (child.isGroupNode()) {
        removeNode(child, false);
      }
    }

    for (int i = 0; i < children.length; ++i) {
      ClientTreeNode child = (ClientTreeNode) children[i];

      if (child instanceof PeerNodeClient) {
        PeerNodeClient theClient = (PeerNodeClient) child;

        removeNodeInternal(theClient, notify, false, false);
        child.presence.update(true,true);
        context.startNodeRefresh(child);
      }
    }

    // The node itself goes last, with pingNode true and no second confirmation.
    removeNodeInternal(childNode, notify, false, true);
    context.resumeUpdates();
  }

  /**
   * With root true, every enabled node sharing childNode's type is removed first, each through its
   * own removal that asks for confirmation when it has an online friend; entries are cast to
   * PeerNodeClient. childNode itself is then removed with confirmation and a refresh.
   */
  public void removeNodeRecursive(ClientTreeNode childNode, boolean notify, boolean root) {
    // denote a subtree search for removal...
    if (root) {
      ArrayList entries = context.getAccounts().getCurrentAccount().getPeerTree().getNodesByGroup(childNode.getType());

      for (int i = 0; i < entries.size(); ++i) {
        ClientTreeNode node = (ClientTreeNode) entries.get(i);

        if (node.isEnabled()) {
          removeNodeRecursive((PeerNodeClient) node, false, false);
        }
      }
    }

    // perform the actual removal
    removeNodeInternal(childNode, notify, true, true);
  }

  /**
   * Null nodes and nodes carrying the 0x20 flag return at once. With doubleCheck, a subtree
   * holding an online friend needs confirmation. A node without a parent is not taken out of the
   * peer tree, but its removal notices and optional event still go out.
   */
  public void removeNodeInternal(ClientTreeNode childNode, boolean notify, boolean doubleCheck, boolean pingNode) {
    if (childNode == null) {
      return;
    }

    // local-only nodes are never removed
    if ((childNode.getFlags() & 0x20) != 0) {
      return;
    }

    ClientTreeNode parentNode = childNode.getParent();
    boolean confirmed = false;

    if (doubleCheck) {

      if (containsOnlineFriend(childNode)) {
        confirmed = true;
      }

      if (confirmed) {
        String msg = Toolbox.replaceAll(context.skin.findStringTableEntry("node.removing"), "%1", childNode.getName());
        int status = confirmRemoval(context, msg);

        if (status == 0) {
          confirmed = true;
        } else {
          return;
        }
      }
    }

    if (parentNode != null) {
      context.getAccounts().getCurrentAccount().getPeerTree().removeNode(parentNode, childNode);
    }

    // Only nodes that can have children get the optional refresh and the notifyNodeRemoved call,
    // keyed by the node's type.
    if (childNode.canHaveChildren()) {
      if (pingNode) {
        context.startNodeRefresh(childNode);
      }

      context.notifyNodeRemoved(childNode.getType());
    }

    if (notify) {
      if (childNode.isGroupNode()) {
        context.eventDispatcher.postEvent(new FriendEvent(childNode, FriendEvent.GROUP_REMOVED));
      } else {
        context.eventDispatcher.postEvent(new FriendEvent(childNode, FriendEvent.FRIEND_REMOVED));
      }
    }
  }

  /**
   * A null parent defaults to the group named by the "contacts.general" string entry, or the root
   * when no such group exists. A peer already present under that parent returns false with no
   * change and no event. The new node is always added otherwise; the return value only reports
   * whether the server gave it an address.
   */
  public boolean addFriend(ClientTreeNode parentNode, String nodeName, int nodeKey, boolean refresh) {
    boolean addresses = false;
    Account account = context.getAccounts().getCurrentAccount();

    if (parentNode == null) {
      parentNode = account.getPeerTree().getRootNode().findGroupByName(context.skin.findStringTableEntry("contacts.general"));

      if (parentNode == null) {
        parentNode = account.getPeerTree().getRootNode();
      }
    }

    if (parentNode.findPeerNode(nodeKey) != null) {
      return false;
    }

    PeerNodeClient newNode = new PeerNodeClient(account.getPeerTree(), nodeName, nodeKey, 22);

    ArrayList arr = new ArrayList();

    arr.add(new Integer(newNode.getType()));

    // Asks the server about this one uid; on status 1 the first option supplies the address as its
    // label and the sequence as its value.
    QNextServerLayer.ServerResponse response = context.serverLayer.userRedirect(arr);

    if (response.getStatus() == 1) {
      newNode.setAddress(((QNextServerLayer.ZoneOptionGroup) response.getData()).options[0].optionLabel);
      newNode.setSequence(((QNextServerLayer.ZoneOptionGroup) response.getData()).options[0].optionValue);
      addresses = true;
    }

    account.getPeerTree().addChild(parentNode, newNode);
    context.notifyNodeAdded(nodeKey);

    if (refresh) {
      // This lookup searches the whole tree by key, so it can find an existing copy in another
      // group rather than newNode; the refresh below always targets newNode.
      ClientTreeNode node = context.getAccounts().getCurrentAccount().getPeerTree().findPeerNode(nodeKey);

      if (node != null) {
        node.presence.update(true,true);
      }

      context.startNodeRefresh(newNode);
    }

    // Post Friend Added event...
    context.eventDispatcher.postEvent(new FriendEvent(newNode, FriendEvent.FRIEND_ADDED));
    return addresses;
  }

  /**
   * Takes the "friend.new.group" name and appends "(2)", "(3)" and so on until no -103 group has
   * that name. Example: with the base name and "(2)" taken, the result is the base name followed
   * by "(3)".
   */
  private String newGroupName() {
    Account account = context.getAccounts().getCurrentAccount();
    String friendGroupName = context.skin.findStringTableEntry("friend.new.group");

    if (account.getPeerTree().findChild(-103, friendGroupName) == null) // new group doesnot exist...
    {
      return friendGroupName;
    }

    int i = 2;

    while (true) {
      String newGroupName = friendGroupName + "(" + i + ")";

      if (account.getPeerTree().findChild(-103, newGroupName) == null) // new group doesnot exist...
      {
        return newGroupName;
      }

      i += 1;
    }
  }

  /**
   * New groups always go directly under the root, so addGroupItems, which lists only root-level
   * groups, includes them.
   */
  public void addGroup() {
    Account account = context.getAccounts().getCurrentAccount();
    ClientTreeNode parentNode = account.getPeerTree().getRootNode();

    // create a new group node with some default name
    String friendGroupName = newGroupName();

    ClientTreeNode gNode = new ClientTreeNode(account.getPeerTree(), friendGroupName, -103, 6);

    account.getPeerTree().addChild(parentNode, gNode);
    context.eventDispatcher.postEvent(new FriendEvent(gNode, FriendEvent.GROUP_ADDED));
  }

  /**
   * Adds nothing itself; it only opens the add-peer panel preset to the group.
   */
  public void addFriend(ClientTreeNode groupNode) { showAddPeerDialog(groupNode); }

  /**
   * The "ADD_PEER" bridge is cast and used without a null check, so the control panel must provide
   * it; a null group preselects the "contacts.general" group name.
   */
  public void showAddPeerDialog(ClientTreeNode groupNode) {
    AddPeerBridge addPeer = (AddPeerBridge) context.skinControlPanel.findControlPaneBridge("ADD_PEER");

    if (groupNode != null) {
      addPeer.setSelectedGroup(groupNode.getName());
    } else {
      addPeer.setSelectedGroup(context.skin.findStringTableEntry("contacts.general"));
    }

    context.skinControlPanel.activateRequest("ADD_PEER");
    context.skinControlPanel.setVisible(true);
  }

  /**
   * Bans the client (ACTION_BAN): its uid is put in the account's ban list, its open connections
   * are closed and its nodes leave the contact list; one FriendEvent and one BanEvent follow.
   */
  public void banClient(PeerNodeClient client) {
    if (client == null) {
      return;
    }

    // The last-update time is reset before the ban lookup, so it is zeroed even when the method
    // then returns early.
    client.setLastUpdate(0L);

    PeerDirectory.Peer bannedClient = context.getAccounts().getCurrentAccount().getBannedList().findBan(client.getName(), client.getType());

    // Without a matching ban entry the method stops here: the peer stays in the tree and no event
    // is posted.
    if (bannedClient == null) {
      return;
    }

    client.presence.update(true, true);
    // With root true this removes every enabled copy of the peer across groups, each asking for
    // confirmation when it has an online friend.
    removeNodeRecursive(client, false, true);
    context.eventDispatcher.postEvent(new FriendEvent(client, FriendEvent.FRIEND_MOVED_TO_BAN));
    context.eventDispatcher.postEvent(new BanEvent(bannedClient, BanEvent.BAN_ADDED));
  }

  /**
   * Reads only the first selected path; returns null unless that row's user object is a UserEntry.
   */
  protected UserEntry getSelectedZone() {
    Object node = null;
    UserEntry entry = null;
    TreePath path = getSelectionPath();

    if (path != null) {
      node = path.getLastPathComponent();
    }

    if (node instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;

      if (treeNode.getUserObject() instanceof UserEntry) {
        entry = (UserEntry) treeNode.getUserObject();
      }
    }

    return entry;
  }

  /**
   * Group nodes that are plain ClientTreeNode objects, and ban rows, give null here.
   */
  public ClientTreeNode getSelectedNode() {
    Object node = null;
    ClientTreeNode nodeLabel = null;
    TreePath path = getSelectionPath();

    if (path != null) {
      node = path.getLastPathComponent();
    }

    if (node instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode userNode = (DefaultMutableTreeNode) node;

      if (userNode.getUserObject() instanceof PeerNodeClient) {
        // Filter out any BannedFriends as selected friends...
        nodeLabel = (ClientTreeNode) userNode.getUserObject();
      } else if (userNode.getUserObject() instanceof SubscriberNode) {
        // Filter out any BannedFriends as selected friends...
        nodeLabel = (ClientTreeNode) userNode.getUserObject();
      }
    }

    return nodeLabel;
  }

  /**
   * Group-free lookup: only a PeerNodeClient row yields a result, so the cast cannot fail.
   */
  public PeerNodeClient getSelectedPeer() {
    return (PeerNodeClient) getSelectedNodeFiltered(true);
  }

  /**
   * With SANS_GROUPNODE true only PeerNodeClient rows count; with false any ClientTreeNode row,
   * groups and subscribers included, is returned.
   */
  public ClientTreeNode getSelectedNodeFiltered(boolean SANS_GROUPNODE) {
    Object node = null;
    ClientTreeNode nodeLabel = null;
    TreePath path = getSelectionPath();

    if (path != null) {
      node = path.getLastPathComponent();
    }

    if (node instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;

      if (treeNode.getUserObject() instanceof ClientTreeNode) {
        //  to filter out frinedgroup node if required
        if (treeNode.getUserObject() instanceof PeerNodeClient || !SANS_GROUPNODE) {
          nodeLabel = (ClientTreeNode) treeNode.getUserObject();
        }
      }
    }

    return nodeLabel;
  }

  /**
   * Non-null only when the first selected row holds a PeerDirectory.Peer ban entry.
   */
  public PeerDirectory.Peer getSelectedBan() {
    Object node = null;
    PeerDirectory.Peer bannedClient = null;
    TreePath path = getSelectionPath();

    if (path != null) {
      node = path.getLastPathComponent();
    }

    if (node instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;

      if (treeNode.getUserObject() instanceof PeerDirectory.Peer) {
        bannedClient = (PeerDirectory.Peer) treeNode.getUserObject();
      }
    }

    return bannedClient;
  }

  //
  //
  // External stuff begins here...
  //
  protected void moveExternalPeer(SubscriberNode selectedNode, ClientTreeNode groupNode) {
    // The subscriber's local group becomes the target group's name; an enabled node is resorted in
    // treeModel, while a disabled one is moved to friends through its client.
    selectedNode.getSubscriber().setLocalGroup(groupNode.getName());

    if (selectedNode.isEnabled()) {
      getTreeModel().resortNode(selectedNode.getTreeNode());
    } else {
      selectedNode.getSubscriber().getClient().moveToFriends(selectedNode.getType());
    }
  }

  //
  // this function performs only copy / move operation of node to a group
  // assuming group node selected is correct by the caller...
  //
  protected void moveOrCopyNode(ClientTreeNode selectedNode, ClientTreeNode groupNode, boolean copy, boolean confirm) {
    // A null group falls back the same way as in addFriend: the "contacts.general" group, then the
    // root.
    if (groupNode == null) {
      groupNode = context.getAccounts().getCurrentAccount().getPeerTree().getRootNode().findGroupByName(context.skin.findStringTableEntry("contacts.general"));

      if (groupNode == null) {
        groupNode = context.getAccounts().getCurrentAccount().getPeerTree().getRootNode();
      }
    }

    // verify the selected group's online memberships and prompt a confirmation....
    boolean confirmed = confirm ? containsOnlineFriend(selectedNode) : false;

    if (confirmed) {
      String msg;

      if (copy) {
        msg = Toolbox.replaceAll(context.skin.findStringTableEntry("node.copy"), "%1", selectedNode.getName());
      } else {
        msg = Toolbox.replaceAll(context.skin.findStringTableEntry("node.move"), "%1", selectedNode.getName());
      }

      int status = confirmRemoval(context, msg);

      if (status == 0) {
        confirmed = true;
      } else {
        return;
      }
    }

    boolean added = false;

    // local-only nodes are always moved
    if ((selectedNode.getFlags() & 0x20) > 0) {
      copy = false;
    }

    context.suspendUpdates();

    // A peer of the same type already in the target is not added again. Example: copying into a
    // group that already has it leaves added false and copy true, so nothing changes.
    if (groupNode.findPeerNode(selectedNode.getType()) == null) {
      added = addFriend(groupNode, selectedNode.getName(), selectedNode.getType(), false);
    }

    // The original is removed only on a move and only when it is not already in the target, so
    // moving a node into its own group keeps it.
    if (!copy && selectedNode.getParent() != groupNode) {
      // it is a move operation so remove it from the original location...
      removeNodeInternal(selectedNode, true, false, false);
    }

    // Presence is refreshed when a new copy was made or on a move.
    if (added || !copy) {
      selectedNode.presence.update(true, true);
      context.startNodeRefresh(selectedNode);
    }

    context.resumeUpdates();
  }

  private InstanceMenu newMenu(String ID) {
    return context.skin.skinMenu.constructMenu(ID, "???");
  }

  protected InstanceMenuItem newMenuItem(JComponent menu, ActionListener parent, String ID, int eventID) {
    return context.skin.skinMenu.constructMenuItem(ID, "???", parent, menu, eventID);
  }

  /**
   * The node is cast to ClientTreeNode for the flag test; Add carries the node, Add Group does
   * not, and the remove and rename group items appear only when the 0x20 flag is clear.
   */
  protected SkinPopupMenu buildFriendMenu(ActionListener parent, Object node) {
    SkinPopupMenu menu = new SkinPopupMenu();
    InstanceMenuItem item;
    context.skin.skinMenu.initializePopup(menu);

    item = newMenuItem(menu, parent, "Menu.Friend.Add", ACTION_NEW);
    item.putClientProperty(NODE_PROPERTY_KEY, node);

    if (((ContactTreeModel) getModel()).isGrouped()) {
      item = newMenuItem(menu, parent, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    context.skin.skinMenu.addSeparator(menu);
    menu.add(buildViewMenu(parent));

    if ((((ClientTreeNode) node).getFlags() & 0x20) == 0) {
      context.skin.skinMenu.addSeparator(menu);

      item = newMenuItem(menu, parent, "Menu.Friend.Remove.Group", ACTION_REMOVE);
      item.putClientProperty(NODE_PROPERTY_KEY, node);
      item = newMenuItem(menu, parent, "Menu.Friend.Rename.Group", ACTION_RENAME);
      item.putClientProperty(NODE_PROPERTY_KEY, node);
    }
    return menu;
  }

  /**
   * Each view item's check state marks whichever model class is installed now.
   */
  private InstanceMenu buildViewMenu(ActionListener parent) {
    InstanceMenu subMenu = newMenu("Menu.Friend.View");

    newMenuItem(subMenu, parent, "Menu.Friend.Flat", ACTION_FLAT_VIEW).setState(getModel() instanceof FlatModel);
    newMenuItem(subMenu, parent, "Menu.Friend.Group", ACTION_GROUP_VIEW).setState(getModel() instanceof GroupModel);
    return subMenu;
  }

  /**
   * Same layout as the group menu without any node property or remove and rename items.
   */
  protected SkinPopupMenu buildNoSelectionMenu(ActionListener parent) {
    SkinPopupMenu menu = new SkinPopupMenu();
    InstanceMenuItem item;
    context.skin.skinMenu.initializePopup(menu);

    item = newMenuItem(menu, parent, "Menu.Friend.Add", ACTION_NEW);

    if (((ContactTreeModel) getModel()).isGrouped()) {
      item = newMenuItem(menu, parent, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    context.skin.skinMenu.addSeparator(menu);
    menu.add(buildViewMenu(parent));
    return menu;
  }

  /**
   * Uses every -103 node, sorted by natural order, so those nodes must be Comparable; only groups
   * whose parent is the root get an item, labeled with the group name and carrying both the group
   * and the acted-on node.
   */
  private void addGroupItems(InstanceMenu subMenu, ActionListener parent, int menuID, Object node) {
    // build a temporarliy sorted list
    ClientTreeNode skyNode = context.getAccounts().getCurrentAccount().getPeerTree().getRootNode();
    ArrayList entries = context.getAccounts().getCurrentAccount().getPeerTree().getNodesByGroup(-103);
    Object[] arr = entries.toArray();

    Arrays.sort(arr);

    for (int i = 0; i < arr.length; i++) {
      ClientTreeNode n = (ClientTreeNode) arr[i];

      if (n.getParent() == skyNode) {
        InstanceMenuItem item = newMenuItem(subMenu, parent, "Menu.Friend.Group.Item", menuID);

        item.putClientProperty(GROUP_PROPERTY_KEY, n);
        item.putClientProperty(NODE_PROPERTY_KEY, node);
        item.setText(n.getName());
      }
    }
  }

  /**
   * In grouped view the ban row gets a Move To submenu using ACTION_MOVE_TO_MENU; in flat view, a
   * single move-to-friends item instead.
   */
  protected SkinPopupMenu buildBanMenu(ActionListener parent, Object node) {
    PeerDirectory.Peer badNode = (PeerDirectory.Peer) node;
    SkinPopupMenu menu = new SkinPopupMenu();
    InstanceMenu subMenu;
    InstanceMenuItem item;

    context.skin.skinMenu.initializePopup(menu);

    item = newMenuItem(menu, parent, "Menu.Ban.Rename", ACTION_BAN_RENAME);
    item.putClientProperty(NODE_PROPERTY_KEY, badNode);

    context.skin.skinMenu.addSeparator(menu);

    item = newMenuItem(menu, parent, "Menu.Ban.Unban", ACTION_UNBAN);
    item.putClientProperty(NODE_PROPERTY_KEY, badNode);

    if (((ContactTreeModel) getModel()).isGrouped()) {
      subMenu = newMenu("Menu.Friend.MoveTo");
      addGroupItems(subMenu, parent, ACTION_MOVE_TO_MENU, badNode);
      menu.add(subMenu);
    } else {
      item = newMenuItem(menu, parent, "Menu.Ban.MoveToFriends", ACTION_MOVE_TO_FRIENDS);
      item.putClientProperty(NODE_PROPERTY_KEY, badNode);
    }

    context.skin.skinMenu.addSeparator(menu);
    item = newMenuItem(menu, parent, "Menu.Ban.Properties", ACTION_BAN_PROPERTIES);
    item.putClientProperty(NODE_PROPERTY_KEY, badNode);
    return menu;
  }

  /**
   * Returns null when the listener cannot take actions. For enabled peers fStandard is set false
   * in both rename branches, so it is false exactly when the peer is enabled and then adds the
   * separators. Reconnect and Disconnect both send ACTION_RECONNECT; Ban appears for anyone but
   * the active uid; Properties is always last.
   */
  protected SkinPopupMenu buildPeerMenu(Object listener, Object p, boolean offline) {
    if (!(listener instanceof ActionListener)) {
      return null;
    }

    ActionListener parent = (ActionListener) listener;
    InstanceMenu subMenu;
    subMenu = newMenu("Menu.Friend.Proxy");

    PeerNodeClient peerNode = (PeerNodeClient) p;
    SkinPopupMenu menu = new SkinPopupMenu();
    InstanceMenuItem item;
    context.skin.skinMenu.initializePopup(menu);

    // offline adds Add, plus Receive when the peer holds events.
    if (offline) {
      item = newMenuItem(menu, parent, "Menu.Friend.Add", ACTION_NEW);

      if (peerNode.childList.size() > 0) {
        item = newMenuItem(menu, parent, "Menu.Friend.Receive", ACTION_RECEIVE);
        item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
      }
    }

    if (((ContactTreeModel) getModel()).isGrouped()) {
      item = newMenuItem(menu, parent, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    context.skin.skinMenu.addSeparator(menu);
    subMenu = newMenu("Menu.Friend.Communication");

    // Each registered PeerNodeMenu adds its own items to the communication submenu for this peer's
    // type.
    ServiceManager external = context.getExternalNodeMenus();

    for (int i = 0; i < external.size(); ++i) {
      ((PeerNodeMenu) external.get(i)).createNodeMenu(subMenu, peerNode.getType());
    }

    menu.add(subMenu);
    menu.add(buildViewMenu(parent));
    context.skin.skinMenu.addSeparator(menu);

    boolean fStandard = true;

    if (peerNode.isEnabled()) {
      // local-only nodes can't be removed
      if ((peerNode.getFlags() & 0x20) == 0) {
        item = newMenuItem(menu, parent, "Menu.Friend.Remove", ACTION_REMOVE);
        item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
      }

      // Own entry: instead of Rename it offers Set Status, plus Clear Avatar when a cached
      // description holds an avatar.
      if (peerNode.getType() != context.getActiveUid()) {
        // this is not you...
        item = newMenuItem(menu, parent, "Menu.Friend.Rename", ACTION_RENAME);
        item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
        fStandard = false;
      } else {
        item = newMenuItem(menu, parent, "Menu.Friend.Set.Status", ACTION_SET_STATUS);
        item.putClientProperty(NODE_PROPERTY_KEY, peerNode);

        PeerDescription desc = PeerDescriptionCache.getDescription(peerNode.getType());

        if ((desc != null) && (desc.avatar != null)) {
          item = newMenuItem(menu, parent, "Menu.Friend.Clear.Avatar", ACTION_CLEAR_AVATAR);
          item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
        }

        fStandard = false;
      }

      if (((ContactTreeModel) getModel()).isGrouped()) {
        if (!fStandard) {
          context.skin.skinMenu.addSeparator(menu);
        }

        InstanceMenu moveMenu = newMenu("Menu.Friend.MoveTo");
        InstanceMenu copyMenu = newMenu("Menu.Friend.CopyTo");

        addGroupItems(moveMenu, parent, ACTION_MOVE_TO_GROUP, peerNode);
        addGroupItems(copyMenu, parent, ACTION_COPY_TO_GROUP, peerNode);

        // local-only nodes can only be copied
        if ((peerNode.getFlags() & 0x20) == 0) {
          menu.add(moveMenu);
        }

        menu.add(copyMenu);
      }
    } else if (((ContactTreeModel) getModel()).isGrouped()) {
      subMenu = newMenu("Menu.Friend.MoveTo");
      addGroupItems(subMenu, parent, ACTION_MOVE_TO_GROUP, peerNode);
      menu.add(subMenu);
    } else {
      // special case for offline peers in flat mode...
      item = newMenuItem(menu, parent, "Menu.Friend.MoveToFriends", ACTION_REMOVE);
      item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
    }

    if (!fStandard) {
      context.skin.skinMenu.addSeparator(menu);
    }

    boolean addBanMenu = false; // for Ban Menu

    if (peerNode.isPresent()) {
      addBanMenu = true;

      if (peerNode.isEnabled()) {
        item = newMenuItem(menu, parent, "Menu.Friend.Reconnect", ACTION_RECONNECT);
        item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
      } else {
        item = newMenuItem(menu, parent, "Menu.Friend.Disconnect", ACTION_RECONNECT);
        item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
      }
    }

    if (peerNode.getType() != context.getActiveUid()) {
      addBanMenu = true;
      item = newMenuItem(menu, parent, "Menu.Friend.Ban", ACTION_BAN);
      item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
    }

    if (addBanMenu) {
      context.skin.skinMenu.addSeparator(menu);
    }

    item = newMenuItem(menu, parent, "Menu.Friend.Properties", ACTION_PROPERTIES);
    item.putClientProperty(NODE_PROPERTY_KEY, peerNode);
    return menu;
  }

  /**
   * Edit, remove, rename, advertisement and share items appear only when the zone's client has the
   * active uid; Open and Properties are always present.
   */
  protected SkinPopupMenu buildZoneMenu(ActionListener listener, UserEntry zoneNode) {
    SkinPopupMenu menu = new SkinPopupMenu();
    InstanceMenuItem item;

    context.skin.skinMenu.initializePopup(menu);

    item = newMenuItem(menu, listener, "Menu.Zone.Open", ACTION_OPEN_ZONE);
    item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);

    if (zoneNode.getClient().getType() == context.getActiveUid()) {
      item = newMenuItem(menu, listener, "Menu.Main.File.Edit.Zone", ACTION_EDIT_ZONE);
      item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);
      item = newMenuItem(menu, listener, "Menu.Main.File.Remove.Zone", ACTION_REMOVE_ZONE);
      item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);
      item = newMenuItem(menu, listener, "Menu.Local.Zone.Rename", ACTION_RENAME_ZONE);
      item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);
      context.skin.skinMenu.addSeparator(menu);
      item = newMenuItem(menu, listener, "Menu.Main.File.Edit.Zone.Advertisement", ACTION_ZONE_ADVERTISEMENT);
      item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);
      item = newMenuItem(menu, listener, "Menu.Main.File.Manage.Shares", ACTION_MANAGE_SHARES);
      item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);
    }

    context.skin.skinMenu.addSeparator(menu);
    item = newMenuItem(menu, listener, "Menu.Zone.Properties", ACTION_PROPERTIES);
    item.putClientProperty(NODE_PROPERTY_KEY, zoneNode);
    return menu;
  }

  /**
   * Returns null for a listener that cannot take actions. Move options depend on view and enabled
   * state: a disabled subscriber in flat view gets a move-to-friends item, and in grouped view
   * either state gets the Move To submenu.
   */
  protected SkinPopupMenu buildExternalMenu(Object listener, Object user) {
    if (!(listener instanceof ActionListener)) {
      return null;
    }

    ActionListener parent = (ActionListener) listener;
    SubscriberNode externalNode = (SubscriberNode) user;
    SkinPopupMenu menu = new SkinPopupMenu();
    InstanceMenuItem item;

    context.skin.skinMenu.initializePopup(menu);

    item = newMenuItem(menu, parent, "Menu.Friend.Add", ACTION_EXTERNAL_ADD);
    item.putClientProperty(NODE_PROPERTY_KEY, externalNode);

    if (externalNode.childList.size() > 0) {
      item = newMenuItem(menu, parent, "Menu.Friend.Receive", ACTION_EXTERNAL_RECEIVE);
      item.putClientProperty(NODE_PROPERTY_KEY, externalNode);
    }

    if (((ContactTreeModel) getModel()).isGrouped()) {
      item = newMenuItem(menu, parent, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    context.skin.skinMenu.addSeparator(menu);

    item = newMenuItem(menu, parent, "Menu.Friend.External.Message", ACTION_EXTERNAL_MESSAGE);
    item.putClientProperty(NODE_PROPERTY_KEY, externalNode);

    menu.add(buildViewMenu(parent));

    context.skin.skinMenu.addSeparator(menu);

    item = newMenuItem(menu, parent, "Menu.Friend.Remove", ACTION_EXTERNAL_REMOVE);
    item.putClientProperty(NODE_PROPERTY_KEY, externalNode);

    item = newMenuItem(menu, parent, "Menu.Friend.Rename", ACTION_EXTERNAL_RENAME);
    item.putClientProperty(NODE_PROPERTY_KEY, externalNode);

    context.skin.skinMenu.addSeparator(menu);

    if (!externalNode.isEnabled()) {
      if (((ContactTreeModel) getModel()).isGrouped()) {
        InstanceMenu subMenu = newMenu("Menu.Friend.MoveTo");

        addGroupItems(subMenu, parent, ACTION_MOVE_TO_GROUP, externalNode);
        menu.add(subMenu);
      } else {
        item = newMenuItem(menu, parent, "Menu.Friend.MoveToFriends", ACTION_EXTERNAL_MOVE);
        item.putClientProperty(NODE_PROPERTY_KEY, externalNode);
      }

      context.skin.skinMenu.addSeparator(menu);
    } else {
      if (((ContactTreeModel) getModel()).isGrouped()) {
        InstanceMenu subMenu = newMenu("Menu.Friend.MoveTo");

        addGroupItems(subMenu, parent, ACTION_MOVE_TO_GROUP, externalNode);
        menu.add(subMenu);
        context.skin.skinMenu.addSeparator(menu);
      }
    }

    item = newMenuItem(menu, parent, "Menu.Friend.Properties", ACTION_EXTERNAL_PROPERTIES);
    item.putClientProperty(NODE_PROPERTY_KEY, externalNode);

    return menu;
  }

  /**
   * Null or empty text is ignored. Types are tried in order: zone, subscriber, group, peer, ban.
   * An unchanged name returns early with no event, and a group name already used by a -103 node is
   * silently refused.
   */
  public void renameNode(Object actionNode, String text) {
    if (text == null) {
      return;
    }

    if (text.length() > 0) {
      if (actionNode instanceof UserEntry) {
        UserEntry entry = (UserEntry) actionNode;
        Zone theZone = context.getAccounts().getCurrentAccount().getZoneList().findZone(entry.getId());

        context.zoneBrowser.getLocalZoneTree().renameZone(theZone, text);
        return;
      }

      if (actionNode instanceof SubscriberNode) {
        SubscriberNode externalNode = (SubscriberNode) actionNode;

        if (externalNode.getName().equals(text)) {
          return;
        }

        externalNode.getSubscriber().setDisplayName(text);
        context.notifyNodeChanged(externalNode);
        return;
      }

      // This test comes before the PeerNodeClient branch, so any ClientTreeNode reporting
      // isGroupNode is renamed as a group.
      boolean groupNode = (actionNode instanceof ClientTreeNode) ? ((ClientTreeNode) actionNode).isGroupNode() : false;

      if (groupNode) {
        ClientTreeNode n = (ClientTreeNode) actionNode;

        if (n.getName().equals(text)) {
          return;
        }

        if (context.getAccounts().getCurrentAccount().getPeerTree().findChild(-103, text) == null) {
          n.setName(text);
          context.notifyNodeChanged(n);
          context.eventDispatcher.postEvent(new FriendEvent(n, FriendEvent.GROUP_RENAMED));
        }

        return;
      }

      if (actionNode instanceof PeerNodeClient) {
        PeerNodeClient client = (PeerNodeClient) actionNode;

        if (client.getName().equals(text)) {
          return;
        }

        // Every node of the same type is renamed, so copies in other groups keep one name; zones
        // owned by that uid are renamed too, and open property views for it are closed with the
        // new text.
        ArrayList entries = context.getAccounts().getCurrentAccount().getPeerTree().getNodesByGroup(client.getType());

        for (int i = 0; i < entries.size(); ++i) {
          PeerNodeClient node = (PeerNodeClient) entries.get(i);

          node.setName(text);
          context.notifyNodeChanged(node);
        }

        Object[] zones = context.getZoneChangeListener().getContexts();

        for (int i = 0; i < zones.length; ++i) {
          if (zones[i] instanceof ZoneContext) {
            ZoneContext zone = (ZoneContext) zones[i];

            if (zone.getOwnerUid() == client.getType()) {
              zone.setName(text, false);
            }
          }
        }

        context.getLiveFrame().refresh(true);
        context.closeNodeProperties(client.getType(), text);
        context.eventDispatcher.postEvent(new FriendEvent(client, FriendEvent.FRIEND_RENAMED));
        return;
      }

      if (actionNode instanceof PeerDirectory.Peer) {
        PeerDirectory.Peer nodeLabel = (PeerDirectory.Peer) actionNode;

        if (nodeLabel.getName().equals(text)) {
          return;
        }

        nodeLabel.setName(text);
        context.eventDispatcher.postEvent(new BanEvent(nodeLabel, BanEvent.BAN_RENAMED));
      }
    }
  }

  /**
   * Only clickCount == 2 is handled. For a node with events, the first unprocessed one is sent and then
   * marked. If every event is already processed, the flags are cleared and the method retries once
   * with retried set to true, which bounds the recursion to one level. A non-group node with no
   * events instead runs the first default PeerNodeMenu.
   */
  protected void handleNodeEvents(ClientTreeNode parentNode, int clickCount, boolean retried) {
    boolean foundOne = false;

    if (clickCount == 2) {
      int nCount = parentNode.childList.size();

      for (int j = 0; j < nCount; ++j) {
        NodeEvent event = parentNode.childList.get(j);

        if (event != null && !event.getEventProcessed()) {
          context.notifyNodeEvent(parentNode, event);
          // Unlike processPendingEvents, the notification here comes before the flag is set.
          parentNode.childList.setProcessed(event, true);
          foundOne = true;

          break;
        }
      }

      if ((nCount > 0) && !foundOne && !retried) {
        //clear flags to be processed again..
        for (int j = 0; j < nCount; ++j) {
          NodeEvent event = parentNode.childList.get(j);

          if (event != null) {
            parentNode.childList.setProcessed(event, false);
          }
        }

        //process missed events
        handleNodeEvents(parentNode, clickCount, true);
      }

      // After any event handling, a node with events returns here; a node with no events returns
      // only if it is a group, otherwise the first default PeerNodeMenu runs.
      if (nCount == 0) {
        if (parentNode.isGroupNode()) {
          return;
        }
      } else {
        return;
      }

      ServiceManager eventManager = context.getExternalNodeMenus();

      for (int i = 0; i < eventManager.size(); ++i) {
        PeerNodeMenu menu = (PeerNodeMenu) eventManager.get(i);

        if (menu.isDefault()) {
          menu.actionPerformed(parentNode.getType(), "perform");
          break;
        }
      }
    }
  }

  /**
   * A zone row whose parent holds a PeerNodeClient is registered with the zone change listener
   * under that peer's type, with the entry's id and name; a null parent user object skips it.
   */
  protected void processZoneNode(DefaultMutableTreeNode treeNode) {
    if (treeNode == null) {
      return;
    }

    if (!(treeNode.getUserObject() instanceof UserEntry)) {
      return;
    }

    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeNode.getParent();

    if (parentNode == null) {
      return;
    }

    UserEntry entry = (UserEntry) treeNode.getUserObject();
    PeerNodeClient node = (PeerNodeClient) parentNode.getUserObject();

    if (node != null) {
      context.getZoneChangeListener().addZone(node.getType(), entry.getId(), entry.getName(), null);
    }
  }

  /**
   * A missing class becomes a NoClassDefFoundError carrying the original exception as its cause;
   * initCause returns Throwable, so the outer catch and rethrowUnchecked pass it on without a
   * throws clause.
   */
  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  /**
   * At the call site T is inferred as RuntimeException, and the erased cast does not check, so the
   * original throwable leaves unchanged; the declared return value is never produced, and the
   * caller's "throw" only satisfies the compiler.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
    throw (T) e;
  }
}
