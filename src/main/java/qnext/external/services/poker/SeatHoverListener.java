/*
 * Tracks which of the eight seats the mouse is over. For a seat whose isUnset holds, while the
 * local player has no seat, it places two 43 by 80 seat-open images side by side at that seat's
 * logo point. seatAt scales the layout's avatar and label points by the table image width over 673
 * and returns the first seat whose rectangle contains the point. mouseMoved hides both images and
 * resets the cursor when no seat is hit, and does nothing while the pointer stays on the same
 * seat.
 */
package qnext.external.services.poker;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class SeatHoverListener implements MouseMotionListener
{
	/**
	 * left, right, top and bottom are set by seatAt to the scaled rectangle of the seat it tested
	 * last.
	 */
	int left;

	int right;

	int top;

	int bottom;

	PokerPanel owner;

	/**
	 * -1 while over no seat; it lets repeated moves inside one seat skip the update.
	 */
	public byte hoveredSeat = -1;

	public SeatHoverListener(PokerPanel poker)
	{
		owner = poker;
	}

	public void mouseMoved(MouseEvent e)
	{
		byte seat = seatAt(e.getPoint());

		if(seat < 0)
		{
			owner.tableView.seatOpenImages[0].setVisible(false);
			owner.tableView.seatOpenImages[1].setVisible(false);
			e.getComponent().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			hoveredSeat = -1;
			return;
		}

		if(hoveredSeat == seat)
			return;
		
		hoveredSeat = seat;

		// Hovering a seat where isUnset is false only records the seat and changes no image.
		if(owner.gameState.table.seats[hoveredSeat].isUnset())
		{
			// Acts only while localSeat is negative, as NO_SEAT -1 is.
			if(owner.gameState.localSeat < 0)
			{
				// while not seated, a reserved seat only shows its buttons
				// when it can be clicked
				if(!owner.gameState.table.seats[hoveredSeat].isActive()
						|| owner.tableView.isLocalPlayer(hoveredSeat))
				{
					// button bounds as "x,y,width,height", each button 43 x 80
					String newName = new StringBuffer().append(
							Integer.toString(owner.tableView.roomLayout.logoPoints[hoveredSeat][0])).append(
							",").append(
							Integer.toString(owner.tableView.roomLayout.logoPoints[hoveredSeat][1]))
							.append(",").append(
									Integer.toString(43))
							.append(",").append(
									Integer.toString(80)).toString();

					// The name is set even before uiReady; only making the image visible waits for
					// it.
					owner.tableView.seatOpenImages[0].setName(newName);
					if(owner.gameState.uiReady)
						owner.tableView.seatOpenImages[0].setVisible(true);

					// The second image starts 43 pixels right of the first, e.g. a logo x of 200
					// gives 243.
					newName = new StringBuffer().append(
							Integer.toString(owner.tableView.roomLayout.logoPoints[hoveredSeat][0]
									+ 43)).append(",").append(
							Integer.toString(owner.tableView.roomLayout.logoPoints[hoveredSeat][1]))
							.append(",").append(
									Integer.toString(43))
							.append(",").append(
									Integer.toString(80)).toString();
					owner.tableView.seatOpenImages[1].setName(newName);
					if(owner.gameState.uiReady)
						owner.tableView.seatOpenImages[1].setVisible(true);
				}
			}
		}
	}

	/**
	 * not used
	 * 
	 * @param arg0
	 */
	public void mouseDragged(MouseEvent arg0)
	{
	}

	/**
	 * Needs tableImage and roomLayout loaded with at least eight avatar and label points.
	 */
	public byte seatAt(Point p)
	{
		// seat areas are laid out for a table 673 pixels wide
		double sf = owner.tableView.tableImage.getWidth() / 673.0;
		// Example: a 336-pixel-wide table gives sf 336/673, about 0.499, so an avatar point at
		// (100, 40) truncates to (49, 19).
		for(byte s = 0; s < 8; s++)
		{
			left = (int) (sf * (owner.tableView.roomLayout.avatarPoints[s][0]));
			top = (int) (sf * owner.tableView.roomLayout.avatarPoints[s][1]);
			right = (int) (sf * (owner.tableView.roomLayout.labelPoints[s][0]));
			bottom = (int) (sf * (owner.tableView.roomLayout.labelPoints[s][1]));

			// The avatar point is the top-left corner and the label point the bottom-right; the
			// tests are strict, so a point exactly on an edge is outside.
			if(p.getX() > left && p.getY() > top && p.getX() < right
					&& p.getY() < bottom)
				return s;
		}
		// -1 when no seat contains the point; if rectangles overlap, the lowest seat index wins.
		return -1;
	}
}
