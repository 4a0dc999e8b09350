/*
 * Accepts drops of peer nodes and hands the dropped peer's uid, with this target's name, to the
 * video node's actionPerformed; drags that offer no peer node flavor are rejected while hovering.
 */
package qnext.peernode.video;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import qnext.services.peernode.PeerNodeDataFlavor;

public final class PeerNodeDropTarget extends DropTarget
{
	private String targetName;

	protected PeerNodeDropTarget(String targetName)
	{
		this.targetName = targetName;
	}

	/**
	 * Matches on the representation class only, so any flavor whose class is PeerNodeDataFlavor
	 * qualifies.
	 */
	private boolean supportsPeerNodeFlavor(DataFlavor[] flavors)
	{
		for (int i = 0; i < flavors.length; i++)
		{
			if (flavors[i].getRepresentationClass() == PeerNodeDataFlavor.class)
				return true;
		}

		return false;
	}

	public void dragOver(DropTargetDragEvent evt)
	{
		super.dragOver(evt);

		if (!supportsPeerNodeFlavor(evt.getCurrentDataFlavors()))
			evt.rejectDrag();
	}

	public void drop(DropTargetDropEvent evt)
	{
		boolean accepted = false;
		try
		{
			if ((supportsPeerNodeFlavor(evt.getCurrentDataFlavors()) == false) ||
				(evt.getCurrentDataFlavors().length <= 0))
				return;

			evt.acceptDrop(evt.getDropAction());
			// The flag decides the failure call below: before acceptDrop the drop is rejected,
			// after it the drop is completed as failed.
			accepted = true;

			Object object = evt.getTransferable().getTransferData(
					PeerNodeDataFlavor.getDataFlavor());

			if (object instanceof PeerNodeDataFlavor)
			{
				PeerNodeDataFlavor flavor = (PeerNodeDataFlavor) object;

				VideoManager.getInstance().getVideoNode().actionPerformed(
					flavor.getPeerNodeWrapper().getUID(), targetName);
			}

			evt.dropComplete(true);
		}
		catch (Exception ex)
		{
			// Any exception, including a missing video node, fails the drop.
			if (accepted)
				evt.dropComplete(false);
			else
				evt.rejectDrop();
		}
	}
}
