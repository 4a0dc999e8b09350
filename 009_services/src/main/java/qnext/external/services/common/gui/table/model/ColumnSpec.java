package qnext.external.services.common.gui.table.model;

// SKELETON
public class ColumnSpec {
}
