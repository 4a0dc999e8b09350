package qnext.external.services.common.gui.table.enhanced;

// SKELETON
public class EnhancedTable {
}
