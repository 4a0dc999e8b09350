package qnext.external.services.common.gui.table.renderer;

// SKELETON
public class TextCellRenderer {
}
