/*
 * Converts between the chooser's File arrays and path strings through FilePath, one entry per
 * folder and in the same order, with null passed through both ways. The constructor expands the
 * default directory in the tree, and selectDefaultFolder selects it. The remaining methods reach
 * the inherited folder tree to set drag and mouse listeners.
 */
package qnext.external.services.common.gui.folder;

import com.zalrelix.common.dialog.choosers.folder.FolderChooser;
import com.zalrelix.common.dialog.util.PathUtils;

import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JPanel;

import qnext.external.services.lib.external.util.path.FilePath;
import qnext.services.api.SkinAPI;

/**
 * FolderChooser that opens at the default directory and exchanges its
 * selection as path strings.
 */
public class DefaultFolderChooser extends FolderChooser {

	public DefaultFolderChooser(SkinAPI api, JPanel folderTreePanel) {
		super(api, folderTreePanel);
		expandFolder(PathUtils.getDefaultDirectory());
	}

	public void selectDefaultFolder() {
		setSelectedFolder(PathUtils.getDefaultDirectory());
	}

	/** Whether the folders of the tree can be dragged out of it. */
	public void setDragEnabled(boolean enabled) {
		folderTree.setDragEnabled(enabled);
	}

	public void addTreeMouseListener(MouseListener mouseListener) {
		folderTree.addMouseListener(mouseListener);
	}

	public void removeTreeMouseListener(MouseListener mouseListener) {
		folderTree.removeMouseListener(mouseListener);
	}

	/**
	 * A null from getSelectedFolders gives null; otherwise each folder becomes a normalized path.
	 */
	public String[] getSelectedPaths() {
		File[] selectedFiles = getSelectedFolders();
		if (selectedFiles == null) {
			return null;
		}
		String[] selectedPaths = new String[selectedFiles.length];
		for (int i = 0; i < selectedPaths.length; i++) {
			selectedPaths[i] = FilePath
					.normalizedPathOf(selectedFiles[i], false);
		}
		return selectedPaths;
	}

	/**
	 * Each path becomes a File through FilePath.resolveFile; null hands null on to
	 * setSelectedFolders.
	 */
	public void setSelectedPaths(String[] paths) {
		File[] files;
		if (paths == null) {
			files = null;
		} else {
			files = new File[paths.length];
			for (int i = 0; i < files.length; i++) {
				files[i] = FilePath.resolveFile(paths[i], false);
			}
		}

		setSelectedFolders(files);
	}

}
