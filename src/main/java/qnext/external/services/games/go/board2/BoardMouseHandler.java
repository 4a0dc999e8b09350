/*
 * Turns mouse events on the board canvas into game actions. A left click, accepted only while
 * clicks or mark mode are enabled, is mapped to a board point. In mark mode it is passed to
 * BaseGame.propagateMove; otherwise it goes to tryPlaceStone. A popup trigger on press or release
 * builds a skinned menu with click, pass, undo, hint, score and marks-toggle items, whose actions
 * go to the panel's board listener and whose enabled states come from the panel. setCanvas,
 * setMenu and setGame must be called first, because click mapping and popups use the panel's
 * geometry and the skin menu.
 */
package qnext.external.services.games.go.board2;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import qnext.external.services.games.go.game.BaseGame;
import qnext.external.services.games.go.board.GoBoardListener;
import qnext.external.services.games.go.client.ui.GoBoardPanel;
import qnext.external.services.games.go.client.ui.GoClientKeys;

public class BoardMouseHandler extends MouseAdapter {

	private InstanceMenuItem clickItem;
	private InstanceMenuItem toggleItem;
	private InstanceMenuItem passItem;
	private InstanceMenuItem undoItem;
	private InstanceMenuItem hintItem;
	private InstanceMenuItem scoreItem;
	private BaseGame board;
	private boolean clickEnabled = false;
	private boolean markMode = false;
	private BoardCanvas canvas;
	private SkinMenu menu;
	private GoBoardPanel game;

	public BoardMouseHandler(BaseGame board) {
		this.board = board;
	}

	public void mouseReleased (MouseEvent e) {
        if (e.isPopupTrigger() == true)
        	showPopup (e, canvas);
	}

	public void mousePressed (MouseEvent e) {
		if (e.isPopupTrigger() == true)
        	showPopup (e, canvas);
	}
	
	public void mouseClicked (MouseEvent e) {
		//accept left button clicks only, and only when clicking or mark mode is enabled
		if (!clickEnabled && !markMode) {
			return;
		}
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		Point p = toBoardPoint(e);
		if (null != p) {
			if (markMode) {
				board.propagateMove (p.x, p.y);
			} else {
				// Clicks are disabled before the move is sent, so a second click cannot submit
				// another move before the game enables clicks again.
				setClickEnabled(false);
				board.tryPlaceStone(p.x, p.y);
			}
		}
	}

