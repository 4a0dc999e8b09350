package qnext.external.services.common.gui.table;

// SKELETON
public class IconTableModel {
}
