/*
 * Draws the Go board from an int grid of point codes, painting a stone, territory or marker image
 * at each intersection, with layout taken from the panel's column, row and spacing values. The
 * grid is indexed [row][column]. tryPlace, setGrid and clearBoard change the grid. moveCursor,
 * centerCursor and the no-argument repaint set the cursor and request a full repaint. The stone
 * under the cursor is drawn last with a highlight image, and a cursor coordinate equal to size
 * means no cursor.
 */
package qnext.external.services.games.go.board2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import qnext.external.services.games.go.client.ui.GoBoardPanel;

final class BoardCanvas extends JPanel {

	/**
	 * Point codes: 0 empty, 1 and 2 the two stone colours, 4 and 5 markers, 7 and 8 territory; any
	 * other value draws nothing.
	 */
	private int[][] grid;
	private int size;
	private int cursorX;
	private int cursorY;
	private Image whiteStone;
	private Image blackStone;
	private Image blackTerritory;
	private Image whiteTerritory;
	private Image blackCursor;
	private Image whiteCursor;
	private Image blackMarker;
	private Image whiteMarker;
	private GoBoardPanel game;
	
	BoardCanvas(GoBoardPanel game, int size) {
		initGrid(size);
		setLayout(null);
		this.game = game;
		
		whiteStone = game.getWhiteStoneImage().getIcon().getImage();
		blackStone = game.getBlackStoneImage().getIcon().getImage();
		blackTerritory = game.getWhiteStoneDeadImage().getIcon().getImage();
		whiteTerritory = game.getBlackStoneDeadImage().getIcon().getImage();
		blackCursor = game.getWhiteStoneLastImage().getIcon().getImage();
		whiteCursor = game.getBlackStoneLastImage().getIcon().getImage();
		
		whiteMarker = game.getWhiteTerritoryImage().getIcon().getImage();
		blackMarker = game.getBlackTerritoryImage().getIcon().getImage();
	}

	public void initialize() {
		setOpaque(false);
		setLayout(null);
		// Putting the cursor at size places it off the board, so the final bounds check in
		// paintComponent skips the highlight.
		cursorX = size;
		cursorY = size;
	}

	public void paintComponent (Graphics g) {
		super.paintComponent (g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		int column = game.getColumnX(size);
		int spacing = game.getHorizontalSpacing(size);
		int row = game.getRowY(size);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				int xi = 0;
				// grid[x][y] is indexed with x as the row. A stone under the cursor is skipped
				// here and drawn after the loop with the cursor image.
				if (cursorX != y || cursorY != x || (1 != grid[x][y] && 2 != grid[x][y])) {
					Image i;
					if (2 == grid[x][y]) {
						i = blackStone;
					} else if (1 == grid[x][y]) {
						i = whiteStone;
					} else if (8 == grid[x][y]) {
						i = whiteTerritory;
					} else if (7 == grid[x][y]) {
						i = blackTerritory;
					} else if (5 == grid[x][y]) {
						i = blackMarker;
						// Markers are drawn at half size and still centred: with spacing 20, xi is
						// 10, so the image is 10 wide and offset (20-10)/2 = 5 from the
						// intersection.
						xi = spacing / 2;
					} else if (4 == grid[x][y]) {
						i = whiteMarker;
						xi = spacing / 2;
					} else {
						i = null;
					}
					if (null != i) {
						// The image is centred on the intersection at (column + y*spacing, row +
						// x*spacing), with y as the screen column.
						g.drawImage(i, y * spacing + column - (spacing - xi) / 2, x * spacing + row - (spacing - xi) / 2, spacing - xi, spacing - xi, null);
					}
				}
			}
		}
		// The highlight is drawn only for an on-board cursor on a stone: code 2 gets whiteCursor
		// and code 1 gets blackCursor, and any other code returns without drawing.
		if (size > cursorX && size > cursorY) {
			Image i;
			if (2 == grid[cursorY][cursorX]) {
				i = whiteCursor;
			} else if (1 == grid[cursorY][cursorX]) {
				i = blackCursor;
			} else {
				return;
			}
			g.drawImage(i, cursorX * spacing + column - spacing / 2, cursorY * spacing + row - spacing / 2, spacing, spacing, null);
		}
	}

	public boolean tryPlace(int x, int y, int stone) {
		try {
			// An occupied point returns false. Out-of-range coordinates are caught and also return
			// false, so callers never see the exception.
			if (0 != grid[y][x]) {
				return false;
			} else {
				grid[y][x] = stone;
				return true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	private void initGrid(int size) {
		this.size = size;
		// An existing array is kept, so calling this with a new size does not resize the grid;
		// setGrid relies on this to keep the array it just installed.
		if (null == grid) {
			grid = new int[this.size][this.size];
		}
		cursorX = this.size;
		cursorY = this.size;
	}

	// repaints the whole board, keeping the current cursor
	public void repaint() {
		// Routes through moveCursor with the current cursor, which calls the four-argument repaint
		// overload, not this one, so there is no recursion.
		moveCursor(cursorX, cursorY);
	}

	/**
	 * The argument is ignored; the cursor is always reset to the off-board position.
	 */
	public void centerCursor(int cursor) {
		cursorX = size;
		cursorY = size;
		repaint(0, 0, getWidth(), getHeight());
	}

	public void moveCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
		repaint(0, 0, getWidth(), getHeight());
	}

	public int stoneAt(int x, int y) {
		// x is the column and y the row. There is no bounds check, so out-of-range values throw,
		// unlike tryPlace.
		return grid[y][x];
	}

	public void setGrid(int[][] grid) {
		this.grid = grid;
		if (null != this.grid) {
			// Size is taken from the row count, and the cursor is cleared. A null grid leaves size
			// and cursor unchanged.
			initGrid(this.grid.length);
		}
	}

	public void clearBoard() {
		// Zeroes the cells in place without repainting; callers such as BoardView.reset call
		// refresh afterwards.
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				grid[i][j] = 0;
			}
		}
	}

	public int getBoardSize() {
		return size;
	}

	public void noop() {
	}
}
