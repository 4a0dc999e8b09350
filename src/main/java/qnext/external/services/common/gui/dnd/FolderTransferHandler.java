package qnext.external.services.common.gui.dnd;

/**
 * The FileDropHandler of a FolderDropTarget: the dropped files go to its addFolder.
 */
public class FolderTransferHandler extends FileDropHandler {

	public FolderTransferHandler(FolderDropTarget target) {
		super(target);
	}
}
