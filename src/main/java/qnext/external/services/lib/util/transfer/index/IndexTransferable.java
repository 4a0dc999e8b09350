package qnext.external.services.lib.util.transfer.index;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * Carries a List of Integer positions inside one view (a move by drag and drop) under a private
 * MIME type.
 */
public class IndexTransferable implements Transferable
{
	public static final DataFlavor indexFlavor = new DataFlavor(
		"application/x-java-list-index;class=java.util.List", null);

	private final List indexes;

	public IndexTransferable(List indexes)
	{
		this.indexes = indexes;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { indexFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return indexFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (false == isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return indexes;
	}
}
