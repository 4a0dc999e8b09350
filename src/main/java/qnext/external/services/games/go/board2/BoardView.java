/*
 * Builds the board UI inside the panel: a BoardCanvas in the grid panel and column and row
 * CoordinateLabels in the coordinate panels when those exist, then places the profile's handicap
 * stones. Game code then calls reset, setBoard, moveCursor, showStatus and the other methods,
 * which forward to the canvas or the panel. setMouseHandler wires the handler to the skin menu,
 * the panel and the canvas, and registers it on the canvas.
 */
package qnext.external.services.games.go.board2;

import java.awt.BorderLayout;

import qnext.external.services.games.go.client.model.handicap.HandicapLayout;
import qnext.external.services.games.go.client.ui.GoBoardPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.ui.swing.service.ServiceContext;

public final class BoardView {

	private int[][] grid;
	private ServiceContext context;
	private GoBoardPanel game;
	private BoardMouseHandler mouseHandler;
	private CoordinateLabels columnLabels;
	private CoordinateLabels rowLabels;
	private BoardCanvas canvas;
	private int size;

	public BoardView(GoBoardPanel game, ServiceContext context, Profile profile) {
		this.context = context;
		this.game = game;
		columnLabels = new CoordinateLabels(game, CoordinateLabels.COLUMNS);
		rowLabels = new CoordinateLabels(game, CoordinateLabels.ROWS);
		// Must run before the canvas is created, because the canvas is built with the size field.
		// The field starts at 0, so only a differing size updates the panel and labels.
		setBoardSize(profile.getBoardSize());
		game.getGridPanel().setLayout(new BorderLayout());
		canvas = new BoardCanvas(game, size);
		game.getGridPanel().add(canvas);
		if (null != game.getHCoordinatesPanel()) {
			game.getHCoordinatesPanel().setLayout(new BorderLayout());
			game.getHCoordinatesPanel().add(columnLabels);
		}
		if (null != game.getVCoordinatesPanel()) {
			game.getVCoordinatesPanel().setLayout(new BorderLayout());
			game.getVCoordinatesPanel().add(rowLabels);
		}

		// Runs after the labels are added, so their parents exist to copy font and colour from.
		styleLabels();
		placeHandicap(profile.getHandicap());
	}

	private void styleLabels() {
		if (null != columnLabels.getParent()) {
			columnLabels.setFont(columnLabels.getParent().getFont());
			columnLabels.setForeground(columnLabels.getParent().getForeground());
		}
		if (null != rowLabels.getParent()) {
			rowLabels.setFont(rowLabels.getParent().getFont());
			rowLabels.setForeground(rowLabels.getParent().getForeground());
		}
		columnLabels.setOpaque(false);
		rowLabels.setOpaque(false);
		columnLabels.setOpaque(false);
		rowLabels.setOpaque(false);
		canvas.initialize();
	}

	public void reset() {
		showStatus(0, 0);
		canvas.clearBoard();
		refresh();
	}

	/**
	 * Needs setMouseHandler to have been called first, or a null listener is passed.
	 */
	public void setInteractive(boolean isInteractive) {
		if (isInteractive) {
			canvas.addMouseListener(mouseHandler);
		} else {
			canvas.removeMouseListener(mouseHandler);
		}
	}

	public void showStatus(int blackExtraPoints, double whiteExtraPoints) {
		game.setBlackPoints("" + blackExtraPoints);
		// White's points keep a decimal only when the tenths digit is not zero: 6.5 gives 65 % 10
		// = 5 and shows "6.5", while 7.0 gives 0 and shows "7".
		if (whiteExtraPoints * 10 % 10 != 0 && whiteExtraPoints != 0) {
			game.setWhitePoints(""
					+ (whiteExtraPoints));
		} else {
			game.setWhitePoints("" + (int) (whiteExtraPoints));
		}
	}

	public void onUpdate() {
	}

	public void setClickEnabled(boolean isActive) {
		if (null != mouseHandler) {
			mouseHandler.setClickEnabled(isActive);
		}
	}

	public void setMouseHandler(BoardMouseHandler mouseHandler) {
		this.mouseHandler = mouseHandler;
		mouseHandler.setMenu(context.getServicesApi().getUtility().getSkinMenu());
		mouseHandler.setGame (game);
		mouseHandler.setClickEnabled(false);
		mouseHandler.setCanvas(canvas);
		canvas.addMouseListener(mouseHandler);
	}

	public void placeHandicap(int handicap) {
		// The grid field is reused to hold handicap coordinates as [i][0] column and [i][1] row.
		grid = HandicapLayout.getHandicapPoints(size);
		// Handicap 1 and values outside 0 to 9 place nothing; 0 passes the check but both
		// placement steps do nothing.
		if ((handicap < 0) || (handicap > 9) || handicap == 1) {
			return;
		}
		// Places pairs from the start of the layout with code 2. Handicap 5 uses entries 0 to 3,
		// then the last entry below; handicap 3 uses entries 0, 1 and 2.
		for (int i = 0; i < (handicap / 2) * 2; i++) {
			canvas.tryPlace(grid[i][0], grid[i][1], 2);
		}
		if (handicap == 3) {
			canvas.tryPlace(grid[2][0], grid[2][1], 2);
		} else if (handicap % 2 == 1) {
			canvas.tryPlace(grid[grid.length - 1][0], grid[grid.length - 1][1], 2);
		}
		canvas.repaint();
	}

	public void setBoardSize(int initSize) {
		if (size != initSize) {
			size = initSize;
			game.setBoardSize(size);
			columnLabels.setBoardSize(size);
			rowLabels.setBoardSize(size);
		}
	}

	public void setBoard(int[][] newGrid) {
		// Labels and panel are resized from the new grid's row count before the canvas adopts it.
		setBoardSize(newGrid.length);
		canvas.setGrid(newGrid);
	}

	public void moveCursor(int x, int y) {
		canvas.moveCursor(x, y);
	}

	public void refresh() {
		canvas.repaint();
	}

	public void centerCursor(int cursor) {
		canvas.centerCursor(cursor);
	}
}
