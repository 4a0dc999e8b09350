package qnext.external.services.checkers;

import com.zalrelix.skin.InstanceImage;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;

/**
 * Tracks the hovered and dragged squares of the board. A row or column of -1 means no square.
 */
public class BoardMouseListener implements MouseMotionListener
{
	CheckersView board;
	/** This is the previous row the listener was over or selected. */
	byte hoverRow = -1;
	/** This is the previous column the listener was over or selected. */
	byte hoverCol = -1;
	/** This is the previous row the dragged piece was over. */
	byte dragRow = -1;
	/** This is the previous column the dragged piece was over. */
	byte dragCol = -1;
	/** The start of the drag. */
	Point dragStart;
	/** The start location of the dragged piece. */
	Point dragOrigin;
	/** This is the current dragged piece. */
	public InstanceImage dragImage = null;
	
	public BoardMouseListener ( CheckersView board )
	{
		this.board = board;
	}

	/**
	 * This method returns the square of the board that the mouse exists in.
	 *
	 * @param location This is the current location of the mouse cursor.
	 * @return A Point instace specified with x and y being the
	 * row and column respectively.  If the cursor is not valid, then the
	 * x and y values are both -1.
	 */
	public Point squareAt ( Point location )
	{
		// The result stays (-1,-1) when no square contains the point.
		Point where2 = new Point(-1,-1);
		WeakReference temp_ref = new WeakReference(where2);

		byte row = -1;
		byte column = -1;

		// Find the square whose bounds contain the location
		for (byte r = 0; r < 8; r++)
		{
			// The break leaves only this inner loop. The outer loop keeps scanning, and a later
			// matching square would overwrite the result.
			for (byte c = 0; c < 8; c++)
			{
				Point r1 = board.gridPanel.pieceImages[r][c].getLocation();

				double height = board.gridPanel.pieceImages[r][c].getHeight();

				double width = board.gridPanel.pieceImages[r][c].getWidth();

				// Bottom-right corner of the square
				Point offset = new Point();
				temp_ref = new WeakReference(offset);
				offset.setLocation(r1.getX()+width, r1.getY()+height);

				// The comparisons are strict, so a point on a square's edge matches nothing. For a
				// 30-pixel square at (30,30), x = 30 and x = 60 miss, while x = 45 hits.
				if ((location.getX() > r1.getX()) && (location.getY() > r1.getY()) && 
					(location.getX() < offset.getX()) &&
					(location.getY() < offset.getY()))
				{
					// x holds the row and y the column, the reverse of screen x and y.
					row = r;
					column = c;
					break;
				}
			}
		}
		
		if(row >= 0 && column >= 0)
			where2.setLocation(row,column);

		return where2;
	}
	
