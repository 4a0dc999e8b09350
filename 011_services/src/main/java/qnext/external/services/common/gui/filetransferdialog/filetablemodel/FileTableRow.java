package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

// SKELETON
public class FileTableRow {
}
