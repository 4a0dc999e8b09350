package qnext.external.services.lib.transfer.file;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

/**
 * Files dragged or pasted as a list of files.
 */
public class FileTransfer {

	public static boolean isFileFlavor(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	public static boolean hasFiles(Transferable t) {
		return t.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	/** The files of the transferable; none when it holds no file list. */
	public static File[] getFiles(Transferable t) {
		try {
			List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
			return (File[]) files.toArray(new File[files.size()]);
		} catch (Exception e) {
			return new File[0];
		}
	}
}