	private boolean isNearIntersection(MouseEvent e) {
		int size = board.getProfile().getBoardSize();
		int spacing = game.getHorizontalSpacing(size);
		int column = game.getColumnX(size);
		int row = game.getRowY(size);

		// Gives the click's offset within a cell, shifted so an intersection falls at spacing/2.
		// With spacing 20 and column 30, x = 30 gives (30+20-40)%20 = 10, which is the
		// intersection. x = 40 gives 0, the cell edge. Clicks left of the first band give a
		// negative remainder and are rejected.
		int dx = ((e.getX() + spacing - ((column + spacing / 2)))) % spacing;
		int dy = ((e.getY() + spacing - ((row + spacing / 2)))) % spacing;

		// In mark mode any position is accepted.
		if (true == markMode) {
			return true; // any place where user clicks is ok
		}
		// The accepted band lies strictly between spacing/5 and 4*spacing/5. With spacing 20 that
		// is offsets 5 to 15, so clicks within 6 pixels of an intersection count.
		if (dx > (spacing / 5) && dx < (4 * spacing / 5) && dy > (spacing / 5) && dy < (4 * spacing / 5)) {
			return true;
		}
		return false;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setMarkMode(boolean enabled) {
		markMode = enabled;
	}

	public void setCanvas(BoardCanvas canvas) {
		this.canvas = canvas;
	}

	private void showPopup(MouseEvent e, JComponent component) {
		SkinPopupMenu menu = new SkinPopupMenu();
		// this.menu is the skin helper that configures and fills the new popup, which is a
		// separate object from it.
		this.menu.initializePopup(menu);
        buildPopup(menu, e);
        menu.show(component, e.getX(), e.getY());
	}
	
	private void buildPopup(JComponent menu, final MouseEvent clickEvent) {
		int state = 0;
		
		GoClientKeys keys = (GoClientKeys) game.getClientKeys();

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == clickItem) {
					// Rebuilds a left-button click at the popup's position and feeds it to
					// mouseClicked, so the menu item goes through the same enable and mode checks
					// as a direct click.
					MouseEvent event = new MouseEvent(clickEvent.getComponent(), clickEvent.getID(), clickEvent.getWhen(), InputEvent.BUTTON1_MASK, clickEvent.getX(), clickEvent.getY(), clickEvent.getClickCount(), false, MouseEvent.BUTTON1);
					mouseClicked(event);
					
				} else if (source == passItem) {
					((GoBoardListener)game.getBoardListener()).pass();
				} else if (source == undoItem) {
					((GoBoardListener)game.getBoardListener()).undo();
				} else if (source == hintItem) {
					((GoBoardListener)game.getBoardListener()).hint();
				} else if (source == scoreItem) {
					((GoBoardListener)game.getBoardListener()).score();
				} else if (source == toggleItem) {
					((GoBoardListener)game.getBoardListener()).toggleMarks();
				}
			}
		};

		if (!markMode) {
			clickItem = this.menu.constructMenuItem(keys.clickMove, null, listener, menu, 0);
		} else {
			clickItem = null;
			Point p = toBoardPoint(clickEvent);
			if (null != p) {
				// The label depends on the point code. Empty (0) gets markPoint but sets state 1,
				// which disables it. Stones (1, 2) get markPoint and territory (7, 8) gets
				// invertMarker. Any other code, or a click away from an intersection, leaves
				// clickItem null, so no click item is added.
				switch (canvas.stoneAt(p.x, p.y)) {
					case 0:
						state = 1;
						clickItem = this.menu.constructMenuItem(keys.markPoint, null, listener, menu, 0);
						break;
					case 1:
						clickItem = this.menu.constructMenuItem(keys.markPoint, null, listener, menu, 0);
						break;
					case 2:
						clickItem = this.menu.constructMenuItem(keys.markPoint, null, listener, menu, 0);
						break;
					case 7:
						clickItem = this.menu.constructMenuItem(keys.invertMarker, null, listener, menu, 0);
						break;
					case 8:
						clickItem = this.menu.constructMenuItem(keys.invertMarker, null, listener, menu, 0);
						break;
				}
			}
		}

		passItem = this.menu.constructMenuItem(keys.pass, null, listener, menu, 0);
		
		undoItem = this.menu.constructMenuItem(keys.undo, null, listener, menu, 0);	
		
		this.menu.addSeparator(menu);
		hintItem = this.menu.constructMenuItem(keys.hint, null, listener, menu, 0);		
		
		scoreItem = this.menu.constructMenuItem(keys.score, null, listener, menu, 0);		
		
		this.menu.addSeparator(menu);
		toggleItem = this.menu.constructMenuItem(keys.showMarks, null, listener, menu, 0);		
		
		if (!markMode) {
			// In normal mode the item is enabled only while clicks are enabled and the popup
			// opened near an intersection.
			clickItem.setEnabled(clickEnabled && isNearIntersection(clickEvent));
		} else if (clickItem != null) {
			clickItem.setEnabled(state == 0);
		}
		
		passItem.setEnabled(game.canPass());
		undoItem.setEnabled(game.canUndo());
		hintItem.setEnabled(game.canHint());
		scoreItem.setEnabled(game.canScore());
		// The check mark shows that marks are currently visible.
		toggleItem.setState(!game.isMarksHidden());
	}
	
	public void setMenu (SkinMenu menu) {
		this.menu = menu;
	}

	/**
	 * Returns null away from an intersection and throws IllegalStateException unless the component
	 * is square. The cell size is width / board size: width 380 with size 19 gives 20, so a click
	 * at (105, 47) maps to column 5, row 2.
	 */
	private Point toBoardPoint(MouseEvent e) {
		if(!isNearIntersection(e)) {
			return null;
		}
		Component c = e.getComponent();
		double w = c.getWidth();
		if (w != c.getHeight()) {
			throw new IllegalStateException("Width and height of the board are not the same!");
		}
		int x = e.getX();
		int y = e.getY();
		double dim = w / board.getProfile().getBoardSize();
		Point p = null;
		p = new Point((int) (x / dim), (int) (y / dim));
		return p;
	}

	public void setGame(GoBoardPanel game) {
		this.game = game;
	}
}
