package qnext.external.services.lib.external.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;

import qnext.external.services.lib.transfer.file.FileTransfer;

/**
 * The flavors of dragged or pasted files (FileTransfer) under the names the file tables ask them
 * by: a list of files is the resource a drop carries. An instance is the transferable of a drag
 * from a file table: the data it was given, in its one flavor.
 */
public class FlavorUtil extends FileTransfer implements Transferable {
	private DataFlavor flavor;

	private Object data;

	public void setTransferData(DataFlavor flavor, Object data) {
		this.flavor = flavor;
		this.data = data;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return null == flavor ? new DataFlavor[0] : new DataFlavor[] { flavor };
	}

	public boolean isDataFlavorSupported(DataFlavor f) {
		return null != flavor && flavor.equals(f);
	}

	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		if (false == isDataFlavorSupported(f)) {
			throw new UnsupportedFlavorException(f);
		}
		return data;
	}

	public static boolean isFileListTransfer(Transferable t) {
		return hasFiles(t);
	}

	public static boolean isFileTransferable(Transferable t) {
		return hasFiles(t);
	}

	public static boolean isResourceFlavor(DataFlavor flavor) {
		return isFileFlavor(flavor);
	}

	/** The files of the transferable; none when it holds no file list. */
	public static File[] extractFiles(Transferable t) {
		return getFiles(t);
	}
}