	/**
	 * This method handles mouse movement over the board, placing a 
	 * highlight over the piece.
	 */
	public void mouseMoved ( MouseEvent me )
	{
		board.boardHolder.getName();
		// A non-null holder name acts as a request to clear any shown notice or alert on the next
		// move. Resetting the name to null makes that happen only once.
		if ( board.boardHolder.getName() != null )
		{	// The user wants the issue cleared
			if ( board.game.drawDialog != null && board.game.waitingRequest )
			{	// Delete the message
				board.game.drawDialog.close();
			}
			if ( board.game.infoDialog != null && board.game.cancelPending )
			{	// Delete the message
				board.game.infoDialog.close();
			}
			board.boardHolder.setName ( null );
		}
		// Hovering works only in phase 2, on an unfinished board, and on a turn the local player
		// may play.
		if ( board.game.getState() != 2) 
		{
			return;
		}
		if (board.finished)
		{
			return;
		}
		if ( board.game.opponentIsPc && !board.game.isLocalToMove() )
		{
			return;
		}
		if ( !board.game.opponentIsPc && !board.game.isLocalToMove()
			&& ! board.game.isLocalToMove() )
		{
			return;
		}
		Point square = squareAt(me.getPoint());
		if (square.getX() < 0 || square.getY() < 0 )
		{
			// Off the board, only the cursor is reset. The hover state is kept.
			me.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		byte toRow = (byte) square.getX();
		byte toCol = (byte) square.getY();

		// Moving within the same square changes nothing, which avoids redrawing on every pixel.
		if (hoverRow == toRow && hoverCol == toCol)
			return;
		if ( hoverRow != toRow || hoverCol != toCol )
		{ // Not on same square as previous move
			// The old hover highlight is removed unless that square is selected.
			if ( hoverRow >= 0 && !board.isSelected(hoverRow,hoverCol) )
			{	// Un-highlight before
				board.updateBoardHighlight ( false, false, true, hoverRow, hoverCol );
			}
		} // Else we still need to re-highlight
		// Only a movable piece becomes the hover square. Otherwise the hover is cleared, so no
		// drag can start from this square.
		if (board.game.historyView.selectable[toRow][toCol])
		{  // If it is your move
			if (!board.isSelected(toRow,toCol))
			{	// Highlight if it isn't already
				board.updateBoardHighlight ( true, false, true, toRow, toCol );
			}
			hoverRow = toRow;
			hoverCol = toCol;
		}
		else
		{  // Not your move
			hoverRow = -1;
			hoverCol = -1;

			me.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// If there is a square chosen and this is a valid place to put the chip...
		if (board.pieceSelected && board.game.historyView.targets[toRow][toCol])
		{
			//see if the square needs highlighting...
			if (!board.isSelected(toRow,toCol))
				board.updateBoardHighlight ( true, true, false, toRow, toCol );
			// A target square also becomes the hover square. mouseDragged still refuses it unless
			// it is movable.
			hoverRow = toRow;
			hoverCol = toCol;
		}
	}
	
	/**
	 * This method handles mouse dragging on the board, moving the piece.
	 */
	public void mouseDragged ( MouseEvent me )
	{
		if ( board.game.getState() != 2) 
			return;
		if (board.finished)
			return;
		if ( board.game.opponentIsPc && !board.game.isLocalToMove() )
			return;
		if ( !board.game.opponentIsPc && !board.game.isLocalToMove()
			&& ! board.game.isLocalToMove() )
		{
			return;
		}
		// A drag always starts from the last hovered square, so without one there is no drag.
		if ( hoverRow < 0 )
			return;
		// Only drags with the left button held move a piece.
		if ((me.getModifiersEx () & MouseEvent.BUTTON1_DOWN_MASK) == 0)
			return;		// Not the dragging button
		byte fromRow = hoverRow;
		byte fromCol = hoverCol;
		if (!board.game.historyView.selectable[fromRow][fromCol])
			return;

		// We need to drag the selected image around
		if ( dragImage == null )
		{	// Put the image in the temporary position and correct size
			// Floating piece 0 copies the icon, size and place of the real piece. The real piece
			// is hidden, so only one copy shows.
			board.gridPanel.dragImages[0].setIcon(board.gridPanel.squareImages[fromRow][fromCol].getIcon());
			board.gridPanel.dragImages[0].setSize(board.gridPanel.squareImages[fromRow][fromCol].getSize());
			board.gridPanel.dragImages[0].setLocation(board.gridPanel.squareImages[fromRow][fromCol].getLocation());
			board.gridPanel.dragImages[0].setVisible(true);
			// Additionally, note where the piece is coming from originally
			dragStart = me.getPoint();
			dragOrigin = board.gridPanel.squareImages[fromRow][fromCol].getLocation();
			// Once dragImage is set, later drag events skip this setup.
			dragImage = board.gridPanel.squareImages[fromRow][fromCol];
			board.gridPanel.squareImages[fromRow][fromCol].setVisible(false);
		}

		// Update the image location for the related offset
		int dragX = (int) (dragOrigin.getX() + (me.getPoint().getX()-dragStart.getX()));
		// The new position is the piece origin plus the mouse movement. With origin (60,90), start
		// (70,100) and mouse at (85,130), the piece goes to (75,120).
		int dragY = (int) (dragOrigin.getY() + (me.getPoint().getY()-dragStart.getY()));
		board.gridPanel.dragImages[0].setLocation(dragX, dragY);
		
		// If there is a square chosen and this is a valid place to put the chip...
		Point square = squareAt(me.getPoint());
		// Off the board, the floating piece still moves, but the highlights stay as they are.
		if (square.getX() < 0 || square.getY() < 0 )
			return;

		byte toRow = (byte) square.getX();
		byte toCol = (byte) square.getY();

		// Just update the square we're over
		if ( dragRow == toRow && dragCol == toCol )
			return;
		if ( dragRow != toRow || dragCol != toCol )
		{ // Not over the same square as before
			// Remove old square highlight
			if ( dragRow >= 0 && !board.isSelected(dragRow,dragCol) )
				board.updateBoardHighlight ( false, false, true, dragRow, dragCol );
			// The drag square stays cleared until a valid target is found below.
			dragRow = -1;
			dragCol = -1;
		}

		//see if the square needs highlighting...
		if ( board.pieceSelected && board.game.historyView.targets[toRow][toCol] )
		{	// We're over a new square and we should use it if we release now
			board.updateBoardHighlight ( true, true, false, toRow, toCol );
			dragRow = toRow;
			dragCol = toCol;
			// mouseOrigin gets the target square as a row and column, not as pixels.
			board.mouseOrigin.setLocation(squareAt(me.getPoint()));
		}
	}
}
