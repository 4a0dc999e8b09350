package qnext.external.services.file.common.gui.tableview;

/**
 * Renames an item of a file table once the user edited its name in place.
 */
public interface FileTableCallback {

    /** Finishes the in-place edit of the item's name; false when it stays as it was. */
    boolean commitRename(String oldName, String newName);
}
