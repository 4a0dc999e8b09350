package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * A FileHandler that takes the dropped files as folders: each one goes to addFolder.
 */
public interface FolderDropTarget extends FileHandler {

	/** Adds one dropped folder; false when it is not taken. */
	boolean addFolder(File folder);

	default boolean handleFile(File file) {
		return addFolder(file);
	}
}
