/*
 * Takes drops on the contact tree. Each drag event runs through dragOver, which picks the row
 * under the pointer, accepts or rejects it and marks that row in the tree UI. A drop then either
 * moves or copies a node dragged from this tree, through the tree model, or hands a dropped file
 * list to the contact plug-ins. The dragged node is read from the tree's PeerTransferHandler, so
 * drags of this tree's own nodes are only recognised while that handler is installed.
 */
package qnext.gui.contacts;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.user.ClientTreeNode;
import qnext.services.peernode.PeerNodeDataFlavor;

/**
 * Takes drops on the contact tree. A node of the tree dragged onto a row moves there (with Ctrl,
 * is copied), as the tree's model allows. Files dropped on a contact go to the contact plug-ins
 * that take them, such as the file transfer. The row under the drag shows it.
 */
public class HoverState extends DropTarget implements DropTargetListener
{
	private QNextServer context;
	private ContactTree tree;

	public HoverState(QNextServer context, ContactTree tree)
	{
		// The drag events reach the overriding methods below; a DropTarget can't be its own listener.
		super(tree, DnDConstants.ACTION_COPY_OR_MOVE, null, true);
		this.context = context;
		this.tree = tree;
	}

	private ContactTreeUI getUI()
	{
		return ((ContactsCellRenderer)tree.getCellRenderer()).treeUI;
	}

	private DefaultMutableTreeNode nodeAt(Point point)
	{
		TreePath path = tree.getPathForLocation(point.x, point.y);
		return path != null ? (DefaultMutableTreeNode)path.getLastPathComponent() : null;
	}

	private DefaultMutableTreeNode draggedNode()
	{
		return tree.getTransferHandler() instanceof PeerTransferHandler
			? ((PeerTransferHandler)tree.getTransferHandler()).getDraggedNode() : null;
	}

	public void dragEnter(DropTargetDragEvent event)
	{
		dragOver(event);
	}

	public void dragOver(DropTargetDragEvent event)
	{
		tree.autoscroll(event.getLocation());
		DefaultMutableTreeNode node = nodeAt(event.getLocation());
		// A drag counts as the tree's own only while the transfer handler holds a dragged node and
		// the data offers the peer-node flavour.
		boolean own = draggedNode() != null && event.isDataFlavorSupported(PeerNodeDataFlavor.getDataFlavor());
		boolean files = event.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		// Files may only land on a contact or group row; rows of any other kind, and empty space,
		// refuse the drag and clear the mark.
		if (node == null || (!own && !(files && node.getUserObject() instanceof ClientTreeNode)))
		{
			getUI().setDropNode(null, false);
			event.rejectDrag();
			return;
		}
		getUI().setDropNode(node, event.getDropAction() == DnDConstants.ACTION_COPY);
		// An own drag keeps the user's move or copy action, but files are always accepted as a
		// copy.
		event.acceptDrag(own ? event.getDropAction() : DnDConstants.ACTION_COPY);
	}

	public void dropActionChanged(DropTargetDragEvent event)
	{
		dragOver(event);
	}

	public void dragExit(DropTargetEvent event)
	{
		getUI().setDropNode(null, false);
	}

	public void drop(DropTargetDropEvent event)
	{
		// The drop mark is cleared first, so it is gone even when the drop fails below.
		getUI().setDropNode(null, false);
		DefaultMutableTreeNode target = nodeAt(event.getLocation());
		DefaultMutableTreeNode source = draggedNode();
		boolean done = false;
		try
		{
			if (target != null && source != null && event.isDataFlavorSupported(PeerNodeDataFlavor.getDataFlavor()))
			{
				event.acceptDrop(event.getDropAction());
				// Dropping a node onto itself does nothing and reports failure; the model's
				// moveNode is asked to move unless the action is a copy.
				done = source != target
					&& ((ContactTreeModel)tree.getModel()).moveNode(source, target, event.getDropAction() != DnDConstants.ACTION_COPY);
			}
			else if (target != null && target.getUserObject() instanceof ClientTreeNode
				&& event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				event.acceptDrop(DnDConstants.ACTION_COPY);
				Transferable data = event.getTransferable();
				done = dropData(((ClientTreeNode)target.getUserObject()).getType(), (List)data.getTransferData(DataFlavor.javaFileListFlavor));
			}
			else
				event.rejectDrop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// dropComplete is reached even after an exception, reporting false in that case, so the
		// drag source is always told the drop has ended.
		event.dropComplete(done);
	}

	/** Hands the dropped data to each contact plug-in that takes it. */
	private boolean dropData(int uid, Object data)
	{
		// Several plug-ins can take the same data, since every menu with a drop status above zero
		// gets it; one that throws is logged and the loop goes on, and the result is true if any
		// menu took the data.
		boolean taken = false;
		ServiceManager menus = context.getExternalNodeMenus();
		for (int i = 0; i < menus.size(); i++)
		{
			PeerNodeMenu menu = (PeerNodeMenu)menus.get(i);
			try
			{
				if (menu.getDropStatus(data) > 0)
				{
					menu.dropData(uid, data);
					taken = true;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return taken;
	}
}
