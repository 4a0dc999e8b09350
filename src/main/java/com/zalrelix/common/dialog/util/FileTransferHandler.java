package com.zalrelix.common.dialog.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drags files out of a component as a Java file list; the subclass says which files.
 */
public abstract class FileTransferHandler extends TransferHandler
{
	private final int sourceActions;

	/**
	 * @param importActions the drop actions: files are only dragged out of the choosers, nothing is
	 *            dropped on them, so TransferHandler's refusal of every import stands
	 * @param sourceActions the drag actions offered
	 */
	public FileTransferHandler(int importActions, int sourceActions)
	{
		this.sourceActions = sourceActions;
	}

	protected abstract File[] getExportedFiles(JComponent source);

	public int getSourceActions(JComponent c)
	{
		return sourceActions;
	}

	protected Transferable createTransferable(JComponent c)
	{
		final File[] files = getExportedFiles(c);
		if (files == null || files.length == 0)
			return null;
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
			{
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return Arrays.asList(files);
			}
		};
	}
}
