/*
 * Drives hover highlighting and checker dragging on the backgammon board from mouse motion.
 * mouseMoved first closes any open dialog once the overlay panel carries a name, then, if canMove
 * allows, either moves the destination highlight through highlightSelection when a piece is
 * selected, or hit-tests checkers with findPointIndex and highlights one that belongs to the side
 * to move and is movable. mouseDragged only acts after mouseMoved has set hoverIndex and the board
 * has a selectedPoint; on its first event it swaps the checker for a drag layer, then follows the
 * pointer. The handler's fields carry this hover, selection and drag state between events.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.InstanceImage;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;

public class CheckerMouseHandler implements MouseMotionListener {
	
	byte lastCaseIndex = -1;
	byte lastByteIndex = -1;
	BackgammonPanel board;
	/**
	 * Index into checkers of the checker highlighted under the pointer, or -1; mouseDragged
	 * refuses to start a drag while it is -1.
	 */
	byte hoverIndex;
	/**
	 * Slot whose marker shows a selected icon (markers 1 or 3), or -1 when no slot is marked as
	 * selected.
	 */
	byte selectedIndex;
	Point pressPoint;
	Point lastPoint;
	Point dragOrigin;
	/**
	 * Also acts as the flag that the drag layer is already set up: while non-null, later drag
	 * events only move the layer.
	 */
	public InstanceImage draggedImage = null;

	public CheckerMouseHandler(BackgammonPanel board) {
		hoverIndex = -1;
		selectedIndex = -1;
		this.board = board;
	}

	/**
	 * Returns true only when all five checks pass: state value 2, neither pipCounts entry at
	 * [..][0] is zero, the turn and dice conditions hold, the board is not read-only, and no roll
	 * is pending on the local turn.
	 */
	public boolean canMove() {
		if (board.gameController.getStateValue() != 2)
			return false;
		if (board.gameController.board.pipCounts[1][0] == 0
				|| board.gameController.board.pipCounts[0][0] == 0)
			return false;
		if (!board.gameController.isMyTurnFlag && !board.gameController.isDiceRolled())
			return false;
		if (board.readOnly)
			return false;
		if (board.gameController.isMyTurnFlag && board.gameController.rollPending && !board.gameController.isDiceRolled())
			return false;

		return true;
	}
	
	/**
	 * Marker icons come in pairs: 0 and 1 are normal and selected for unmarked slots, 2 and 3 for
	 * marked ones. Example: with slot 5 selected and the pointer nearest reachable slot 7, slot 5
	 * reverts to markers 0 or 2 and slot 7 gets markers 1 or 3. The shown callers run this only
	 * after canMove, which rejects read-only boards, so nearestPoint's -1 never reaches the array
	 * lookups.
	 */
	public void highlightSelection(MouseEvent e) {
		byte index = nearestPoint(e.getPoint());
		if (board.gameController.moveLogic.reachable[index]) {
			if (selectedIndex >= 0) {
				if (selectedIndex != index) {
					// restore the marker of the previously selected slot
					if (board.gameController.moveLogic.marked[selectedIndex])
						board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[2].getIcon());
					else
						board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[0].getIcon());
					selectedIndex = index;
					if (board.gameController.moveLogic.marked[index])
						board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[3].getIcon());
					else
						board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[1].getIcon());
				}
			} else {
				selectedIndex = index;
				if (board.gameController.moveLogic.marked[index])
					board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[3].getIcon());
				else
					board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[1].getIcon());
			}
		} else {
			if (selectedIndex >= 0) {
				if (board.gameController.moveLogic.marked[selectedIndex])
					board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[2].getIcon());
				else
					board.boardView.slots[selectedIndex].setIcon(board.boardView.markers[0].getIcon());
				selectedIndex = -1;
			}
		}

	}

	public void mouseMoved(MouseEvent e) {
		board.overlayPanel.getName();
		// A named overlay consumes this event. Clearing the name afterwards lets the next movement
		// be handled normally.
		if (board.overlayPanel.getName() != null) {
			if (board.gameController.messageDialog != null && board.gameController.messageDialogOpen == true) {
				board.gameController.messageDialog.closeDialog();
			}
			if (board.gameController.resignOfferDialog != null && board.gameController.resignOfferOpen == true) {
				board.gameController.resignOfferDialog.closeDialog();
			}
			if (board.gameController.doubleDialog != null && board.gameController.doubleDialogOpen == true) {
				board.gameController.doubleDialog.closeDialog();
			}
			board.overlayPanel.setName(null);
			return;
		}
		
		// While any dialog is open the board ignores hovering.
		if ((board.gameController.messageDialogOpen == true) || (board.gameController.resignOfferOpen == true)
				|| (board.gameController.doubleDialogOpen == true)) {
			return;
		}
		
		if (!canMove())
			return;

		// Once a piece is picked up, movement only moves the destination highlight, not the
		// checker hover.
		if (board.pieceSelected) {
			highlightSelection(e);
			return;
		}

		byte index = findPointIndex(e.getPoint());
		if (index < 0) {
			// Leaving a checker removes its highlight, unless it is the board's selected point,
			// which must keep its highlight.
			if ((hoverIndex >= 0) && !board.isSelectedPoint(hoverIndex))
				board.boardView.updateCheckerIcon(false, hoverIndex);
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			hoverIndex = -1;
			return;
		} else if (hoverIndex == index) {
			return;
		} else if (hoverIndex != index) {
			if ((hoverIndex >= 0) && !board.isSelectedPoint(hoverIndex))
				board.boardView.updateCheckerIcon(false, hoverIndex);
		}

		// retrieve slot type of case and managed highlight if available
		String chekerRole = board.boardView.checkers[index].getName();
		if (chekerRole == null) {
			return;
		}
		byte slotType = board.parseSlotType(chekerRole);
		byte slotDisposition = board.parseSlotOwner(chekerRole);
		// White's turn owns slots whose owner value is 0; the other side owns any non-zero value.
		boolean ownersTurn = (board.gameController.isWhiteTurn() && slotDisposition == 0)
				|| (!board.gameController.isWhiteTurn() && slotDisposition != 0);
		if (ownersTurn && board.gameController.moveLogic.movable[slotType]) {
			board.boardView.updateCheckerIcon(true, index);
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			hoverIndex = index;
		} else {
			hoverIndex = -1;
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		if (board.pieceSelected && board.gameController.moveLogic.reachable[slotType]) {
			board.boardView.updateCheckerIcon(true, index);
			hoverIndex = index;
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

	}

	public void mouseDragged(MouseEvent e) {

		if (board.gameController.messageDialogOpen == true || board.gameController.resignOfferOpen == true
				|| board.gameController.doubleDialogOpen == true) {
			return;
		}

		if (!canMove())
			return;

		if (hoverIndex < 0)
			return;

		// Only left-button drags move a checker.
		if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
			int pt = board.selectedPoint;
			if (pt < 0)
				return;

			if (draggedImage == null) {
				// start dragging: show the drag layer in place of the picked checker
				if (board.gameController.isWhiteTurn())
					board.boardView.moveHighlights[0].setIcon(board.boardView.stone2DIcons[0][0]);
				else
					board.boardView.moveHighlights[0].setIcon(board.boardView.stone2DIcons[1][0]);
				// The width is used for both dimensions, so the drag layer is square.
				board.boardView.moveHighlights[0].setSize(board.boardView.checkers[pt].getWidth(),
						board.boardView.checkers[pt].getWidth());
				board.boardView.moveHighlights[0].setLocation(board.boardView.checkers[pt].getLocation());
				board.boardView.moveHighlights[0].setVisible(true);
				// Hiding the real checker leaves only the drag layer visible at that spot.
				board.boardView.checkers[pt].setVisible(false);

				draggedImage = board.boardView.checkers[pt];
				pressPoint = e.getPoint();
				dragOrigin = board.boardView.checkers[pt].getLocation();
			}

			Point currPoint = e.getPoint();
			// The layer keeps its offset from the press point. Example: origin (100,200), press
			// (110,210), pointer (140,205) gives (130,195).
			int x = (int) (dragOrigin.getX() + (currPoint.getX() - pressPoint.getX()));
			int y = (int) (dragOrigin.getY() + (currPoint.getY() - pressPoint.getY()));
			board.boardView.moveHighlights[0].setLocation(x, y);

			highlightSelection(e);

			board.dragOrigin.setLocation(e.getPoint());
		}
	}

	/**
	 * The first of the 30 named checkers whose box strictly contains p wins, so points on a border
	 * miss. Returns -1 when a dialog is open or no checker is hit.
	 */
	public byte findPointIndex(Point p) {

		if (board.gameController.messageDialogOpen == true || board.gameController.resignOfferOpen == true
				|| board.gameController.doubleDialogOpen == true) {
			return -1;
		}

		for (byte iIndex = 0; iIndex < 30; iIndex++) {
			if (board.boardView.checkers[iIndex].getName() != null) {
				Point testPoint = board.boardView.checkers[iIndex].getLocation();
				double height = board.boardView.checkers[iIndex].getHeight();
				double width = board.boardView.checkers[iIndex].getWidth();
				Point testPointMax = new Point();
				new WeakReference<Point>(testPointMax);
				testPointMax.setLocation(testPoint.getX() + width, testPoint.getY() + height);
				if ((p.getX() > testPoint.getX()) && (p.getY() > testPoint.getY())
						&& (p.getX() < testPointMax.getX()) && (p.getY() < testPointMax.getY())) {
					return iIndex;
				}
			}
		}
		return -1;
	}

	/**
	 * Picks the board half whose row (slot 0 or slot 12) is vertically nearer. It then takes the
	 * slot with the closest x: slots 0 to 11 plus 26 and 25, or slots 12 to 23 plus 24 and 27. The
	 * strict comparison keeps the earlier slot on ties.
	 */
	public byte nearestPoint(Point p) {
                int minDist = 10000;
                int dist = 10000;
                byte minPos = -1;

        if (board.readOnly)
            return -1;

        // choose the nearer board half, then the slot with the closest x position
        if ( Math.abs( p.y - board.boardView.slots[0].getLocation().y ) < Math.abs( p.y - board.boardView.slots[12].getLocation().y ) )
        {
            for( byte i=0; i<12; i++)
            {
                dist = Math.abs( board.boardView.slots[i].getLocation().x - p.x );
                if ( dist < minDist )
                {
                    minDist = dist;
                    minPos = i;
                }
            }
            dist = Math.abs( board.boardView.slots[26].getLocation().x - p.x );
            if ( dist < minDist )
            {
                minDist = dist;
                minPos = 26;
            }
            dist = Math.abs( board.boardView.slots[25].getLocation().x - p.x );
            if ( dist < minDist )
            {
                minDist = dist;
                minPos = 25;
            }
        }
        else
        {
            for( byte i=12; i<24; i++)
            {
                dist = Math.abs( board.boardView.slots[i].getLocation().x - p.x );
                if ( dist < minDist )
                {
                    minDist = dist;
                    minPos = i;
                }
            }
            dist = Math.abs( board.boardView.slots[24].getLocation().x - p.x );
            if ( dist < minDist )
            {
                minDist = dist;
                minPos = 24;
            }
            dist = Math.abs( board.boardView.slots[27].getLocation().x - p.x );
            if ( dist < minDist )
            {
                minDist = dist;
                minPos = 27;
            }
		}

		// Stays -1 when the board is read-only, or when every candidate lies 10000 or more pixels
		// away in x.
		return minPos;


	}
	
	

}
