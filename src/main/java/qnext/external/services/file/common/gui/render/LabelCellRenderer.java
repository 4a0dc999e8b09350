package qnext.external.services.file.common.gui.render;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import com.zalrelix.skin.SkinUtility;

import qnext.external.services.common.gui.table.renderer.TextCellRenderer;

/**
 * Renders a cell whose value is a JLabel (a file's icon and name): its icon and text, the text
 * below the icon (vertical layout, large icons) or beside it (horizontal layout).
 */
public class LabelCellRenderer extends TextCellRenderer {
    private boolean vertical;

    public void setVerticalLayout() {
        vertical = true;
    }

    public void setHorizontalLayout() {
        vertical = false;
    }

    public LabelCellRenderer(SkinUtility utility) {
        super(utility, LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (false == value instanceof JLabel) {
            setIcon(null);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        JLabel label = (JLabel) value;
        super.getTableCellRendererComponent(table, label.getText(), isSelected, hasFocus, row, column);
        setIcon(label.getIcon());
        setHorizontalAlignment(vertical ? CENTER : LEFT);
        setVerticalTextPosition(vertical ? BOTTOM : CENTER);
        setHorizontalTextPosition(vertical ? CENTER : RIGHT);
        return this;
    }
}
