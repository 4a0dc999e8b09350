package qnext.external.services.chess;

import com.zalrelix.skin.InstanceImage;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;

/**
 * Mouse tracking for the board. Selection and drag targets are stored as row and column. A value
 * of -1 means none.
 */
public class BoardMouseListener implements MouseMotionListener {

	ChessGame owner;

	int selectedRow = -1;
	int selectedCol = -1;
	int dragRow = -1;
	int dragCol = -1;

	Point pressPoint, originPoint;
	public InstanceImage draggedImage = null;



	public BoardMouseListener(ChessGame owner) {
		this.owner = owner;
	}

	/**
	 * Returns the row in x and the column in y, or (-1,-1) when no square is hit. The bounds are
	 * strict. For a square at (10,20) that is 30 by 30, x from 11 to 39 hits, while points on the
	 * edges hit nothing.
	 */
	public Point squareAt(Point p) {
		Point dropped = new Point(-1, -1);
		new WeakReference(dropped);
		int foundRow = -1;
		int foundCol = -1;
		for (int i = 0; i < ChessProtocol.GRID_SIZE; i++) {
			for (int j = 0; j < ChessProtocol.GRID_SIZE; j++) {
				Point leftc = owner.boardView.squareImages[i][j].getLocation();
				double h = owner.boardView.squareImages[i][j].getHeight();
				double w = owner.boardView.squareImages[i][j].getWidth();
				Point rightc = new Point();
				new WeakReference(rightc);
				rightc.setLocation(leftc.getX() + w, leftc.getY() + h);

				if (p.getX() > leftc.getX()
						&& p.getY() > leftc.getY()
						&& p.getX() < rightc.getX()
						&& p.getY() < rightc.getY()) {
					foundRow = i;
					foundCol = j;
					break;
				}
			}
		}
		if ((foundRow >= 0) && (foundCol >= 0)) {
			dropped.setLocation(foundRow, foundCol);
		} else
			return dropped;
		return dropped;
	}


