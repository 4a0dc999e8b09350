package qnext.external.services.common.gui.style;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The borders of a cell of a skinned list: a thin line around the focused cell, empty space of
 * the same width around the others.
 */
public class Borders {

	public static Border selectedBorder() {
		Color color = UIManager.getColor("List.focusCellHighlight");
		return BorderFactory.createLineBorder(color == null ? Color.GRAY : color, 1);
	}

	public static Border normalBorder() {
		return BorderFactory.createEmptyBorder(1, 1, 1, 1);
	}
}
