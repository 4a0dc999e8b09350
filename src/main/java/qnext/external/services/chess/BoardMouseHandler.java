/*
 * Tracks the mouse over the 2D chess board: motion highlights squares the player may move from or
 * attack, and a left-button drag lifts the piece image into a floating label that follows the
 * cursor. mouseMoved records the square under the cursor in hoverRow/hoverCol, and mouseDragged
 * starts only from that square, so a drag needs an earlier move event over a hinted square. Both
 * handlers first check canInteract, and both turn pixels into squares through squareAt, which
 * scans the highlight cells of the board view. The drop target during a drag is tracked separately
 * in dragRow/dragCol, and its cell coordinates are written to the board's pressPoint.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.InstanceImage;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;

// Handles mouse interaction with the board - required information is the current mouse position and button (and modifiers) pressed.
public class BoardMouseHandler implements MouseMotionListener {

    /**
     * Square highlighted as the drop target during a drag, or -1 when there is none; it is kept
     * apart from the hover square so that each highlight can be cleared on its own.
     */
    int dragRow = -1;
    int dragCol = -1;
    ChessGame board;
    /**
     * Square highlighted by the last mouse move; -1 means none, and mouseDragged refuses to start
     * a drag in that case.
     */
    int hoverRow = -1;
    int hoverCol = -1;
    /**
     * pressPoint and pieceOrigin are captured on the first drag event: the mouse position at that
     * moment and the pixel location of the piece's square, used to offset the floating label.
     */
    Point pressPoint;
    Point lastPoint;
    Point pieceOrigin;
    public InstanceImage draggedImage = null;

    public BoardMouseHandler(ChessGame aBoard) {
        board = aBoard;
    }

    /**
     * Status must be 2. Against a human opponent isTurnConsistent must also hold, while a computer
     * opponent is blocked only when canResign is set and the turn is inconsistent. A locked board
     * blocks both kinds of game.
     */
    public boolean canInteract() {
        boolean interactAllowed = true;
        // Disable mouse interaction unless the game status allows it, the player may move and the game is not over.
        if (board.controller.getStatus() != 2) {
            interactAllowed = false;
        } else if (!(board.controller.isComputerOpponent || board.controller.isTurnConsistent())) {
            interactAllowed = false;
        } else if (board.locked) {
            interactAllowed = false;
        } else if (board.controller.isComputerOpponent && board.controller.canResign && !board.controller.isTurnConsistent()) {
            interactAllowed = false;
        }
        return interactAllowed;
    }

    public void mouseMoved(MouseEvent e) {
        // dismiss interactive hint message if it's there
        String hintMessage = board.statusLabel.getName();
        if (hintMessage != null) {
            if ((board.messageTimer != null) && board.messageTimer.isRunning()) {
                board.messageTimer.stop();
            }
            if ((board.clockTimer != null) && board.clockTimer.isRunning()) {
                board.clockTimer.stop();
            }
            board.statusLabel.setName(null);
        }
        if (!(canInteract())) {
            return;
        }
        Point sq = squareAt(e.getPoint());
        int row = (int) sq.getX();
        int col = (int) sq.getY();
        // Off-board positions reset the cursor but leave the previous hover highlight in place.
        if (sq.getX() < 0 || sq.getY() < 0) {
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        } else if (hoverRow == row && hoverCol == col) {
            return;
        } else if (hoverRow != row || hoverCol != col) {
            // The old hover square gets its normal look back unless it holds the selected piece,
            // whose highlight must stay.
            if (hoverRow >= 0 && !board.isSelected(hoverRow, hoverCol)) {
                board.updateSquare(false, true, true, hoverRow, hoverCol);
            }
        }
        //  check if you can move to this square, if yes highlight the square
        if (board.moveHintMatrix[row][col]) {
            board.updateSquare(true, false, true, row, col);
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            hoverRow = row;
            hoverCol = col;
        } else {
            hoverRow = -1;
            hoverCol = -1;
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // While a piece is selected, an attackable square also counts as hovered and gets the hand
        // cursor, overriding the reset in the else branch above.
        if (board.selecting && board.attackHintMatrix[row][col]) {
            board.updateSquare(true, true, false, row, col);
            hoverRow = row;
            hoverCol = col;
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (!(canInteract())) {
            return;
        }
        // A drag can only begin from a square that the last mouse move highlighted.
        if (hoverRow < 0) {
            return;
        }
        int buttonMask = e.getModifiersEx();
        boolean leftButton = ((buttonMask & InputEvent.BUTTON1_DOWN_MASK) != 0);
        if (!leftButton) {
            return;
        }
        int row = hoverRow;
        int col = hoverCol;
        // Set-up runs only while draggedImage is null: the square's icon is copied into the
        // floating label at the same size and place and the square is hidden, so the piece appears
        // lifted.
        if (draggedImage == null) {
            if (!board.moveHintMatrix[row][col]) {
                return;
            }
            board.boardView2D.sideIndicators[0].setIcon(board.boardView2D.squares[row][col].getIcon());
            board.boardView2D.sideIndicators[0].setSize(board.boardView2D.squares[row][col].getSize());
            board.boardView2D.sideIndicators[0].setLocation(board.boardView2D.squares[row][col].getLocation());
            board.boardView2D.sideIndicators[0].setVisible(true);
            board.boardView2D.squares[row][col].setVisible(false);
            draggedImage = board.boardView2D.squares[row][col];
            pressPoint = e.getPoint();
            pieceOrigin = board.boardView2D.squares[row][col].getLocation();
        }
        // Move the drag label so that it follows the mouse
        int newX = (int) (pieceOrigin.getX() + (e.getPoint().getX() - pressPoint.getX()));
        int newY = (int) (pieceOrigin.getY() + (e.getPoint().getY() - pressPoint.getY()));
        board.boardView2D.sideIndicators[0].setLocation(newX, newY);
        Point sq = squareAt(e.getPoint());
        // Over a border or off the board the label still moves, but the target highlight is left
        // as it is.
        if (sq.getX() < 0 || sq.getY() < 0) {
            return;
        } else {
            row = (int) sq.getX();
            col = (int) sq.getY();
            if (dragRow == row && dragCol == col) {
                return;
            } else if (dragRow != row || dragCol != col) {
                // Leaving a target square restores its normal look unless it holds the selected
                // piece; the target then stays cleared until a valid attack square is reached.
                if (dragRow >= 0 && !board.isSelected(dragRow, dragCol)) {
                    board.updateSquare(false, true, true, dragRow, dragCol);
                }
                dragRow = -1;
                dragCol = -1;
            }
        }
        if (board.selecting && board.attackHintMatrix[row][col]) {
            board.updateSquare(true, true, false, row, col);
            dragRow = row;
            dragCol = col;
            // The board's pressPoint receives cell coordinates, not pixels: x is the row and y the
            // column, as returned by squareAt.
            board.pressPoint.setLocation(squareAt(e.getPoint()));
        }
    }

    /**
     * Returns the cell as a Point with x = row and y = column, or (-1,-1) when pos lies in no
     * highlight cell. Containment is strict, so a point exactly on a cell edge matches nothing:
     * for a cell at (40,80) sized 40x40, (50,90) gives that cell but (40,90) does not.
     */
    public Point squareAt(Point pos) {
        Point square = new Point(-1, -1);
        WeakReference weakSquare = new WeakReference(square);
        int row = -1;
        int col = -1;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                Point a = board.boardView2D.highlights[i][j].getLocation();
                // The cell width gives the horizontal extent and the cell height the vertical extent.
                double b = a.getX() + board.boardView2D.highlights[i][j].getWidth();
                double q = a.getY() + board.boardView2D.highlights[i][j].getHeight();
                Point c = new Point();
                new WeakReference(c);
                c.setLocation(b, q);
                if ((pos.getX() > a.getX() && pos.getY() > a.getY()) && (pos.getX() < c.getX() && pos.getY() < c.getY())) {
                    row = i;
                    col = j;
                    // break leaves only the column loop; the row loop keeps scanning, so a later
                    // row that also contains pos would replace this result.
                    break;
                }
            }
        }
        if (row < 0 || col < 0) {
            return square;
        }

        square.setLocation(row, col);
        return square;
    }
}
