package qnext.external.services.common.gui.table.multitypetablemodel;

// SKELETON
public class TableRow {
}
