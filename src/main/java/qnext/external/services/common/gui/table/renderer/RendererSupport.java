package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import com.zalrelix.skin.SkinUtility;

/**
 * Installs the skin's renderers on a table for the cell types beside text: a Boolean cell shows
 * the skin's check box.
 */
public final class RendererSupport {

	private RendererSupport() {
	}

	public static void install(final SkinUtility utility, JTable table) {
		table.setDefaultRenderer(Boolean.class, new TableCellRenderer() {
			private final JCheckBox checkBox = utility.createTemplateCheckBox();

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				checkBox.setHorizontalAlignment(SwingConstants.CENTER);
				checkBox.setSelected(Boolean.TRUE.equals(value));
				checkBox.setOpaque(isSelected);
				checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
				return checkBox;
			}
		});
	}
}
