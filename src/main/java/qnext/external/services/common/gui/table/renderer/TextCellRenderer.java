package qnext.external.services.common.gui.table.renderer;

import javax.swing.table.DefaultTableCellRenderer;

import com.zalrelix.skin.SkinUtility;

/**
 * Renders a text cell in the skin's table font, aligned as given (a SwingConstants alignment).
 */
public class TextCellRenderer extends DefaultTableCellRenderer {

	private final SkinUtility utility;

	public TextCellRenderer(SkinUtility utility, int alignment) {
		this.utility = utility;
		setHorizontalAlignment(alignment);
	}

	public SkinUtility getUtility() {
		return utility;
	}
}
