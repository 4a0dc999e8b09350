/*
 * Paints board coordinates along one edge. The column style draws letters from 'A' centred under
 * each column, and the row style draws numbers from size down to 1, top to bottom. Positions come
 * from the panel's geometry for the current size, and setBoardSize updates the count and repaints.
 */
package qnext.external.services.games.go.board2;

import java.awt.Graphics;

import javax.swing.JPanel;

import qnext.external.services.games.go.client.ui.GoBoardPanel;

class CoordinateLabels extends JPanel {
	public static final int ROWS = 1;
	public static final int COLUMNS = 2;

	private int size;
	private final int style;
	private GoBoardPanel game;

	public CoordinateLabels(GoBoardPanel game, int style) {
		this.game = game;
		this.style = style;
	}

	public void paintComponent(Graphics g) {
		if (COLUMNS == style) {
			int columnX = game.getColumnX(size);
			int horizontalSpacing = game.getHorizontalSpacing(size);
			for (int i = 0; i < size; i++) {
				// Letters run consecutively from 'A' with none skipped, so 19 columns read A to S.
				String s = "" + (char) (i + 65);
				// x centres the text on the column by subtracting half its width; y puts the
				// baseline about half the font size below the panel's midline.
				g.drawString(s, i * horizontalSpacing + columnX
						- getFontMetrics(getFont()).stringWidth(s) / 2,
						(getHeight() + getFont().getSize()) / 2);
			}
		} else if (ROWS == style) {
			int rowY = game.getRowY(size);
			int verticalSpacing = game.getVerticalSpacing(size);
			for (int i = 0; i < size; i++) {
				// The top row is labelled with size, so row index 0 on a 19 board shows "19".
				String s = "" + (size - i);
				g.drawString(s, (getWidth() - getFontMetrics(getFont())
						.stringWidth(s)) / 2, i * verticalSpacing + rowY
						+ getFont().getSize() / 2);
			}
		}
	}

	public void setBoardSize(int size) {
		this.size = size;
		repaint();
	}
}
