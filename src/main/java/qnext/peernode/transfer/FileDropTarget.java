/*
 * Turns files dropped on the transfer window into one transfer batch. drop reads either a Java
 * file list or newline-separated file: URIs. collectFiles then walks each item, recursing into
 * directories, and adds every path to a single TransferBatch that is flushed once the walk ends.
 */
package qnext.peernode.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileDropTarget extends DropTarget {
	private PeerFileTransferWindow window;

	/**
	 * Base directory passed with every entry of the current drop; it is reset to empty before each
	 * batch.
	 */
	private String lastDirectory = "";

	public FileDropTarget(PeerFileTransferWindow window) {
		this.window = window;
	}

	private void collectFiles(Object object, boolean first, TransferBatch queue) {
		if (!(object instanceof File))
			return;

		File file = (File) object;

		if (first && lastDirectory.length() == 0) {
			File parentDir = file.getParentFile();
			if (parentDir != null)
				lastDirectory = parentDir.getAbsolutePath();
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int loop = 0; files != null && loop < files.length; loop++) {
				collectFiles(files[loop], false, queue);
			}
		}
		// A directory is added after its contents, so its children come before it in the batch.
		queue.addEntry(file.getAbsolutePath(), lastDirectory);
	}

	public void drop(DropTargetDropEvent event) {
		boolean accepted = false;
		try {
			// Only drops that offer at least one data flavor are accepted.
			if (event.getCurrentDataFlavors().length > 0) {
				event.acceptDrop(event.getDropAction());
				accepted = true;
				Object object = null;

				if (event.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					object = event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				} else if (event.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor)) {
					object = event.getTransferable().getTransferData(DataFlavor.stringFlavor);
					StringTokenizer st = new StringTokenizer((String) object, "\r\n");
					List v = new ArrayList();
					while (st.hasMoreTokens()) {
						String line = st.nextToken();
						// Lines that are not file: URIs, and files that no longer exist, are
						// skipped; if none remain, nothing is queued but the drop still completes.
						if (line.toLowerCase().startsWith("file:")) {
							File file = new File(new URI(line));
							if (file.exists())
								v.add(file);
						}
					}
					if (v.size() > 0)
						object = v;
					else
						object = null;
				}

				if (object instanceof List) {
					try {
						// The wait cursor stays up during the directory walk and is restored in
						// the finally block even if collecting fails.
						window.getWindow().setCursor(window.getPeerMenuAPI().getCursorWait());
						lastDirectory = "";
						TransferBatch queue = new TransferBatch(window);
						List list = (List) object;
						for (int loop = 0; loop < list.size(); loop++) {
							collectFiles(list.get(loop), true, queue);
						}
						queue.flush();
					} finally {
						window.getWindow().setCursor(window.getPeerMenuAPI().getCursorNormal());
					}
				}
				event.dropComplete(true);
			}
		} catch (Exception e) {
			// Any failure here fails the drop, including a malformed URI.
			if (accepted)
				event.dropComplete(false);
			else
				event.rejectDrop();
		}
	}
}
