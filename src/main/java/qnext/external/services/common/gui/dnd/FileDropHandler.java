/*
 * Accepts drops that carry a file flavor and passes every dropped file to a FileHandler, and
 * offers only copy as a source action. canImport scans the flavors with FileTransfer.isFileFlavor;
 * importData repeats that check, extracts the files with FileTransfer.getFiles and hands them one
 * at a time to the handler. Any failure during import is logged as a warning and reported as
 * false.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.transfer.file.FileTransfer;

/**
 * Drop handler class for file system files.
 *
 */
public class FileDropHandler extends TransferHandler {
	private static final int SOURCE_ACTIONS = COPY;

	private FileHandler handler;

	public FileDropHandler(final FileHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getSourceActions(final JComponent c) {
		return SOURCE_ACTIONS;
	}

	@Override
	protected void exportDone(final JComponent source, final Transferable data, final int action) {
	}

	@Override
	public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors) {
		// Returns true at the first file flavor; an empty array yields false.
		for (int i = 0; i < transferFlavors.length; i++) {
			if (true == FileTransfer.isFileFlavor(transferFlavors[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean importData(final JComponent c, final Transferable t) {
		// The handler's boolean results are ignored, so the import reports true even if it
		// declined files; any Throwable from extraction or handling gives false.
		if (this.canImport(c, t.getTransferDataFlavors())) {
			try {
				importFiles(c, FileTransfer.getFiles(t));
				return true;
			} catch (Throwable w) {
				DebugLog.logThrowableAt(w, DebugLog.ErrorLevel.WARN);
				return false;
			}
		} else {
			return false;
		}
	}

	private void importFiles(final JComponent c, final File fileList[]) {
		// A null handler or file array is only logged, and importData still returns true.
		if (null == handler || null == fileList) {
			DebugLog.log("Cannot perform DND", DebugLog.ErrorLevel.INFO, false);
		} else {
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				handler.handleFile(file);
			}
		}
	}
}
