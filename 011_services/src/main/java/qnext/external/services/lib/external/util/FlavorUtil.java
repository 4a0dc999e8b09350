package qnext.external.services.lib.external.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;

import qnext.external.services.lib.transfer.file.FileTransfer;

/**
 * The flavors of dragged or pasted files (FileTransfer) under the names the file tables ask them
 * by: a list of files is the resource a drop carries.
 */
public class FlavorUtil extends FileTransfer {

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
