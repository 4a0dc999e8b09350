package qnext.gui.contacts;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.services.peernode.PeerNodeDataFlavor;

/**
 * Drags contacts, bans and external contacts out of the contact tree: they travel as a
 * PeerNodeDataFlavor, which the tree itself and the windows of the contact plug-ins take.
 */
public class PeerTransferHandler extends TransferHandler
{
	private ContactTree tree;
	private DefaultMutableTreeNode dragged = null;

	public PeerTransferHandler(ContactTree tree)
	{
		this.tree = tree;
	}

	/** Starts dragging the node: action is COPY or MOVE. */
	public void startDrag(DefaultMutableTreeNode node, ContactTree source, MouseEvent event, int action)
	{
		dragged = node;
		((ContactsCellRenderer)tree.getCellRenderer()).treeUI.setDragNode(node);
		exportAsDrag(source, event, action);
	}

	/** The node being dragged, while a drag of this tree runs. */
	public DefaultMutableTreeNode getDraggedNode()
	{
		return dragged;
	}

	public int getSourceActions(JComponent component)
	{
		return COPY_OR_MOVE;
	}

	protected Transferable createTransferable(JComponent component)
	{
		if (dragged == null)
			return null;
		Object value = dragged.getUserObject();
		final int uid = value instanceof PeerDirectory.Peer ? ((PeerDirectory.Peer)value).getUid() : ((ClientTreeNode)value).getType();
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] {PeerNodeDataFlavor.getDataFlavor()};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return PeerNodeDataFlavor.getDataFlavor().equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
			{
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return new PeerNodeDataFlavor(tree.getClientContext(), uid);
			}
		};
	}

	protected void exportDone(JComponent source, Transferable data, int action)
	{
		dragged = null;
		((ContactsCellRenderer)tree.getCellRenderer()).treeUI.setDragNode(null);
	}
}
