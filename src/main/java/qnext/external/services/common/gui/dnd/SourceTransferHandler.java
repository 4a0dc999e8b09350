/*
 * Accepts drops that carry a Java file list and offers each file in it to a TransferSource, and
 * reports the drop as taken when at least one file was accepted.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Hands the files dropped on a component to its {@link TransferSource}, one by one.
 */
public class SourceTransferHandler extends TransferHandler {

	private final TransferSource source;

	public SourceTransferHandler(TransferSource source) {
		this.source = source;
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors) {
		// Only the offered flavors are checked here, so any drop that lists the file-list flavor
		// is allowed.
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	/** True when at least one file was taken. */
	@Override
	public boolean importData(JComponent component, Transferable t) {
		if (!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return false;
		}
		boolean taken = false;
		try {
			List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
			for (Iterator it = files.iterator(); it.hasNext();) {
				// The |= lets every file be offered even after one is refused.
				taken |= source.onFileDropped((File) it.next());
			}
		} catch (Exception e) {
			return false;
		}
		return taken;
	}
}
