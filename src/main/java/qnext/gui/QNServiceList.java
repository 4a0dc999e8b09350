package qnext.gui;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.properties.PropertyRegister;
import qnext.client.properties.ServicePropertiesDialog;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.services.util.ConfigurationNode;
import qnext.services.util.ServiceNames;

/**
 * List of services used by QNext.
 */

public class QNServiceList extends InstanceTree implements GenericTreeModel.LockCallback,
  GenericTreeModel.NodeComparator, PropertyRegister.PropertyListener
{
/**
 * Key under which a popup menu item stores its service; actionPerformed reads it back under the
 * same key.
 */
private static final String CLIENT_NODE_KEY = "node";
/**
 * Menu items are built with this id, and PropertiesOpenerThread.run acts only on this value. Any
 * other id does nothing.
 */
private static final int PROPERTIES_ACTION = 100;
private static final int ACTION_NONE = 0;
private static final int ACTION_CLICK = 1;

/**
 * There is one slot, and index 0 is the properties button. It stays null when no skin frame is
 * given, and setButtonEnabled skips null slots.
 */
private InstanceQuery [] propertiesButtons = new InstanceQuery[1];
private QNextServer client = null;
private ServiceTreeMouseHandler mouseHandler = new ServiceTreeMouseHandler(this);
/**
 * createTransferable reads dragData at export time, so mouseDragged must assign it before calling
 * exportAsDrag.
 */
public ServiceTransferHandler transferHandler = new ServiceTransferHandler();
/**
 * This is the row under the last press. It is cleared on every press and again once a drag starts,
 * so one press exports at most one drag.
 */
public TreePath dragPath = null;
public String dragData = "";

private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
private GenericTreeModel treeModel = new GenericTreeModel(rootNode, this);
private GenericTreeModel lockedModel = null;
private ServicePropertiesDialog propertiesDialog = null;

/**
 * Initialize the service list.
 *
 * @param client The client.
 * @param skinFrame The frame.
 * @param componentTree The component tree.
 * @param frameTree The frame tree.
 * @param treeInsets The tree insets.
 */

public QNServiceList
    (QNextServer client, SkinFrame skinFrame, ComponentTree componentTree, FrameTree frameTree,
    Insets treeInsets)
{
super(skinFrame, componentTree, frameTree, treeInsets);
this.client = client;

// With no skin frame, no properties button is tracked and enabling it does nothing.
if (skinFrame != null)
  {
  propertiesButtons[0] = skinFrame.getSkinContentPane().findComponent("MAIN.service.tool.properties");
  }

// Set up tree properties.

setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
// With the root hidden and no root handles, the services show as a flat list of top-level rows.
setRootVisible(false);
setShowsRootHandles(false);
setCellRenderer(new ServiceTreeCellRenderer());
super.setModel(treeModel);
addMouseListener(mouseHandler);
addMouseMotionListener(mouseHandler);
addTreeSelectionListener(mouseHandler);

setTransferHandler(transferHandler);

// The data for a drag is prepared in mouseDragged, not by the transfer handler.
setDragEnabled(true);
// Nothing is selected yet, so the button starts disabled.
updatePropertiesButton();
PropertyRegister.add(this, this);
this.addKeyListener(new KeyNavigator(this, null));
}

/**
 * Check if one node is alphabetically before another.
 *
 * @param node1 The first node.
 * @param node2 The second node.
 * @return True if the first node precedes the second. False otherwise.
 */

public boolean compareNodes(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2)
{
// This is a case-sensitive String compare on display text, so "Zeta" sorts before "alpha". Equal
// names give false in both directions.
return (node1.toString().compareTo(node2.toString()) < 0);
}

/**
 * Accept an object. Needed as a target for the lock; the object in this case is ignored.
 * Adds a node for each host service whose configuration qualifies for the list.
 *
 * @param obj The object passed from outside. In this case the object is ignored.
 */

public synchronized void accept(Object obj)
{
// Nodes are appended under the root here; existing children are not removed by this method.
ServiceManager services = client.getHostServices();

for (int index = 0; index < services.size(); index++)
  {
  PeerService service = (PeerService)services.get(index);

  if (service != null)
    {
    String name = ServiceNames.getName(service);
    // Services with no configuration under their name, or whose configuration is not listed, get
    // no node.
    PeerConfiguration conf = (PeerConfiguration)client.getHostConfigurations().lookup(name);

    if ((conf != null) && (ConfigurationNode.isListed(conf)))
      {
      treeModel.insertNodeInto(new DefaultMutableTreeNode(service), rootNode, rootNode.getChildCount());
      }
    }
  }

// Expand the tree from the root.

expandPath(new TreePath(getModel().getRoot()));
}

/**
 * Set the locked model and establish the lock on it.
 *
 * @param lockedModel The locked model.
 */

public synchronized void setLockedModel(GenericTreeModel lockedModel)
{
this.lockedModel = lockedModel;
this.lockedModel.establishLock(this, null);
}

/**
 * Get the currently-selected service.
 *
 * @return The selected service, or null if no service is selected.
 */

public PeerService getSelectedService()
{
TreePath path = null;
Object node = null;
PeerService result = null;

path = getSelectionPath();

if (path != null)
  node = path.getLastPathComponent();

// Only nodes holding a PeerService count. Any other selection yields null.
if (node instanceof DefaultMutableTreeNode)
  if (((DefaultMutableTreeNode)node).getUserObject() instanceof PeerService)
    result = (PeerService)((DefaultMutableTreeNode)node).getUserObject();

return result;
}

/**
 * Enable or disable a button on the panel.
 *
 * @param buttonIndex The index of the button to change.
 * @param enabled Whether the button should be enabled.
 */

private void setButtonEnabled(int buttonIndex, boolean enabled)
{
// buttonIndex must lie within propertiesButtons; only index 0 exists.
if (propertiesButtons[buttonIndex] != null)
  propertiesButtons[buttonIndex].getBaseComponent().setEnabled(enabled);
}

/**
 * Update the status of the properties button based on what is selected.
 */

public void updatePropertiesButton()
{
// This is called at construction and on every selection change, so the button follows the
// selection.
setButtonEnabled(0, getSelectedService() != null);
}

/**
 * User pressed a button on this panel.
 *
 * @param component The component to evaluate.
 */

public void propertyActionPerformed(Component component)
{
// Every property component runs the same properties action.
performAction("properties");
}

/**
 * See if a property should be enabled.
 *
 * @param component The component to evaluate.
 * @return True if a property should be enabled.
 */

public boolean isPropertyEnabled(Component component)
{
return (getSelectedService() != null);
}

/**
 * Perform an action on the selected service depending on the named element.
 *
 * @param elementName The name of the element that was activated.
 */

public void performToolAction(String elementName) { performAction(elementName); }

public void performAction(String elementName)
{
PeerService service = null;

service = getSelectedService();

// service is null when nothing is selected, and it is passed on as is.
if (elementName.equals("properties"))
  openService(service, PROPERTIES_ACTION);
}

/**
 * Perform an action on a service. It is performed in a separate thread.
 *
 * @param service The service to act on.
 * @param actionId The action to perform.
 */

public void openService(PeerService service, int actionId)
{
// The caller returns at once. The dialog itself is only touched inside the runnable given to
// Toolbox.invokeLater.
Thread thread = new PropertiesOpenerThread(service, actionId);

thread.start();
}

/**
 * Thread to open the properties dialog to update a service.
 */

private class PropertiesOpenerThread extends Thread
{
PeerService service = null;
int actionId = ACTION_NONE;

public PropertiesOpenerThread(PeerService service, int actionId)
{
this.service = service;
this.actionId = actionId;
}

/**
 * Show the properties dialog in a thread-safe manner.
 */

private void showPropertiesDialog()
{
Runnable runner = new Runnable()
  {
  public void run()
    {
    // One dialog is created and then reused. Later requests only swap its service.
    if (propertiesDialog == null)
      propertiesDialog = new ServicePropertiesDialog(client, service);
    else
      propertiesDialog.setService(service);

    propertiesDialog.show();
    }
  };

Toolbox.invokeLater(runner);
}

/**
 * Do the work in a thread.
 */

public void run()
{
// ACTION_NONE and any unrecognised id do nothing.
switch (actionId)
  {
  case PROPERTIES_ACTION:
    showPropertiesDialog();
    break;

  default:
    break;
  }
}
}

/**
 * This is a custom tree cell renderer for the service tree.
 */

public class ServiceTreeCellRenderer extends DefaultTreeCellRenderer
{
/**
 * This is the background the unselected border was built from. It starts at black to match the
 * initial unselectedBorder.
 */
private Color selectedBackground = Color.BLACK;
private Border selectedBorder = null;
/**
 * Both borders are one-pixel line borders, so text does not shift when focus moves. This one
 * matches the background so it stays invisible.
 */
private Border unselectedBorder = BorderFactory.createLineBorder(selectedBackground);

/**
 * Return a visual representation of the tree cell.
 *
 * @param tree The tree.
 * @param value The entry to be represented.
 * @param selected Whether the value is selected.
 * @param expanded Whether the value is expanded.
 * @param isLeaf Whether the value is a leaf.
 * @param row The row in which the value resides.
 * @param hasFocus Whether the value has the focus.
 * @return The component to render.
 */

public Component getTreeCellRendererComponent
  (JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row,
  boolean hasFocus)
{
DefaultMutableTreeNode node = null;
Object userObject = null;
JLabel label = null;

label =
  (JLabel)super.getTreeCellRendererComponent
  (tree, value, selected, expanded, isLeaf, row, hasFocus);

// Unselected cells follow the tree's colors and opacity. Selected cells are always opaque so the
// selection background shows.
if (!selected)
  {
  label.setForeground(((InstanceTree)tree).getForeground());
  label.setBackground(((InstanceTree)tree).getBackground());
  label.setOpaque(tree.isOpaque());
  }
else
  {
  label.setForeground(((InstanceTree)tree).getSelectionForeground());
  label.setBackground(((InstanceTree)tree).getSelectionBackground());
  label.setOpaque(true);
  }

// Set a border, if there is a client. If the background color has changed, adjust the border.

if (selectedBorder == null)
  if (client != null)
    selectedBorder = BorderFactory.createLineBorder(client.skin.getFocusColor());

// This is a reference compare, so an equal but new Color object also rebuilds the border.
if (((InstanceTree)tree).getBackground() != selectedBackground)
  {
  selectedBackground =  ((InstanceTree)tree).getBackground();
  unselectedBorder = BorderFactory.createLineBorder(selectedBackground);
  }

// When there was no client, selectedBorder is still null and the focused cell gets no border.
if (hasFocus)
  label.setBorder(selectedBorder);
else
  label.setBorder(unselectedBorder);

// Values that are not nodes keep whatever icon the superclass set.
if (!(value instanceof DefaultMutableTreeNode))
  return label;

node = (DefaultMutableTreeNode)value;
userObject = node.getUserObject();

// Exceptions and Errors from the icon lookup are printed and swallowed, so the cell still renders
// with the superclass icon.
if (userObject instanceof PeerService)
  try {
    label.setIcon(ServiceNames.getIcon((PeerService)userObject));
    }
  catch (Exception e) {
    e.printStackTrace();
    }
  catch (Error e) {
    e.printStackTrace();
    }

return label;
}
}

/**
 * The data carried when a service is dragged.
 */

public static class ServiceTransferData
{
public String transferData = "";

public ServiceTransferData(String transferData)
{
this.transferData = transferData;
}
}

/**
 * The transferable object for a dragged service.
 */

public class ServiceTransferable implements Transferable
{
ServiceTransferData transferPayload = null;

public ServiceTransferable(String transferData)
{
this.transferPayload = new ServiceTransferData(transferData);
}

public Object getTransferData(DataFlavor type)
{
// The same payload is returned whatever flavor is asked for.
return transferPayload;
}

public DataFlavor[] getTransferDataFlavors()
{
// The flavor's human-readable name is the transfer string itself.
return new DataFlavor[] {new DataFlavor(ServiceTransferData.class, transferPayload.transferData)};
}

public boolean isDataFlavorSupported(DataFlavor type)
{
// Any flavor whose representation class is ServiceTransferData is accepted, whatever its name.
return (type.getRepresentationClass() == ServiceTransferData.class);
}
}

/**
 * This makes it possible to perform a drag operation on the JTree object
 */

public class ServiceTransferHandler extends TransferHandler
{
protected Transferable createTransferable(JComponent c) { return new ServiceTransferable(dragData); }
/**
 * Only copying is offered, so a dropped service stays in this list.
 */
public int getSourceActions(JComponent c) { return COPY; }
}

/**
 * This is a mouse and selection event handler for the service tree.
 */

public class ServiceTreeMouseHandler extends MouseInputAdapter
  implements ActionListener, TreeSelectionListener
{
private JTree tree = null;

public ServiceTreeMouseHandler(JTree tree)
{
this.tree = tree;
}

/**
 * Perform a click action on the tree.
 *
 * @param path The path that was clicked.
 * @param clickCount The count of consecutive clicks on the same object.
 */

private void handleClick(TreePath path, int clickCount)
{
DefaultMutableTreeNode node = null;
Object userObject = null;

// Find the node. Unwind if it is null. Find an object in that node. Unwind if it is null.

node = (DefaultMutableTreeNode)path.getLastPathComponent();

if (node == null)
  return;

userObject = node.getUserObject();

if (userObject == null)
  return;

// On a click of two, open the service.

if ((clickCount == 2) && (client != null))
  if ((userObject instanceof PeerService))
    {
    // Only a count of exactly 2 opens the service; a triple click reports 3 and does nothing.
    PeerService service = (PeerService)userObject;

    openService(service, PROPERTIES_ACTION);
    }
}

/**
 * Handle mouse presses.
 *
 * @param e The mouse event.
 */

public void mousePressed(MouseEvent e)
{
TreePath path = null;

// Cleared first so that a press outside every row cannot drag a previously pressed row.
dragPath = null;

if (tree.getRowForLocation(e.getX(), e.getY()) != -1)
	{
	path = tree.getPathForLocation(e.getX(), e.getY());
	// The row is selected before the click and popup handling, so both act on the row under the
	// pointer.
	tree.setSelectionPath(path);
	dragPath = path;
	handleClick(path, e.getClickCount());
    // The popup trigger is checked on both press and release, because platforms differ on which
    // event is the trigger.
    maybeShowPopup(path, e);
    }
else
  {
  // A press on empty space clears the selection, which disables the properties button.
  tree.clearSelection();
  }
}

/**
 * Handle mouse releases.
 *
 * @param e The mouse event.
 */

public void mouseReleased(MouseEvent e)
{
TreePath path = null;

if (tree.getRowForLocation(e.getX(), e.getY()) != -1)
  {
  path = tree.getPathForLocation(e.getX(), e.getY());
  maybeShowPopup(path, e);
  }
}

/**
 * Handle mouse dragging.
 *
 * @param e The mouse event.
 */

public void mouseDragged(MouseEvent e)
{
PeerService ps = null;
DefaultMutableTreeNode node = null;

// Only a press on a row arms a drag.
if (dragPath == null)
  return;

// Only a left-button drag exports.
if ((e.getModifiersEx()& InputEvent.BUTTON1_DOWN_MASK) != 0)
  {
  node = (DefaultMutableTreeNode)dragPath.getLastPathComponent();

  if (node.getUserObject() instanceof PeerService)
    {
    ps = (PeerService)node.getUserObject();
    // Cleared before exporting so later drag events from the same press do not export again.
    dragPath = null;
	try {
		dragData = ServiceNames.getTransferData(ps);
		transferHandler.exportAsDrag((JComponent)e.getSource(), e, TransferHandler.COPY);
		}
	catch (Exception ex) {
		ex.printStackTrace();
		}
	catch (Error eOther) {
		eOther.printStackTrace();
		}
    }
  }
}

/**
 * Create a menu item from a template.
 *
 * @param parentMenu The parent menu.
 * @param templateName The template name.
 * @param actionId The action ID to associate with this menu item.
 * @return The menu item.
 */

private InstanceMenuItem createMenuItem(JComponent parentMenu, String templateName, int actionId)
{
return (client.skin.skinMenu.constructMenuItem(templateName, "???", this, parentMenu, actionId));
}

/**
 * Build a popup menu.
 *
 * @param service The service that was clicked.
 * @return The popup menu structure that pertains.
 */

private SkinPopupMenu buildPopupMenu(PeerService service)
{
InstanceMenuItem menuItem = null;
SkinPopupMenu popupMenu = new SkinPopupMenu();

client.skin.skinMenu.initializePopup(popupMenu);
menuItem =
  createMenuItem
  (popupMenu, "Menu.Service.Properties", PROPERTIES_ACTION);
// The service rides on the item, so the action applies to the clicked row even if the selection
// changes before it is chosen.
menuItem.putClientProperty(CLIENT_NODE_KEY, service);

return popupMenu;
}

/**
 * Display a popup, if the event was a popup trigger.
 *
 * @param path The tree path that was the source of the popup event.
 * @param e The mouse event.
 */

private void maybeShowPopup(TreePath path, MouseEvent e)
{
DefaultMutableTreeNode node = null;
Object userObject = null;
SkinPopupMenu popupMenu = null;

if (e.isPopupTrigger())
  {
  // path is never null here, because callers pass only paths for rows found at the pointer.
  node = (DefaultMutableTreeNode)path.getLastPathComponent();

  if (node == null)
    return;

  userObject = node.getUserObject();

  if (userObject == null)
    return;

  // Only service nodes get a menu; anything else shows nothing.
  if (userObject instanceof PeerService)
    popupMenu = (buildPopupMenu((PeerService)userObject));

  if (popupMenu != null)
    popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }
}

/**
 * A popup menu was invoked.
 *
 * @param event The action event.
 */

public void actionPerformed(ActionEvent event)
{
InstanceMenuItem menuItem = null;
int itemId = 0;
PeerService service = null;
Object obj = null;

menuItem = (InstanceMenuItem)event.getSource();
// The id comes from the skin menu. openService acts only when it equals PROPERTIES_ACTION.
itemId = client.skin.skinMenu.getMenuItemID(menuItem);

obj = menuItem.getClientProperty(CLIENT_NODE_KEY);

// If the item carries no service, null is passed on.
if (obj instanceof PeerService)
  service = (PeerService)obj;

openService(service, itemId);
}

/**
 * Handle tree selection events.
 *
 * @param e The event, which is ignored.
 */

public void valueChanged(TreeSelectionEvent e)
{
updatePropertiesButton();
}
}
}
