package qnext.external.services.jukebox.configurator.folderselect;

/**
 * The actions of the folder selection screen: share the folder picked in the file system view,
 * and stop sharing the folders selected in the table of shared folders.
 */
public interface FolderSelectionActions {

	void addSelectedFolder();

	void removeSelectedFolders();
}
