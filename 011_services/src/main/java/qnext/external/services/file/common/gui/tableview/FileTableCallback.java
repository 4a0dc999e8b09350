package qnext.external.services.file.common.gui.tableview;

/**
 * Renames an item of a file table once the user edited its name in place.
 */
public interface FileTableCallback {

    /** Renames the item; false when it stays as it was. */
    boolean renameItem(String oldName, String newName);
}
