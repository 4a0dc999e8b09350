package qnext.external.services.checkers;

import com.zalrelix.skin.InstanceImage;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;

// Handles mouse events on the board
public class BoardMouseHandler implements MouseMotionListener 
	{
    /**
     * A value of -1 means no cell is currently hovered or dragged over.
     */
    byte hoverRow=-1, hoverCol=-1;
    byte lastDragRow = -1, lastDragCol = -1;
    Point dragStart, lastPoint, pieceOrigin;
		public InstanceImage draggedImage = null;
		CheckersView board;

    public BoardMouseHandler(CheckersView board)
    	{
    		super();
    		this.board = board;
    	}

    /**
     * Input is allowed only while the game status is 2 and the board is not finished; a local game
     * also needs the local turn, and a network game is blocked while a remote move is pending off
     * the local turn.
     */
    public boolean canInteract()
    	{
    		if(board.game.getState() != 2) return false;
    		if(board.game.opponentIsPc && !board.game.isLocalToMove()) return false;

    		if(board.finished) return false;

    		if(!board.game.opponentIsPc && !board.game.isLocalToMove() &&
						!board.game.isLocalToMove())
    			return false;

				return true;
    	}
    	
	public void mouseMoved(MouseEvent e)
		{
			board.boardHolder.getName();
			// A non-null holder name marks active highlights; they are cleared, and the name is
			// reset, on any mouse movement.
			if(board.boardHolder.getName() != null)
			{	// Something is highlighted. Turn it off.
					{
						if(board.game.drawDialog != null && board.game.waitingRequest)
							board.game.drawDialog.close();
						if(board.game.infoDialog != null && board.game.cancelPending)
							board.game.infoDialog.close();

						board.boardHolder.setName(null);
					}
			}

			if(!canInteract()) return;

			Point p = cellAt(e.getPoint());
			// cellAt returns the row in x and the column in y.
			byte row = (byte)p.getX();
			byte col = (byte)p.getY();
			// Off-board points return before the -1 values are used as array indices.
			if(p.getX() < 0 || p.getY() < 0)
			{
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}

			if(hoverRow == row && hoverCol == col) return;

			// We have moved off of a highlighted piece...
			if(hoverRow != row || hoverCol != col)
			{
				// The previous cell loses its highlight unless it is the selected piece.
				if(hoverRow >= 0 &&
						!board.isSelected(hoverRow, hoverCol))
					board.updateBoardHighlight(false, true, true, hoverRow, hoverCol);
			}

			// We can move a piece that is over - highlight it and change
			//   cursor.
			if(board.game.historyView.selectable[row][col])
			{
					board.updateBoardHighlight(true, false, true, row, col);
					e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

					hoverRow = row;
					hoverCol = col;
			}
			else
			{
					hoverRow = -1;
					hoverCol = -1;
					e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			// If there is already a piece selected, and this square has a legal
			//   move,
			// highlight it and say we can move to it
			if(board.pieceSelected && board.game.historyView.targets[row][col])
				{
					board.updateBoardHighlight(true, true, false, row, col);
					hoverRow = row;
					hoverCol = col;
					e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
		}

	public void mouseDragged(MouseEvent e)
	{
		if(!canInteract()) return;
		// A drag can only start from a movable piece that mouseMoved has already recorded in
		// hoverRow.
		if(hoverRow < 0) return;	// Not on a movable piece

		// Row & col indicate the field where the original drag started.
		if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) return;

		byte row = hoverRow;
		byte col = hoverCol;

		// Start the drag...
		if(draggedImage == null)	// Initial entry
		{
			if(!board.game.historyView.selectable[row][col]) return;

			board.boardPanel.turnIndicators[0].setIcon(board.
				boardPanel.squares[row][col].getIcon());
			board.boardPanel.turnIndicators[0].setSize(board.
				boardPanel.squares[row][col].getSize());
			board.boardPanel.turnIndicators[0].setLocation(board.
				boardPanel.squares[row][col].getLocation());
			board.boardPanel.turnIndicators[0].setVisible(true);
			board.boardPanel.squares[row][col].setVisible(false);
			draggedImage = board.boardPanel.squares[row][col];
			dragStart = e.getPoint();
			pieceOrigin = board.boardPanel.squares[row][col].getLocation();
		}

		// Keep updating the image...
		double x = pieceOrigin.getX() +
			(e.getPoint().getX() - dragStart.getX());
		double y = pieceOrigin.getY() +
			(e.getPoint().getY() - dragStart.getY());
		board.boardPanel.turnIndicators[0].setLocation((int)x, (int)y);

		Point p = cellAt(e.getPoint());
		// Off the board, the image still moves, but the target state is left as it was.
		if(p.getX() < 0 || p.getY() < 0) return;
		row = (byte)p.getX();
		col = (byte)p.getY();

		if(lastDragRow == row && lastDragCol == col) return;

		// We have moved off of a highlighted piece...
		if(lastDragRow != row || lastDragCol != col)
		{
			if(lastDragRow >= 0 &&
					!board.isSelected(lastDragRow, lastDragCol))
				board.updateBoardHighlight(false, true, true, lastDragRow, lastDragCol);
			lastDragRow = -1;
			lastDragCol = -1;
		}

		// If there is already a piece selected, and this square has a legal
		//   move,
		// highlight it and say we can move to it
		if(board.pieceSelected && board.game.historyView.targets[row][col])
			{
				board.updateBoardHighlight(true, true, false, row, col);
				lastDragRow = row;
				lastDragCol = col;
				// mouseOrigin receives cell indices, not pixels.
				board.mouseOrigin.setLocation(cellAt(e.getPoint()));
			}
	}

// Converts absolute point to board indices. If no square found, returns -1, -1
  public Point cellAt(Point abs)
	{
		Point pos=new Point(-1, -1);
		new WeakReference<>(pos);
		byte i, j, row=-1, col=-1;
		for(i=0;i<8;i++) for(j=0;j<8;j++)
		{
			Point imgPos = board.boardPanel.squares[i][j].getLocation();
			Point squarePos = new Point();
			new WeakReference<>(squarePos);
			squarePos.setLocation(imgPos.getX()+board.boardPanel.squares[i][j].getWidth(), imgPos.getY()+board.boardPanel.squares[i][j].getHeight());
			if(abs.getX()>imgPos.getX() && abs.getY()>imgPos.getY() && abs.getX()<squarePos.getX() && abs.getY()<squarePos.getY())
				{	row=i; col=j;
				break;
				}
		}
		if(row >= 0 && col >= 0)
		{
			pos.setLocation(row, col);
			return pos;
		}

		return pos;
	}
};
