package qnext.external.services.common.gui.border;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The borders of table and tree cells: an empty one, and for the focused row a line drawn round
 * the whole row (first, middle and last cell each draw their part).
 */
public class SkinBorders {

	private static Color focusColor() {
		Color c = UIManager.getColor("Table.focusCellForeground");
		return (null == c) ? Color.DARK_GRAY : c;
	}

	public static Border defaultBorder() {
		return BorderFactory.createEmptyBorder(1, 1, 1, 1);
	}

	public static Border firstCellFocusBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, focusColor()),
				BorderFactory.createEmptyBorder(0, 0, 0, 1));
	}

	public static Border middleCellFocusBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, focusColor()),
				BorderFactory.createEmptyBorder(0, 1, 0, 1));
	}

	public static Border lastCellFocusBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, focusColor()),
				BorderFactory.createEmptyBorder(0, 1, 0, 0));
	}

	/** The border of one focused cell on its own. */
	public static Border focusedBorder() {
		return BorderFactory.createLineBorder(focusColor());
	}

	public static Border unfocusedBorder() {
		return defaultBorder();
	}

	public static Border getPlainBorder() {
		return defaultBorder();
	}

	public static Border getFocusedFirstBorder() {
		return firstCellFocusBorder();
	}

	public static Border getFocusedMiddleBorder() {
		return middleCellFocusBorder();
	}

	public static Border getFocusedLastBorder() {
		return lastCellFocusBorder();
	}
}