	public void mouseMoved(MouseEvent e) {
		owner.statusLabel.getName();
		//If an icon image gets stuck, it gets reset here
		if (owner.statusLabel.getName() != null) {
			// The name of resetMarker works as a one-shot flag. While it is set, any prompts on
			// display are hidden, and then it is cleared.
			if (owner.controller.drawDialog != null) {
				if (owner.controller.awaitingNewGame)
					owner.controller.drawDialog.hideDialog();
			}
			if (owner.controller.messageDialog != null) {
				if (owner.controller.pendingTakeBack)
					owner.controller.messageDialog.hideDialog();
			}
			owner.statusLabel.setName(null);
		}
		// Highlighting only happens in MODE_TWO_B, before the game ends, and for an admin or owner
		// who is not just observing as admin. mouseDragged repeats these checks.
		if (owner.controller.getStatus() != ChessConstants.MODE_TWO_B) {
			return;
		}
		if (owner.locked) { //No editing if the game has finished
			return;
		}
		//If the user is not Admin or Owner
		if ((!owner.controller.isComputerOpponent) && (!owner.controller.isTurnConsistent())) {
			return;
		}
		//If the Admin is Observing from the server side
		if (owner.controller.isComputerOpponent && owner.controller.canResign && !owner.controller.isTurnConsistent()) {
			return;
		}

		Point dropped = squareAt(e.getPoint());
		if ((dropped.getX() < 0.0) || (dropped.getY() < 0.0)) {
			//The cursor is not over a square
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		int row = (int) dropped.getX();
		int col = (int) dropped.getY();

		// Staying on the same square does nothing, so highlights are not redrawn on every move
		// event.
		if (selectedRow == row && selectedCol == col)
			return;

		//Release the previous square if we were attached to one
		if (!((selectedRow == row) && (selectedCol == col)) && selectedRow >= 0) {
			if (!owner.isSelected(selectedRow, selectedCol)) {
				owner.updateSquare(false, false, true, selectedRow, selectedCol);
			}
		}

		//This is a piece we can grab
		if (owner.moveHintMatrix[row][col]) {
			//Grab a new square if we aren't already attached to one
			if (!owner.isSelected(row, col)) {
				owner.updateSquare(true, false, true, row, col);
			}
			selectedRow = row;
			selectedCol = col;
		} else {
			//Don't care anymore
			selectedRow = -1;
			selectedCol = -1;
			//If nobody changed the cursor, reset it
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		//This is a square we can move to. We should be currently
		//attached to a selected square (we hope)
		if (owner.selecting && owner.attackHintMatrix[row][col]) {
			//If we havn't been attached yet (we should be)
			if (!owner.isSelected(row, col)) {
				owner.updateSquare(true, true, false, row, col);
			}
			selectedRow = row;
			selectedCol = col;
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (owner.controller.getStatus() != ChessConstants.MODE_TWO_B) {
			return;
		}
		if (owner.locked) { //No editing if the game has finished
			return;
		}
		//If the user is not Admin or Owner
		if ((!owner.controller.isComputerOpponent) && (!owner.controller.isTurnConsistent())) {
			return;
		}
		//If the Admin is Observing from the server side
		if (owner.controller.isComputerOpponent && owner.controller.canResign && !owner.controller.isTurnConsistent()) {
			return;
		}


		//If we're not over a square, dont do anything
		if (selectedRow < 0) {
			return;
		}

		int modEx = e.getModifiersEx();

		if ((modEx & MouseEvent.BUTTON1_DOWN_MASK) != 0) { //Drag with 1st mouse button
			int toDrag_Row = selectedRow;
			int toDrag_Col = selectedCol;

			//If we can't grab this square, dont do anything
			if (!owner.moveHintMatrix[toDrag_Row][toDrag_Col]) {
				return;
			}

			// The first drag event copies the piece into dragImages[0] and hides the real piece. A
			// non-null draggedImage marks a drag in progress.
			if (draggedImage == null) {
				owner.boardView.markerImages[0].setIcon(owner.boardView.squareImages[toDrag_Row][toDrag_Col].getIcon());
				owner.boardView.markerImages[0].setSize(owner.boardView.squareImages[toDrag_Row][toDrag_Col].getSize());
				owner.boardView.markerImages[0].setLocation(owner.boardView.squareImages[toDrag_Row][toDrag_Col].getLocation());
				owner.boardView.markerImages[0].setVisible(true);
				pressPoint = e.getPoint();
				originPoint = owner.boardView.squareImages[toDrag_Row][toDrag_Col].getLocation();

				draggedImage = owner.boardView.squareImages[toDrag_Row][toDrag_Col];
				owner.boardView.squareImages[toDrag_Row][toDrag_Col].setVisible(false);
			}

			// The image keeps the offset from the press point. With origin (60,90), press (70,100)
			// and cursor (85,130), it is drawn at (75,120).
			int x = (int) (originPoint.getX() + (e.getPoint().getX() - pressPoint.getX()));
			int y = (int) (originPoint.getY() + (e.getPoint().getY() - pressPoint.getY()));
			owner.boardView.markerImages[0].setLocation(x, y);

			//Are we over a square?
			Point dropped = squareAt(e.getPoint());
			if ((dropped.getX() < 0.0) || (dropped.getY() < 0.0)) {
				return;
			}
			int row = (int) dropped.getX();
			int col = (int) dropped.getY();

			// Repeated events over the same target square do nothing.
			if (dragRow == row && dragCol == col)
				return;

			if ((dragRow != row) || (dragCol != col)) {
				//Release old square if we were previously attached to one
				if ((dragRow >= 0) && !owner.isSelected(dragRow, dragCol)) {
					owner.updateSquare(false, false, true, dragRow, dragCol);
				}
				//We are no longer pointing to a square
				dragRow = -1;
				dragCol = -1;
			}
			//This is a square we can move to,
			//we are currently dragging a selected square
			if (owner.selecting && owner.attackHintMatrix[row][col]) {
				//Since we can move to this, we'll attach to it :-)
				owner.updateSquare(true, true, false, row, col);
				dragRow = row;
				dragCol = col;
				// dropSquare receives the row and column, not pixel coordinates.
				owner.pressPoint.setLocation(squareAt(e.getPoint()));

			}
		}
	}

}
