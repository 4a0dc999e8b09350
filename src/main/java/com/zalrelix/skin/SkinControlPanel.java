/*
 * Runs a skin-driven control panel dialog: a tree on one side lists control panes, and a container
 * shows the pane picked from it. initialize must run first. It wires the tree, container and
 * status label out of the skin, then registers every preloaded frame, either as a tree leaf or,
 * when it has no control path, as an orphan item. A selection goes through activateItem and
 * switchToPane, which load a pane on first use, swap it into the container and drive its bridge
 * through deactivate, initialize and activate. An accessibility bitmask decides which panes may
 * open, and simulateModal with releaseModal lets a caller block until the dialog hides.
 */
package com.zalrelix.skin;

import com.zalrelix.skin.SkinControlTree.ControlPaneItem;
import com.zalrelix.skin.SkinControlTree.TreeCategory;
import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SkinControlPanel extends SkinDialog implements ApplicationCallback
{
	private SkinControlTree	controlTree		= null;
	private InstancePanel	containerPanel	= null;
	/**
	 * Bitmask tested against each template's own mask in isAccessible; it starts at zero, so no
	 * pane can open until setAccessibleState sets a bit.
	 */
	private int				accessibleState	= 0x00000000;
	/**
	 * Pane last shown by switchToPane; it is null until the first successful switch, and
	 * parseAction relies on it being set.
	 */
	private ControlPaneItem	currentItem		= null;
	private boolean			modalWaiting	= false;
	/**
	 * Items whose control path is null; they never appear in the tree, but findItem still finds
	 * them by template name or by registered frame name.
	 */
	private ArrayList		orphanItems		= new ArrayList();
	private Skin			skin			= null;
	private InstanceLabel	statusLabel		= null;
	private StatusControl	statusControl	= null;
	private LockObject		lock			= new LockObject();
	private boolean			activateResult	= false;

	public SkinControlPanel(Skin skin, JFrame window, String name, boolean modal, Dimension size)
	throws SkinException
	{
		super(skin, null, window, name, modal, size);
		this.skin = skin;
		getSkinContentPane().parent = this;
	}

	@Override
	public void initialize()
	throws SkinException
	{
		// All three lookups happen before the null checks, and only the tree and container are
		// rejected when missing, so StatusControl gets whatever the status lookup returned.
		InstanceTree treeControl = (InstanceTree) getSkinContentPane().findComponent("ControlPanel.Tree", InstanceTree.class);
		containerPanel = (InstancePanel) getSkinContentPane().findComponent("ControlPanel.Container", InstancePanel.class);
		statusLabel = (InstanceLabel) getSkinContentPane().findComponent("ControlPanel.Status", InstanceLabel.class);
		statusControl = new StatusControl(statusLabel);
		if (treeControl == null)
			throw new SkinException("Option Tree control 'ControlPanel.Tree' not found");
		if (containerPanel == null)
			throw new SkinException("Container control 'ControlPanel.Container' not found");

		ComponentTree comp = (ComponentTree) treeControl.getComponentTemplate();
		FrameTree frame = (FrameTree) treeControl.getFrameComponent();
		Insets borderInsets = frame.getBorderInsets(getSkin(), comp);
		// The skin's tree serves only as a template: a SkinControlTree is built from its component
		// template, frame and border insets and then takes its place as the scroll pane's view.
		controlTree = new SkinControlTree(this, comp, frame, borderInsets);
		if (frame.getScrollPane() == null)
			throw new SkinException("Option Tree control 'ControlPanel.Tree' requires a scrollpane parent");

		// The tree's grandparent is taken as the scroll pane, which the frame check above requires
		// to exist.
		InstanceScrollPane scrollPane = (InstanceScrollPane) treeControl.getParent().getParent();
		controlTree.setBounds(0, 0, 0, 0);
		scrollPane.setViewportView(controlTree.getBaseComponent());

		// Every preloaded frame is registered before the model is installed, so the tree first
		// appears with all its categories and leaves in place.
		Object[] list = getSkin().getPreloadedFrames();
		for (int i = 0; i < list.length; i++)
			registerControlPane(list[i]);
		controlTree.setModel(controlTree.treeModel);

		// expand all tree categories by default...
		Enumeration enm = ((DefaultMutableTreeNode) controlTree.treeModel.getRoot()).depthFirstEnumeration();
		while (enm.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enm.nextElement();
			if (node.getUserObject() instanceof TreeCategory)
				controlTree.expandPath(new TreePath(node.getPath()));
		}
	}

	public StatusControl getStatusControl()
	{
		return statusControl;
	}

	// lets the runnable in onShow reach the superclass implementation
	private void showSkinDialog()
	{
		super.onShow();
	}

	@Override
	protected void onShow()
	{
		// Each bridge is told to show inside the same runnable, before the superclass onShow runs.
		Toolbox.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				// notify all controlpane bridges of onShow
				Enumeration enm = ((DefaultMutableTreeNode) controlTree.treeModel.getRoot()).depthFirstEnumeration();
				while (enm.hasMoreElements())
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) enm.nextElement();
					if (node.getUserObject() instanceof ControlPaneItem)
					{
						ControlPaneItem item = (ControlPaneItem) node.getUserObject();
						if (item.bridge != null)
							item.bridge.show();
					}
				}
				showSkinDialog();
			}
		});
	}

	@Override
	protected void onHide()
	{
		// notify all controlpane bridges of onHide
		Enumeration enm = ((DefaultMutableTreeNode) controlTree.treeModel.getRoot()).depthFirstEnumeration();
		while (enm.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enm.nextElement();
			if (node.getUserObject() instanceof ControlPaneItem)
			{
				ControlPaneItem item = (ControlPaneItem) node.getUserObject();
				if (item.bridge != null)
					item.bridge.hide();
			}
		}
		// Wakes any thread parked in simulateModal, so hiding the dialog ends a simulated modal
		// wait.
		releaseModal();
		// The next show starts with no tree row selected.
		controlTree.clearSelection();
		super.onHide();
	}

	/**
	 * Busy puts a wait cursor on the dialog and the tree; idle restores the default cursor on the
	 * dialog but the hand cursor on the tree, matching what SkinControlTree sets in its
	 * constructor.
	 */
	public void setBusy(boolean state)
	{
		if (state)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			controlTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			controlTree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * On the first call, a registered-frame item becomes a template item: the named template is
	 * looked up and stored, and registeredFrame is cleared so later calls skip the lookup. It
	 * returns false only when that lookup fails; otherwise the template passes through
	 * skin.prepareTemplate on every call.
	 */
	private boolean resolveTemplate(ControlPaneItem item)
	{
		if (item.registeredFrame != null)
		{
			FrameTemplate ft = skin.findFrameTemplate(item.registeredFrame.templateName);
			if (ft == null)
				return false;
			item.template = ft;
			item.registeredFrame = null;
		}
		item.template = skin.prepareTemplate(item.template);
		return true;
	}

	/**
	 * Builds the item's panel once, under the panel's lock, and returns true at once if the panel
	 * already exists. The new panel's bounds are inset by the container border: with left and
	 * right insets of 4 and 6, its width expression is "tag{controlpanel.container}.width-4-6".
	 * False means the template could not be resolved or realizeWindow threw.
	 */
	private boolean loadPane(ControlPaneItem item)
	{
		try
		{
			lock.waitForLock();
			if (item.panel != null)
				return true;

			if (!resolveTemplate(item))
				return false;

			// fill the container frametree...
			Insets borderInsets = ((SkinBorder) containerPanel.getBorder()).getBorderInsets(containerPanel);
			FramePanel temp = new FramePanel();
			temp.getBounds().setX(Integer.toString(borderInsets.left));
			temp.getBounds().setY(Integer.toString(borderInsets.top));
			temp.getBounds().setWidth(
					"tag{controlpanel.container}.width-" + Integer.toString(borderInsets.left) + "-" + Integer.toString(borderInsets.right));
			temp.getBounds().setHeight(
					"tag{controlpanel.container}.height-" + Integer.toString(borderInsets.top) + "-"
							+ Integer.toString(borderInsets.bottom));
			InstancePanel temp2 = new InstancePanel(this, containerPanel.getComponentTemplate(), temp, new Insets(0, 0, 0, 0));
			// The container's border attribute is cleared while the new panel is realized from the
			// shared component template and restored right after, so the inner panel is realized
			// without that border.
			String oldBorder = containerPanel.getFrameComponent().getBorder(containerPanel.getComponentTemplate());
			containerPanel.getComponentTemplate().getAttributes().setAttributeValue((String) null);
			temp.setSkinBounded(true);
			temp2.setVisible(false);
			temp.realizeParent(containerPanel, temp2);
			temp.realizeComponent(getSkin(), temp2, containerPanel.getComponentTemplate());
			containerPanel.getComponentTemplate().getAttributes().setAttributeValue(oldBorder);
			try
			{
				item.template.realizeWindow(this, null, null, temp2);
			}
			catch (SkinException e)
			{
				e.printStackTrace();
				return false;
			}
			item.panel = temp2;
			// The loaded panel is taken back out of the container so that loading a pane, linked
			// ones included, never displays it; switchToPane adds it when the pane is shown.
			containerPanel.getBaseComponent().remove(item.panel);
			temp2.setVisible(true);
			return true;
		}
		finally
		{
			lock.releaseLock();
		}
	}

	/**
	 * Same as loadPane but looks the item up by name and shows the busy cursor around the load;
	 * returns false when no item matches.
	 */
	private boolean loadPaneNamed(String name)
	{
		ControlPaneItem item = findItem(name);
		if (item != null)
		{
			try
			{
				setBusy(true);
				return loadPane(item);
			}
			finally
			{
				setBusy(false);
			}
		}
		return false;
	}

	/**
	 * Records the item and selects its tree node; orphan items have no node, so for them the tree
	 * selection is left as it was.
	 */
	private void setCurrentItem(ControlPaneItem item)
	{
		currentItem = item;
		if (item.treeNode != null)
		{
			TreePath path = new TreePath(item.treeNode.getPath());
			controlTree.setSelectionPath(path);
		}
	}

	/**
	 * Returns false when the template cannot be resolved, the pane is not accessible or its first
	 * load fails; otherwise the old pane is deactivated and hidden, the new one is bound, focused,
	 * activated and shown.
	 */
	private boolean switchToPane(ControlPaneItem item)
	{
		// resolve the item's template first
		if (!resolveTemplate(item))
			return false;

		if (!isAccessible(item.template))
			return false;

		// see if this is already the current pane...
		if (currentItem == item)
		{
			// Reselecting the node is all that happens here; the pane's bridge receives no new
			// activate call.
			setCurrentItem(item);
			return true;
		}

		// The old pane is deactivated, the skin state action first and then its bridge, before
		// anything in the container changes.
		getSkin().performStateAction(this, "controlpane.deactivate");
		if (currentItem != null && currentItem.bridge != null)
			currentItem.bridge.deactivate();

		Component[] list = containerPanel.getComponents();
		getSkinContentPane().setComponentsVisible(list, false);
		getSkinContentPane().resetState();
		// Only on first display: the pane and each linked pane found by name are loaded, and a
		// linked pane without its own bridge inherits this item's bridge.
		if (item.panel == null)
		{
			try
			{
				setBusy(true);
				if (!loadPane(item))
					return false;
				ArrayList links = item.template.getLinks();
				// load the linked panes as well...
				for (int i = 0; i < links.size(); i++)
				{
					String templateName = (String) links.get(i);
					ControlPaneItem linkedItem = findItem(templateName);
					if (linkedItem != null)
					{
						if (loadPane(linkedItem))
						{
							// copy bridge from parent if empty....
							if (linkedItem.bridge == null)
								linkedItem.bridge = item.bridge;
						}
					}
				}
				if (item.bridge != null)
				{
					// A bridge whose initialize returns false is dropped, so this pane runs
					// without a bridge from then on; initialize runs only on the first load.
					if (!item.bridge.initialize(this, item.template))
						item.bridge = null;
				}
			}
			finally
			{
				setBusy(false);
			}
		}

		// currentItem's panel is non-null here because currentItem is only set after its pane
		// loaded.
		if (currentItem != null)
			currentItem.panel.setVisible(false);
		containerPanel.getBaseComponent().removeAll();
		// The panel stays hidden while it is added, resized and bound, and becomes visible only
		// after activation.
		item.panel.setVisible(false);
		containerPanel.getBaseComponent().add(item.panel);
		getSkinContentPane().resizeComponents();
		try
		{
			getSkinContentPane().bindComponents(containerPanel.getComponents());
		}
		catch (SkinException e)
		{
			e.printStackTrace();
		}
		getSkin().refreshPanel(this);

		setCurrentItem(item);

		// Default focus comes from the pane's own components; the bridge's choice replaces it only
		// when that component lies inside this dialog.
		Component initFocus = getSkinContentPane().findFocusTarget(item.panel.getComponents());
		if (item.bridge != null)
		{
			InstanceQuery bridgeFocus = item.bridge.getInitialFocus();
			if (bridgeFocus != null && isAncestorOf(bridgeFocus.getBaseComponent()))
				initFocus = bridgeFocus.getBaseComponent();
		}

		// Mirrors deactivation: the skin state action runs first, then the bridge, both before the
		// panel is made visible.
		getSkin().performStateAction(this, "controlpane.activate");
		if (item.bridge != null)
			item.bridge.activate();
		item.panel.setVisible(true);
		if (initFocus != null)
		{
			initFocus.requestFocusInWindow();
		}
		// Focus traversal is rebuilt after the swap so it covers the newly added pane.
		SkinWindow.updateFocusCycle(getRootPane(), getContentPane().getComponents());
		return true;
	}

	/**
	 * May be called from any thread. The result comes back through a one-element array because
	 * the runnable cannot assign a local.
	 */
	protected boolean activateItem(final ControlPaneItem item)
	{
		final boolean[] result = new boolean[] { false };
		Toolbox.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				result[0] = switchToPane(item);
			}
		});
		return result[0];
	}

	/**
	 * Looks the item up by template name, ignoring case; returns false for an unknown name,
	 * otherwise whatever switchToPane returned.
	 */
	public boolean activateRequest(String templateName)
	{
		ControlPaneItem item = findItem(templateName);
		if (item != null)
			return activateItem(item);
		return false;
	}

	public int getAccessibleState()
	{
		return accessibleState;
	}

	public void setAccessibleState(int state)
	{
		accessibleState = state;
		// The repaint lets the tree renderer grey out leaves under the new mask.
		controlTree.repaint();
	}

	public boolean isAccessible(FrameTemplate ft)
	{
		if (ft == null)
			return false;
		int mask = ft.getAccessible();
		// Any shared bit grants access: a template mask of 0x6 against state 0x2 gives 0x2, so
		// true; against state 0x1 it gives 0, so false.
		if ((mask & getAccessibleState()) > 0)
			return true;
		return false;
	}

	/**
	 * Walks the tree depth first and then the orphans, ignoring case, and returns the first hit,
	 * so a tree item shadows an orphan of the same name.
	 */
	protected ControlPaneItem findItem(String templateName)
	{
		Enumeration enm = ((DefaultMutableTreeNode) controlTree.treeModel.getRoot()).depthFirstEnumeration();
		while (enm.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enm.nextElement();
			if (node.getUserObject() instanceof ControlPaneItem)
			{
				ControlPaneItem item = (ControlPaneItem) node.getUserObject();
				if (item.template.getName().equalsIgnoreCase(templateName))
					return item;
			}
		}
		for (int i = 0; i < orphanItems.size(); i++)
		{
			ControlPaneItem item = (ControlPaneItem) orphanItems.get(i);
			if (item.template != null && item.template.getName().equalsIgnoreCase(templateName))
				return item;
			// An orphan not yet resolved has only its registered frame, so that frame's template
			// name is compared as well.
			if (item.registeredFrame != null && item.registeredFrame.templateName.equalsIgnoreCase(templateName))
				return item;
		}
		return null;
	}

	public SkinControlPaneBridge findControlPaneBridge(String templateName)
	{
		ControlPaneItem item = findItem(templateName);
		if (item != null)
			return item.bridge;
		return null;
	}

	/**
	 * Descends through path[start..end], one token per level, matching child labels
	 * case-insensitively. When no child matches, it inserts a new TreeCategory through the model.
	 * It returns the node for path[end].
	 */
	private DefaultMutableTreeNode findOrCreateNode(DefaultMutableTreeNode parent, String[] path, int start, int end)
	{
		DefaultMutableTreeNode current = null;
		Enumeration enm = parent.children();
		while (enm.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enm.nextElement();
			if (node.toString().equalsIgnoreCase(path[start]))
			{
				current = node;
				break;
			}
		}
		if (current == null)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new TreeCategory(path[start]));
			controlTree.treeModel.insertNodeInto(node, parent, parent.getChildCount());
			current = node;
		}
		if (start < end)
			return findOrCreateNode(current, path, start + 1, end);
		else
			return current;
	}

	private void addTemplateNode(String name, DefaultMutableTreeNode parent, FrameTemplate ft)
	{
		ControlPaneItem item = new ControlPaneItem(name, ft.getControlImage(), ft);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
		item.treeNode = node;
		controlTree.treeModel.insertNodeInto(node, parent, parent.getChildCount());
		// The bridge is looked up by template name and may be null, in which case the pane runs
		// without one.
		item.bridge = getSkin().getBridge().getControlPaneBridge(ft.getName());
	}

	private void registerControlPane(Object obj)
	throws SkinException
	{
		String path = "";
		String templateName = "";
		if (obj instanceof FrameTemplate)
		{
			path = ((FrameTemplate) obj).getControlPath();
			templateName = ((FrameTemplate) obj).getName();
		}
		if (obj instanceof SkinRegisteredFrame)
		{
			path = ((SkinRegisteredFrame) obj).controlPath;
			templateName = ((SkinRegisteredFrame) obj).templateName;
		}

		// A null control path keeps the item out of the tree entirely; it is kept in orphanItems
		// with its bridge already looked up.
		if (path == null)
		{
			// don't put this one into tree category hierarchy...
			ControlPaneItem item = new ControlPaneItem("", obj);
			item.bridge = getSkin().getBridge().getControlPaneBridge(templateName);
			orphanItems.add(item);
			return;
		}
		// Only preloaded templates may become tree leaves; a registered frame that carries a
		// control path is rejected.
		if (!(obj instanceof FrameTemplate))
			throw new SkinException("FrameTemplate control pane not preloaded: " + templateName);

		// The path is split on ':'. Every token but the last becomes a category, and the last is
		// the leaf label: for "Display:Colors:Palette", categories Display and Colors are found or
		// created, and the leaf is labelled Palette. A one-token path "Palette" passes end = -1,
		// so "Palette" becomes a category and the leaf sits under a category of the same name.
		StringTokenizer strtok = new StringTokenizer(path, ":", false);
		String arr[] = new String[strtok.countTokens()];
		int slot = 0;
		while (strtok.hasMoreTokens())
			arr[slot++] = strtok.nextToken();
		DefaultMutableTreeNode current = findOrCreateNode((DefaultMutableTreeNode) controlTree.treeModel.getRoot(), arr, 0, arr.length - 2);
		addTemplateNode(arr[arr.length - 1], current, (FrameTemplate) obj);
	}

	/**
	 * Forwards the action to the current pane's bridge; a pane must already have been switched to,
	 * since currentItem is dereferenced.
	 */
	public void parseAction(InstanceQuery query, String[] subAction, int index)
	{
		if (currentItem.bridge != null)
			currentItem.bridge.parseAction(query, subAction, index);
	}

	public synchronized void releaseModal()
	{
		modalWaiting = false;
		notifyAll();
	}

	/**
	 * Blocks the calling thread on this object's monitor until releaseModal clears the flag. The
	 * loop waits again after spurious wakeups and interrupts are swallowed, so only releaseModal,
	 * also reached through onHide, ends the wait.
	 */
	public synchronized void simulateModal()
	{
		modalWaiting = true;
		while (modalWaiting)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Searches the source pane's components first, then each linked pane in link order, recursing
	 * into their own links. The source pane must already be loaded, because its panel is read
	 * directly.
	 */
	public InstanceQuery findComponent(FrameTemplate source, String componentId)
	{
		if (source == null || componentId == null)
			return null;
		ControlPaneItem item = findItem(source.getName());
		if (item == null)
			return null;
		InstanceQuery comp = getSkinContentPane().findComponentIn(item.panel.getComponents(), componentId);
		if (comp != null)
			return comp;
		ArrayList links = source.getLinks();
		for (int i = 0; i < links.size(); i++)
		{
			ControlPaneItem tempItem = findItem((String) links.get(i));
			if (tempItem != null)
			{
				comp = findComponent(tempItem.template, componentId);
				if (comp != null)
					return comp;
			}
		}
		return null;
	}

	public InstanceQuery findComponent(FrameTemplate source, String componentId, Class extendsFromClass)
	{
		InstanceQuery comp = findComponent(source, componentId);
		if (comp != null)
		{
			// The test is exact class equality, so an instance of a subclass of extendsFromClass
			// yields null.
			if (comp.getClass() == extendsFromClass)
				return comp;
		}
		return null;
	}
}
