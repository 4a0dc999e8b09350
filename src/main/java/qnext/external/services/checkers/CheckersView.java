/*
 * Drives one checkers board inside a skinned frame: it finds skin widgets by name plus slot, keeps
 * the move history and draw counters, and turns clicks into move messages for a broadcaster.
 * attachPanel must follow the constructor, since it creates the board views and the CheckersGame
 * that all timers and handlers use. Three Swing timers then do the work on the event thread: one
 * ticks the game clock every second, one dispatches queued messages one at a time every 50 ms, and
 * one runs deferred work every 100 ms. That deferred work covers flagged requests (move table,
 * draw offer, message dialog, computer reply) and the move animation. Applied moves pass through
 * replayMove, which records each step in parallel coordinate arrays that feed the history table
 * and the repetition and draw-count logic.
 */
package qnext.external.services.checkers;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import qnext.external.services.checkers.board.CheckersGame;
import qnext.external.services.checkers.ui.ButtonDialog;
import qnext.external.services.checkers.ui.ChoiceDialog;
import qnext.external.services.chess.layout2dA.CenterSquareLayout2D;
import qnext.external.services.chess.layout3dA.CenterRectangleLayout3D;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Fields are declared both here and at the end of the class; the constructor and attachPanel
 * assign many of the later ones, and board views, dialogs and the game object receive this
 * instance.
 */
public class CheckersView {
	
	/**
	 * Row tints for the move history table: refreshMoveTable paints odd rows below 100 with
	 * QTINT1, odd rows from 100 on with QTINT2, and odd rows after drawStart with QTINT3 once a
	 * draw has been declared.
	 */
	Color QTINT1 = new Color(0xd9f2f7);	
	Color QTINT2 = new Color(0xd1f5cf);
	Color QTINT3 = new Color(0xf5e3cf);	

	public final static int SPACING = 10;
	public final static int DIALOG_WIDTH = 300;
	/**
	 * Capacity of the four coordinate arrays; recordMove writes at index moveCount, so a game can
	 * hold 610 recorded steps, and each step of a multi-jump chain counts separately.
	 */
	public final static int MAX_MOVES = 610;
	/**
	 * Only seeds the counter label's first text; updateClocks computes its countdowns with the
	 * literals 50 and 100, so changing these constants alone does not change the draw arithmetic.
	 */
	public final static int DRAW_MOVES = 50;
	public final static int DRAW_GAME = 100;
	/**
	 * resetAnimation multiplies this by 6, so with 1 the floating piece visits animPoints[1]
	 * through animPoints[6], one per 100 ms poll tick, before the move is applied.
	 */
	public final static int STEPS = 1;
	
	public String statusText = "";
	public boolean matchFinished = false;

	public GameSettings profile;
	/**
	 * The 2D view; every rendering helper checks is2D to decide whether to delegate here or to
	 * gridPanel.
	 */
	public qnext.external.services.checkers.board.BoardView2D boardPanel = null;
	/**
	 * The 3D view, created lazily by rebuildBoardPanel the first time 3D mode is built and then
	 * reused across mode toggles.
	 */
	public qnext.external.services.checkers.board.BoardView gridPanel = null;
	/**
	 * Set to true whenever the board is rebuilt or the mode is toggled.
	 */
	public boolean needRepaint = true;
	/**
	 * Drag handler for the 3D overlay; like panelDrag it is created only in non-observer mode.
	 */
	BoardMouseListener boardDrag;
	/**
	 * Drag handler for the 2D holder; replayMove and the 2D release handler read its draggedImage.
	 */
	BoardMouseHandler panelDrag;
	public InfoTableModel observerModel = null;
	/**
	 * Every applied move string followed by "_"; after "5241" and "2130" it reads "5241_2130_",
	 * and getGameState appends it to the saved state.
	 */
	public String moveText;
	/**
	 * The last move string broadcast; sendMove refuses to send the same string twice in a row, so
	 * a press and a release on the same square broadcast only once.
	 */
	public String lastMove = "";

	/**
	 * Localized prefixes for the draw labels, read at the end of the constructor; in observer mode
	 * the constructor returns earlier and they stay null.
	 */
	String drawText = null;
	String movesText = null;

	public boolean animated = true;
	public boolean is2D = false;
	public boolean finished = false;
	/**
	 * When true, replayMove plays no move sound, and toggleBoardMode does nothing after the game
	 * has finished.
	 */
	public boolean instantMoves = true;
	public boolean drawProposed = false;
	/**
	 * Set by selectPiece and cleared by replayMove; it decides whether handleSquareClick treats a
	 * click as choosing a piece or a destination.
	 */
	public boolean pieceSelected = false;
	/**
	 * True when the last applied step did not end the turn; pendingRow and pendingCol then hold
	 * the landing square, and markSelectable receives all three so the next selection continues
	 * from there.
	 */
	public boolean pendingJump = false;
	
	public byte pendingRow;
	public byte pendingCol;

	/**
	 * Set by recordMove; the poll timer rebuilds the move table and clears the flag, so several
	 * steps recorded within one 100 ms tick cause a single rebuild.
	 */
	boolean tablePending = false;

	/**
	 * Reset to (-1, -1) on every press; the release handlers treat a release as a drop only when
	 * its x has become non-negative since that press.
	 */
	Point mouseOrigin;
	
	/**
	 * Remote observer entries; refreshObservers parses each key as an integer account id and shows
	 * each value in the table's second column.
	 */
	public qnext.external.services.checkers.board.PairList observers = null;
	public GridTableModel moveModel = null;
	
	/**
	 * Parallel arrays: index i holds the from and to coordinates of the i-th recorded step,
	 * written by recordMove.
	 */
	public int[] fromRow;
	public int[] fromCol;	
	public int[] toRow;
	public int[] toCol;	

	/**
	 * Positions for the floating piece during a move animation; animateStep visits indices 1
	 * through 6.
	 */
	public Point[] animPoints;
	
	public CheckersGame game = null;
	public JPanel boardHolder = null;

	/**
	 * Looks up every skin component by a fixed name plus the slot number, so each slot has its own
	 * widgets. Observer instances keep only the labels, turn images and profile; players also get
	 * drag handlers, move arrays, table references, cropped button icons, icon listeners' targets
	 * and the three timers. The timers start here, before attachPanel creates the game, so each
	 * timer task checks game for null or depends on flags set later.
	 */
	public CheckersView(ClientAPI clientApi, SkinAPI skinApi, SkinFrame skinFrame, int slot, String settingsCode, boolean observer) {
		
		// Save the skin frame and external service "slot"
		this.skinFrame = skinFrame;
		this.slot = slot;
		this.skinApi = skinApi;
		this.settingsCode = settingsCode;
		this.observer = observer;
		this.clientApi = clientApi;
		
		animated = true;
		new WeakReference<>(avatarHolder = new ImageIcon[1]);		
		
		// Create a settings profile for the game from the external service options string
		new WeakReference<>(profile = new GameSettings(settingsCode));
		// The profile stores a 3D flag, so the 2D mode is its negation; the initial board layout
		// and the board-mode icon both follow from it.
		is2D = !profile.isBoard3D();
		
		// Create a string to hold moves as they are made
		moveText = "";
		
		new WeakReference<>(peerAvatars = new ImageIcon[2]);
		new WeakReference<>(playerIcons = new ImageIcon[2]);
		
		new WeakReference<>(turnImages = new InstanceImage[2]);
		// Rows are the play (0), draw (1) and resign (2) buttons; columns are the normal (0),
		// hover (1) and greyed (2) cells, the greyed one being set by offerDraw when the draw
		// button is disabled.
		new WeakReference<>(pieceButtonIcons = new ImageIcon[3][3]);
		// Row 0 is the sound toggle and row 1 the 2D/3D toggle; columns 0 and 1 are the on state
		// normal and hover, columns 2 and 3 the off state normal and hover.
		new WeakReference<>(buttonIcons = new ImageIcon[3][6]);

		// Grab a reference to the game status label
		statusLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.gameStatus."+slot, InstanceLabel.class);
		new WeakReference<>(statusLabel);

		// Grab a reference to a panel which will hold the game board
		boardContainer = (InstancePanel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.Main."+slot, InstancePanel.class);
		new WeakReference<>(boardContainer);

		// Grab images to indicate whose turn it is
		turnImages[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.WhiteTurn."+slot, InstanceImage.class);
		new WeakReference<>(turnImages[0]);
		turnImages[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.BlackTurn."+slot, InstanceImage.class);
		new WeakReference<>(turnImages[1]);
		// Both turn indicators start hidden; resetGame hides them again for each new game.
		turnImages[0].setVisible(false);
		turnImages[1].setVisible(false);

		// Grab references to player time labels
		whiteTimeLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.playerWhiteTime."+slot, InstanceLabel.class);
		new WeakReference<>(whiteTimeLabel);
		blackTimeLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.playerBlackTime."+slot, InstanceLabel.class);
		new WeakReference<>(blackTimeLabel);

		observersLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.ObserversLabel."+slot, InstanceLabel.class);
		new WeakReference<>(observersLabel);
		moveHistoryLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.moveHistoryLabel."+slot, InstanceLabel.class);
		new WeakReference<>(moveHistoryLabel);

		// Stop here in observer mode
		if (observer)
			return;
	
		// Create the account store from the account path
		new WeakReference<>(accountStore = new qnext.external.services.checkers.board.AccountStore(this.clientApi.getAccountPath()));

		// Create drag handlers for 3D and 2D boards
		new WeakReference<>(boardDrag = new BoardMouseListener(this));
		new WeakReference<>(panelDrag = new BoardMouseHandler(this));
		
		// Starts at (-1, -1), the value the press handlers also restore, meaning no drag origin.
		new WeakReference<>(mouseOrigin = new Point(-1, -1));

		// Create a container to store remote observer list
		new WeakReference<>(observers = new qnext.external.services.checkers.board.PairList());

		// Scratch array: it first holds the play, draw and resign strips and is later overwritten
		// with the sound and 2D/3D strips, so each strip is cropped before the next overwrite.
		InstanceImage[] buttons = new InstanceImage[6];
		new WeakReference<>(buttons);
				
		qnext.external.services.checkers.board.ImageCropper cropper;
		new WeakReference<>(cropper = new qnext.external.services.checkers.board.ImageCropper());
		
		new WeakReference<>(animPoints = new Point[7]);
		
		// Every slot receives a Point so animateStep can call setLocation with any index without a
		// null check.
		for (byte i=0; i<7; i++)
			new WeakReference<>(animPoints[i] = new Point());
		
		new WeakReference<>(fromRow = new int[MAX_MOVES]);
		new WeakReference<>(toRow = new int[MAX_MOVES]);
		new WeakReference<>(fromCol = new int[MAX_MOVES]);
		new WeakReference<>(toCol = new int[MAX_MOVES]);
		
		// ////////////////////////////////////////////////////////////////////
		// Find default observer avatar image in skin
		// ////////////////////////////////////////////////////////////////////
		
		avatarIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.Avatar."+slot, InstanceImage.class);
		new WeakReference<>(avatarIcon);
		avatarPanel = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.Avatar.Panel."+slot, InstanceImage.class);
		new WeakReference<>(avatarPanel);
		avatarImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.Avatar.Image."+slot, InstanceImage.class);
		new WeakReference<>(avatarImage);

		// ////////////////////////////////////////////////////////////////////
		// Find remote observers and move history tables in skin contents
		// ////////////////////////////////////////////////////////////////////
		
		moveTable = (InstanceTable)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.moveHistory."+slot, InstanceTable.class);
		new WeakReference<>(moveTable);
		observersTable = (InstanceTable)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.Observers.List."+slot, InstanceTable.class);

		try {
			// Grab references to parents (scroll panes) so they can be shown and hidden
			moveScroll = (InstanceScrollPane)(Object)moveTable.getParent().getParent();
			new WeakReference<>(moveScroll);
			observersScroll = (InstanceScrollPane)(Object)observersTable.getParent().getParent();
			new WeakReference<>(observersScroll);
		} catch (Exception ex) {  }

		// Grab references to service and title bar icons
		serviceIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.serviceDlgIcon."+slot, InstanceImage.class);
		new WeakReference<>(serviceIcon);
		pieceIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.image.TitleBar."+slot, InstanceImage.class);
		new WeakReference<>(pieceIcon);
		
		// Draw moves and countdown labels for status panel
		drawMovesLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.drawMovesClaimDrawLabel."+slot, InstanceLabel.class);
		new WeakReference<>(drawMovesLabel);
		drawMovesCounterLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.drawMovesGameDraw."+slot, InstanceLabel.class);
		new WeakReference<>(drawMovesCounterLabel);
		// The counter starts at DRAW_MOVES in red; updateClocks later replaces the text with the
		// moves prefix and a live count.
		drawMovesCounterLabel.setText(Integer.toString(DRAW_MOVES));
		drawMovesCounterLabel.setForeground(Color.RED);

		moveScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		observersScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		moveScroll.setFocusable(false);
		observersScroll.setFocusable(false);

		whiteStatusPanel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.playerWhite."+slot, InstanceLabel.class);
		new WeakReference<>(whiteStatusPanel);
		blackStatusPanel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.playerBlack."+slot, InstanceLabel.class);
		new WeakReference<>(blackStatusPanel);

		// Find strips of image buttons in skin
		buttons[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.DrawStrip."+slot, InstanceImage.class);
		buttons[2] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.ResignStrip."+slot, InstanceImage.class);
		buttons[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.PlayStrip."+slot, InstanceImage.class);
		new WeakReference<>(buttons[1]);
		new WeakReference<>(buttons[2]);
		new WeakReference<>(buttons[0]);

		// Find draw, resign, and play again (invite) buttons in skin
		playIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.NewGameIcon."+slot, InstanceImage.class);
		drawIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.DrawIcon."+slot, InstanceImage.class);
		resignIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.ResignIcon."+slot, InstanceImage.class);
		new WeakReference<>(playIcon);
		new WeakReference<>(drawIcon);
		new WeakReference<>(resignIcon);

		// Crop play, resign, and draw image strips to produce individual buttons
		pieceButtonIcons[1][0] = cropper.cropGridCell(this.skinApi,buttons[1],0,3);
		pieceButtonIcons[1][1] = cropper.cropGridCell(this.skinApi,buttons[1],1,3);
		pieceButtonIcons[1][2] = cropper.cropGridCell(this.skinApi,buttons[1],2,3);
		pieceButtonIcons[0][0] = cropper.cropGridCell(this.skinApi,buttons[0],0,3);
		pieceButtonIcons[0][1] = cropper.cropGridCell(this.skinApi,buttons[0],1,3);
		pieceButtonIcons[0][2] = cropper.cropGridCell(this.skinApi,buttons[0],2,3);
		pieceButtonIcons[2][0] = cropper.cropGridCell(this.skinApi,buttons[2],0,3);
		pieceButtonIcons[2][1] = cropper.cropGridCell(this.skinApi,buttons[2],1,3);
		pieceButtonIcons[2][2] = cropper.cropGridCell(this.skinApi,buttons[2],2,3);
		
		// Find sound and board mode images in skin
		soundIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.SoundOnIcon."+slot, InstanceImage.class);
		animIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.2DBoardIcon."+slot, InstanceImage.class);
		new WeakReference<>(soundIcon);
		new WeakReference<>(animIcon);

		// Find mouse-over strips for sound and board mode
		buttons[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.SoundStrip."+slot, InstanceImage.class);
		buttons[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.2D3DStrip."+slot, InstanceImage.class);
		new WeakReference<>(buttons[0]);
		new WeakReference<>(buttons[1]);

		// Crop sound and board mode strips to produce individual buttons
		buttonIcons[0][0] = cropper.cropGridCell(this.skinApi,buttons[0],0,5);
		buttonIcons[0][1] = cropper.cropGridCell(this.skinApi,buttons[0],1,5);
		buttonIcons[0][2] = cropper.cropGridCell(this.skinApi,buttons[0],2,5);
		buttonIcons[0][3] = cropper.cropGridCell(this.skinApi,buttons[0],3,5);
		buttonIcons[0][4] = cropper.cropGridCell(this.skinApi,buttons[0],4,5);
		
		buttonIcons[1][0] = cropper.cropGridCell(this.skinApi,buttons[1],0,5);
		buttonIcons[1][1] = cropper.cropGridCell(this.skinApi,buttons[1],1,5);
		buttonIcons[1][2] = cropper.cropGridCell(this.skinApi,buttons[1],2,5);
		buttonIcons[1][3] = cropper.cropGridCell(this.skinApi,buttons[1],3,5);
		buttonIcons[1][4] = cropper.cropGridCell(this.skinApi,buttons[1],4,5);
		
		// Set initial sound and board mode button state according to option settings
		
		if (profile.isSoundOn()){
			soundIcon.setIcon(buttonIcons[0][0]);
		} else {
			soundIcon.setIcon(buttonIcons[0][2]);
		}

		if (!is2D){
			animIcon.setIcon(buttonIcons[1][0]);
		} else {
			animIcon.setIcon(buttonIcons[1][2]);
		}
		
		whiteAvatar = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.playerWhiteImage."+slot, InstanceImage.class);
		new WeakReference<>(whiteAvatar);
		// Keeps the skin's original player images before any peer avatar is loaded.
		playerIcons[0] = whiteAvatar.getIcon();		
		
		blackAvatar = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHECKCLNT.playerBlackImage."+slot, InstanceImage.class);
		new WeakReference<>(whiteAvatar);
		playerIcons[1] = blackAvatar.getIcon();		
		
		// Advances the game clock once a second; the null check covers the window between the
		// constructor and attachPanel.
		ActionListener timeTask = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (game != null){
					game.tick();
				} 
			}
		};
		new WeakReference<>(timeTask);

		clockTimer = new Timer(1000, timeTask);
		clockTimer.start();
		new WeakReference<>(clockTimer);
		
		// Runs every 50 ms and does at most one dispatch per tick. moveReady gates dispatch: it is
		// cleared before each dispatch and set to dispatch's return value, so when dispatch
		// returns false nothing more is dispatched until something sets it true again, which
		// animateStep does after the animated move has been applied.
		ActionListener updateTask = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (game == null)
					return;
				
				// One-time font setup on the first tick with a game: the template label's font is
				// copied to both status labels and both clock labels.
				if (fontPending){
					fontPending = false;
					
					InstanceLabel template = CheckersView.this.skinApi.getUtility().createTemplateLabel();
					new WeakReference<>(template);
					
					whiteStatusPanel.setFont(template.getFont());
					blackStatusPanel.setFont(template.getFont());
					whiteTimeLabel.setFont(template.getFont());
					blackTimeLabel.setFont(template.getFont());
				}
				
				// Set by attachPanel for players; the refresh and updateUI are deferred to this
				// timer rather than done during attachPanel.
				if (needsLayout){
					needsLayout = false;
					refreshBoard();
					boardContainer.updateUI();
				}
				
				// While not recording, held messages in parkedMessages are replayed before new ones in
				// incomingMessages, one per tick.
				if (!recording){
					// A negative index means the list is empty; a parked message is dispatched
					// before any incoming one, and the tick ends right after it.
					moveIndex = game.parkedMessages.firstIndex();
					if (moveIndex >= 0 && moveReady){
						moveReady = false;
						String moveString = game.parkedMessages.get(moveIndex);
						game.parkedMessages.remove(moveIndex);
						moveReady = game.dispatch(moveString);
						return;
					}
				}
	
				moveIndex = game.incomingMessages.firstIndex();
				if (moveIndex >= 0 && moveReady){
					moveReady = false;
					String moveString = game.incomingMessages.get(moveIndex);
					game.incomingMessages.remove(moveIndex);

					// Between a "PlayCLR_" and a "BlaName_" message, every message except those
					// two, "PlayAdd_" and "PlayDon_" is moved into parkedMessages instead of being
					// dispatched. moveReady stays true, so the next tick keeps draining
					// incomingMessages.
					if (moveString.startsWith("PlayCLR_")){
						recording = true;
					}

					if (moveString.startsWith("BlaName_")){
						recording = false;
					}
					
					if (recording && !moveString.startsWith("PlayCLR_") && !moveString.startsWith("BlaName_") && !moveString.startsWith("PlayAdd_") && !moveString.startsWith("PlayDon_")){
						game.parkedMessages.add(moveString);
						moveReady = true;
					} else {
						moveReady = game.dispatch(moveString);
					}
				}
			}
		};
		new WeakReference<>(updateTask);

		boardTimer = new Timer(50, updateTask);
		boardTimer.start();
		new WeakReference<>(boardTimer);
		
		// Handles flags other code sets, once each per 100 ms tick: resultPending and tablePending
		// are cleared before their work, showDraw and messagePending after it. The animation step
		// runs on every tick whether or not a flag was set.
		ActionListener pollTask = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (resultPending){
					resultPending = false;
					sendCurrentMove();
				}

				if (tablePending){
					tablePending = false;
					// refreshMoveTable ends by calling updateClocks, so the draw counters refresh
					// whenever the table does.
					refreshMoveTable();
				
				}
				
				if (showDraw){
					offerDraw();
					showDraw = false;
				}
				
				if (messagePending){
					showMessage(messageText);
					messagePending = false;
				}

				// Advance the move animation
				animateStep();
			}
		};
		new WeakReference<>(pollTask);

		pollTimer = new Timer(100, pollTask);
		pollTimer.start();
		new WeakReference<>(pollTimer);

		// Prefixes for the draw countdown and the declared-draw counter labels built in
		// updateClocks.
		drawText = this.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW");
		movesText = this.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_MOVES");
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Add 2D or 3D board panel to content panel.
	// //////////////////////////////////////////////////////////////////////////////////

	public void attachPanel(JPanel panel, SkinFrame externalFrame, int slot, BroadcastNode broadcaster, boolean observer){

		panel.setFocusable(true);
		panel.requestFocus();
		
		// Removes the holder of an earlier attachment; rebuildBoardPanel repeats this check before
		// adding a fresh holder.
		if (boardHolder != null)
			boardContainer.remove(boardHolder);

		// Both layouts are created on every attachment; rebuildBoardPanel installs the one
		// matching is2D.
		new WeakReference<>(squareLayout = new CenterSquareLayout2D());		
		new WeakReference<>(rectLayout = new CenterRectangleLayout3D());		

		this.broadcaster = broadcaster;

		new WeakReference<>(boardPanel = new qnext.external.services.checkers.board.BoardView2D(this,externalFrame, slot, observer));

		rebuildBoardPanel();

		if (broadcaster != null)
			attachBoardListeners();

		new WeakReference<>(game = new CheckersGame(this));

		resetGame();
		
		if (observer){
			
			refreshBoard();

			if (profile.isTimedGame()){
				// getGameTime is multiplied by 60; for example, 5 gives 300 per side.
				game.whiteSeconds = profile.getGameTime() * 60;
				game.blackSeconds = profile.getGameTime() * 60;
			} else {
				game.whiteSeconds = 0;
				game.blackSeconds = 0;
			}
				
			whiteTimeLabel.setText(game.formatTime(true));
			blackTimeLabel.setText(game.formatTime(true));
			boardContainer.updateUI();
			return;
		}

		needsLayout = true;
	}

	/**
	 * Replaces the board holder with a new transparent panel on each call, so mouse listeners
	 * added to the old holder by attachPanelListeners go away with it. The layout is set before
	 * the board is built; the 2D view rebuilds its board each time, while the 3D view is created
	 * once and rebuilt in place.
	 */
	public void rebuildBoardPanel(){
		
		if (boardHolder != null)
			boardContainer.remove(boardHolder);

		boardHolder = new JPanel();
		boardHolder.setFocusable(true);
		boardHolder.setOpaque(false);
		boardContainer.add(boardHolder,null);
		new WeakReference<>(boardHolder);

		if (is2D)
			boardContainer.setLayout(squareLayout);
		else 
			boardContainer.setLayout(rectLayout);

		if (is2D)
			boardPanel.buildBoard();
		else {
			
			if (gridPanel == null)
				gridPanel = new qnext.external.services.checkers.board.BoardView(this, skinFrame, slot);

			gridPanel.build();
			needRepaint = true;
			new WeakReference<>(gridPanel);
		}
	}

	/**
	 * Clears cursors, then, only when the local player is to move, puts a hand cursor on each
	 * square the history view marks selectable: on 2D squares, or on 3D piece images. clearCursors
	 * resets only 2D squares.
	 */
	public void showSelectableCursors(){
		
		// /////////////////////////////////////////////////
		// Make board squares that are selectable show a hand cursor
		// /////////////////////////////////////////////////

		clearCursors();

		if (!game.isLocalToMove())
			return;

		for (byte r=0; r<8; r++){
			for (byte c=0; c<8; c ++){
				if (game.historyView.selectable[r][c]) {
					if (is2D) {
						boardPanel.squares[r][c].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					} else {
						gridPanel.pieceImages[r][c].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
				}
			}
		}
	}

	/**
	 * The two guards return when the flag already equals draw, so the assignment only runs when
	 * the value changes.
	 */
	public void setDrawProposed(boolean draw){
		if (drawProposed && draw)
			return;
		
		if (!drawProposed && !draw)
			return;

		drawProposed = draw;
		
	}

	/**
	 * Board components are named with the row digit followed by the column digit; a component
	 * named "52" maps to row 5, column 2. Names shorter than two characters, or a game that cannot
	 * move, give "".
	 */
	public String moveFromImage(InstanceImage move){
		
		if (!game.canMove())
			return "";
		
		String name = move.getName();
	
		if (name.length() < 2)
			return "";
	
		byte row = (byte)Integer.parseInt(name.substring(0,1), 10);
		byte col = (byte)Integer.parseInt(name.substring(1,2), 10);

		return handleSquareClick(row, col);
	}

	/**
	 * Two-click move entry. Without a selection, a click on a selectable piece selects it and
	 * returns "". With a selection, a click on another selectable piece of the side to move
	 * switches to it, a click on a marked target returns the move, and anything else returns "".
	 * This method never changes the board: callers pass the result to sendMove, and pieces move
	 * only in replayMove.
	 */
	public String handleSquareClick(byte row, byte col){

		boolean isWhite = game.isWhiteTurn();
		
		if (!game.canMove()){
			return "";
		}
			
		// ////////////////////////////////////////
		// Check for selectable piece
		// ////////////////////////////////////////
		
		byte piece = game.moveHistory.getPiece(row, col);

		if (pieceSelected){

			// ////////////////////////////////////////
			// Check for new selectable piece
			// ////////////////////////////////////////
			
			if (piece != (byte)0 && ((pieceKind(piece) != 1 && isWhite) || (pieceKind(piece) == 1 && !isWhite)) && game.historyView.selectable[row][col]){
				// Recomputes the selectable marks with the current pending-jump state and cursors
				// before selectPiece marks the new piece's targets.
				game.historyView.markSelectable(isWhite,pendingJump, pendingRow, pendingCol);
				showSelectableCursors();		
				selectPiece(row, col);
				return "";
			}

			// ////////////////////////////////////////
			// Check for destination
			// ////////////////////////////////////////
			
			if (!game.historyView.targets[row][col]){
				return "";
			}
	
			// ////////////////////////////////////////
			// Make move
			// ////////////////////////////////////////

			return new StringBuffer().append(Integer.toString(selectedRow, 10)).append(Integer.toString(selectedCol, 10)).append(Integer.toString(row, 10)).append(Integer.toString(col, 10)).toString();
		} else {
			
			// ////////////////////////////////////////
			// Check for piece
			// ////////////////////////////////////////

			if (piece != (byte)0 && game.historyView.selectable[row][col]){
				selectPiece(row, col);
			}
		}

		return "";
	}

	// //////////////////////////////////////////////////////////////////////
	// Certain operations require separating the move list into individual moves
	// //////////////////////////////////////////////////////////////////////

	void recordMove(byte r1, byte c1, byte r2, byte c2){
		
		// Store move coordinates for the move history table
		fromRow[moveCount] = r1;
		fromCol[moveCount] = c1;
		toRow[moveCount]	 = r2;
		toCol[moveCount]	 = c2;
		moveCount += 1;
		tablePending = true;
	}

	/**
	 * Uses the game's info text as the move string; the poll timer calls this when resultPending
	 * has been set by replayMove.
	 */
	void sendCurrentMove(){
		sendMove(game.getInfoText());
	}

	/**
	 * Applies a four-digit move such as "5243" to the board. It returns without change when the
	 * string is shorter than 4, the game state is not 2, or the origin square is empty; characters
	 * after the fourth are ignored, and a non-digit in the first four makes Integer.parseInt throw
	 * NumberFormatException. When current is true the selectable cursors are refreshed as well.
	 */
	public void replayMove(String moveString, boolean current){
		
		byte row1, col1, row2, col2;
		byte piece;

		int moveKind = 0;
		
		if (moveString.length() < 4)
			return;
		
		// ////////////////////////////////////////
		// Check game state
		// ////////////////////////////////////////

		if (game.getState() != 2)
			return;

		row1 = (byte)Integer.parseInt(moveString.substring(0,1), 10);
		col1 = (byte)Integer.parseInt(moveString.substring(1,2), 10);
		row2 = (byte)Integer.parseInt(moveString.substring(2,3), 10);
		col2 = (byte)Integer.parseInt(moveString.substring(3,4), 10);

		// ////////////////////////////////////////
		// Check Origin
		// ////////////////////////////////////////

		piece = game.moveHistory.getPiece(row1, col1);

		if (piece == (byte)0)
			return;

		// ////////////////////////////////////////////////////////////////////
		// Clear highlight of the previous move
		// ////////////////////////////////////////////////////////////////////
		
		highlightPair(false, prevFromRow, prevFromCol, prevToRow, prevToCol);

		// makeMove reports whether the turn is over; false means the moved piece must keep jumping
		// from its landing square.
		boolean turnEnded = game.historyView.makeMove(row1, col1, row2, col2, game.isWhiteTurn());

		if (turnEnded){
			game.toggleTurn();
			pendingJump = false;
		} else {
			pendingJump = true;
			pendingRow = row2;
			pendingCol = col2;
		}

		prevFromRow = row1;
		prevFromCol = col1;
		prevToRow	  = row2;
		prevToCol	  = col2;

		// The return value is passed to checkGameEnd below as the move kind.
		moveKind = game.historyView.markSelectable(game.isWhiteTurn(), pendingJump, pendingRow, pendingCol);
		
		if (current)
			showSelectableCursors();
		
		refreshBoard();
		pieceSelected = false;

		// The floating image the animation moved (turnIndicators[0] in 2D, dragImages[0] in 3D) is
		// hidden now that the board shows the piece on its destination.
		if (is2D){
			boardPanel.turnIndicators[0].setVisible(false);
			boardPanel.squares[row2][col2].setVisible(true);
		} else {
			gridPanel.dragImages[0].setVisible(false);
		}
		
		// Shows again a piece image hidden during a 2D drag.
		if (panelDrag.draggedImage != null){
			panelDrag.draggedImage.setVisible(true);
			panelDrag.draggedImage = null;
		}

		highlightPair(true, prevFromRow, prevFromCol, prevToRow, prevToCol);

		// ////////////////////////////////////////////////////////////////////
		// Save move in numerical format for construction of moves table
		// ////////////////////////////////////////////////////////////////////
		
		recordMove(row1,col1,row2,col2);
		moveText = new StringBuffer().append(moveText).append(moveString).append("_").toString();
		
		game.checkGameEnd(moveKind, finished);

		if (turnEnded && !instantMoves)
			game.soundPlayer.playMove();

		// Close any open dialogs
		
		game.cancelPending = false;
		game.waitingRequest = false;

		if (game.drawDialog != null)
			game.drawDialog.close();

		if (game.infoDialog != null)
			game.infoDialog.close();
		
		// When it is not the local side's turn and the opponent is a computer with automatic
		// moves, the poll timer will send the game's reply through sendCurrentMove.
		if (!(game.isLocalToMove()) && game.opponentIsPc && game.autoMove){
			resultPending = true;
		}

		// compareTo returning 0 means the two names are equal.
		if (game.getWhiteName().compareTo(game.getCurrentPlayer())==0){
			game.timerUp();
		}
	}
	
	/**
	 * Creates the table model once, then empties the step list: moveCount and drawDeclared go to
	 * zero, the table gets a single placeholder row and is hidden. adjustedCount is not touched
	 * here; refreshMoveTable recomputes it from zero on each rebuild.
	 */
	void resetMoves(){
		if (tableInit){
			tableInit = false;
			initMoveTable();
		}
		moveCount = 0;
		drawDeclared = false;
		String[] headers = new String[0];
		new WeakReference<>(headers);
		Object[][] data = {{"1","1"}};
		new WeakReference<>(data);
		moveModel.setData(data);
		moveTable.setVisible(false);
	}

	// //////////////////////////////////////////////////////////////////////
	// Determine whether the move at given index is a jump
	// //////////////////////////////////////////////////////////////////////
	
	boolean isJump(int index){
		
		// A step that changes the row by two is a jump, e.g. from row 5 to row 3.
		if ((fromRow[index] - toRow[index] == -2) || (fromRow[index] - toRow[index] == 2)){
			return true;
		}
		
		return false;
	}

	// //////////////////////////////////////////////////////////////////////
	// Determine whether the move at given index continues a multiple jump
	// //////////////////////////////////////////////////////////////////////
	
	boolean isContinuation(int index){

		if (index == 0)
			return false;

		if (toRow[index-1] == fromRow[index] && toCol[index-1] == fromCol[index]){
			return true;
		}
		
		return false;
	}

	// //////////////////////////////////////////////////////////////////////
	// Determine whether or not two moves are the same.
	// //////////////////////////////////////////////////////////////////////
	
	boolean sameMove(int move1, int move2){
		
		// Both steps have the same from and to squares.
		if ((fromRow[move1] == fromRow[move2] && fromCol[move1] == fromCol[move2]) && (toRow[move1] == toRow[move2] && toCol[move1] == toCol[move2])){
			return true;
		}
		
		return false;
	}
	
	/**
	 * move2 exactly reverses move1: move1 from (5,2) to (4,3) and move2 from (4,3) to (5,2) give
	 * true.
	 */
	public boolean crossMove(int move1, int move2){
		
		if ((fromRow[move1] == toRow[move2] && fromCol[move1] == toCol[move2]) && (toRow[move1] == fromRow[move2] && toCol[move1] == fromCol[move2])){
			return true;
		}
		
		return false;
	}

	// //////////////////////////////////////////////////////////////////////
	// Determine whether a move cycle has occurred.
	// 
	// A draw may be claimed if the same sequence of moves has been played
	// three times. 
	//
	// Returns how many times the last sequence of moves has been played.
	// //////////////////////////////////////////////////////////////////////
	
	public int repetitionCount(){
		
		int checks = 1;

		// //////////////////////////////////////
		// First check last two moves
		// //////////////////////////////////////
		
		if (moveCount < 6){
			return checks;
		}

		if (sameMove(moveCount-1, moveCount-5) && crossMove(moveCount-5, moveCount-3)
				&& sameMove(moveCount-2, moveCount-6) && crossMove(moveCount-6, moveCount-4))
			checks += 1;

		if (checks != 2)
			return checks;
		
		// //////////////////////////////////////
		// Now check previous two moves
		// //////////////////////////////////////

		if (moveCount < 10)
			return checks;

		if (sameMove(moveCount-6, moveCount-10) && crossMove(moveCount-10, moveCount-8)
				&& sameMove(moveCount-5, moveCount-9) && crossMove(moveCount-9, moveCount-7))
			checks += 1;

		return checks;
	}

	/**
	 * Counts pieces -1 and -2 when black is true, 1 and 2 otherwise; empty squares (0) never
	 * count.
	 */
	int countPieces(boolean black) {
		int count = 0;
		for (byte r=0; r<8; r++){
			for (byte c=0; c<8; c ++){
				byte piece = game.moveHistory.getPiece(r, c);
				if (black){
					if (piece == -1 || piece == -2){
						count += 1;
					}
				} else {
					if (piece == 1 || piece == 2){
						count += 1;
					}
				}
			}
		}
		
		return count;
	}

	/**
	 * adjustedCount is the zero-based index of the last move table row, so this is true once the
	 * table has 100 rows, and always false after a draw has been declared.
	 */
	public boolean isDrawLimitReached() {
		
		if (drawDeclared){
			return false;
		}

		if (adjustedCount >= 99)	{
			return true;
		}

		return false;
	}


	/**
	 * Once a draw is declared this returns false, which keeps updateClocks from declaring it
	 * again. Otherwise it is true when either side has one piece or none, or when
	 * game.drawProposed is set and 100 - adjustedCount is at most 1: adjustedCount 98 gives false,
	 * 99 gives true.
	 */
	public boolean isGameOver() {

		if (drawDeclared){
			return false;
		}

		if (countPieces(true) <= 1 || countPieces(false) <= 1){
			return true;
		}
		
		if (!game.drawProposed || 100-adjustedCount > 1)
			return false;

		return true;
	}
	
	public void clearSelection(){
		if (is2D){
			boardPanel.refreshSquareIcons();
		} else {
			gridPanel.hideSquares();
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Update 2D or 3D square background using given piece selected state
	// //////////////////////////////////////////////////////////////////////
	
	void updateBoardHighlight(boolean show, boolean move, boolean pointer, byte row, byte col){
		if (is2D){
			boardPanel.updateSquare(show, move, pointer, row, col);
		} else {
			gridPanel.updateSquare(show, move, pointer, row, col);
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Update 2D or 3D square background using given piece selected state
	// //////////////////////////////////////////////////////////////////////
	
	void highlightSelected(boolean select){
		if (selectedRow >= 0 && pieceSelected)
			updateBoardHighlight(select, true, true, selectedRow, selectedCol); 
	}

	// //////////////////////////////////////////////////////////////////////
	// Update 2D or 3D square backgrounds using given piece selected state
	// //////////////////////////////////////////////////////////////////////
	
	void highlightPair(boolean select, byte row1, byte col1, byte row2, byte col2){
		if (prevFromRow < 0 || prevToRow < 0)
			return;

		updateBoardHighlight(select, true, true, row1, col1); 
		updateBoardHighlight(select, true, true, row2, col2); 
	}
	
	/**
	 * Resets only the 2D squares; the 3D piece images keep their cursors.
	 */
	void clearCursors(){
		if (is2D){
			for (byte r=0; r<8; r++){
				for (byte c=0; c<8; c ++){
					boardPanel.squares[r][c].setCursor(Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}

	public void setClickCursor(byte row, byte col){

		game.isWhiteTurn();

		// A hand cursor is shown when the local player is to move or the opponent is a computer,
		// and never after the game has finished.
		if ((game.isLocalToMove() || game.opponentIsPc) && !finished){
			if (is2D){
				boardPanel.squares[row][col].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				gridPanel.pieceImages[row][col].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		} 
	}

	/**
	 * Puts a hand cursor on each square the history view marks as a target of the selected piece.
	 */
	public void setMoveCursors(){
		
		for (byte r=0; r<8; r++){
			for (byte c=0; c<8; c ++){
				if (game.historyView.targets[r][c]){
					setClickCursor(r, c);
				}
			}
		}
	}
	
	void resetBoardCursors(){

		if (!is2D)
			return;

		for (byte r=0; r<8; r++){
			for (byte c=0; c<8; c ++){
				boardPanel.squares[r][c].setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * unhighlightSquare uses this so the selected piece's square keeps its highlight when the
	 * mouse leaves it.
	 */
	boolean isSelected(int row, int col){
		if (row == selectedRow && col == selectedCol){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unhighlights the old selection and the last move before changing the fields, since both
	 * highlight helpers read them. Setting the prev fields to -1 turns highlightPair into a no-op
	 * until the next replayMove. The new piece's targets are then marked and given hand cursors.
	 */
	void selectPiece(byte row, byte col){

		highlightSelected(false);
		highlightPair(false, prevFromRow, prevFromCol, prevToRow, prevToCol);

		pieceSelected = true;				

		selectedRow = row;
		selectedCol = col;			
		prevFromRow = -1;
		prevFromCol = -1;
		prevToRow	  = -1;
		prevToCol	  = -1;			
		
		highlightSelected(true);
		game.historyView.markTargets(game.isWhiteTurn(), selectedRow, selectedCol);				
		setMoveCursors();
	}

	public boolean isDarkSquare(int row, int col){
		// Squares whose row plus column is even are dark: (0,0) and (1,1) are dark, (0,1) is not;
		// squareNumber numbers exactly these squares.
		return (row + col) %2 == 0;
	}

	public void refreshBoard(){
		if (is2D){
			boardPanel.updateBoard();
		} else {
			gridPanel.updateBoard();
		}
	}

	/**
	 * Builds "<length>_<settings>" followed by both clock strings and moveText; the length prefix
	 * tells a reader where the settings end. Settings "abc" start the state with "3_abc".
	 */
	public String getGameState(){
		String settings = profile.toString();
		int length = settings.length();
		String header = new StringBuffer().append(Integer.toString(length)).append("_").append(settings).toString();
		return new StringBuffer().append(header).append(game.formatTime(true)).append(game.formatTime(false)).append(moveText).toString();
	}

	/**
	 * Observers only clear the move text, the clock and the turn images; players also reset the
	 * history view, cursors, marks, the status prompt and the move list.
	 */
	public void resetGame(){
		moveText = "";
		game.resetClock();
		turnImages[0].setVisible(false);
		turnImages[1].setVisible(false);

		if (observer)
			return;

		game.historyView.reset();
		clearCursors();
		game.historyView.clearMarks();
		resetBoardCursors();
		statusLabel.setText(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_CLICK_PLAY"));
		resetMoves();
	}

	/**
	 * Called on every board click: it reopens a draw dialog still waiting for an answer and an
	 * info dialog still pending.
	 */
	public void showPendingDialogs(){
		if (game.drawDialog != null && game.waitingRequest)
			game.drawDialog.showDialog();

		if (game.infoDialog != null && game.cancelPending)
			game.infoDialog.showDialog();
	}

	/**
	 * Mouse handling for the 3D overlay. Button 3 opens the popup menu and other clicks try a
	 * move; a press clears any drag image, tries a move and resets the drag origin. On release
	 * after a drag, a drop that produces a broadcast move ends there; otherwise the dragged piece
	 * reappears and the floating image is hidden.
	 */
	public void attachGridListeners(){
		gridPanel.boardOverlay.addMouseMotionListener(boardDrag);
		gridPanel.boardOverlay.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showPendingDialogs();
				if (e.getButton() == 3){
					showPopupMenu(e);
				} else {
					clickGrid(e.getPoint());
				}
			}

			public void mousePressed(MouseEvent e) {
				boardDrag.dragImage = null;
				clickGrid(e.getPoint());
				mouseOrigin.setLocation(-1, -1);
			}

			public void mouseReleased(MouseEvent e) {
				if (boardDrag.dragImage != null){
					if (mouseOrigin.getX() >= 0.0 && clickGrid(e.getPoint()))
						return;

					boardDrag.dragImage.setVisible(true);
					gridPanel.dragImages[0].setVisible(false);
				}
			}
		});
	}

	/**
	 * The 2D counterpart of attachGridListeners. The popup check runs on click, press and release
	 * because Swing platforms differ in which mouse event carries isPopupTrigger. Press and click
	 * both call clickPanel; sendMove's lastMove check keeps the same move from being broadcast
	 * twice.
	 */
	public void attachPanelListeners(){
		boardHolder.addMouseMotionListener(panelDrag);
		boardHolder.addMouseListener(new MouseAdapter() {
			private void checkPopup(MouseEvent e) {
				if (e.isPopupTrigger() && e.getButton() == 3)
					showPopupMenu(e);
			}

			public void mouseClicked(MouseEvent e) {
				checkPopup(e);
				showPendingDialogs();
				clickPanel(e.getPoint());
			}

			public void mousePressed(MouseEvent e) {
				checkPopup(e);
				panelDrag.draggedImage = null;
				clickPanel(e.getPoint());
				mouseOrigin.setLocation(-1, -1);
			}

			public void mouseReleased(MouseEvent e) {
				checkPopup(e);
				if (panelDrag.draggedImage != null){
					if (mouseOrigin.getX() >= 0.0 && clickPanel(e.getPoint()))
						return;

					if (panelDrag.draggedImage != null)
						panelDrag.draggedImage.setVisible(true);

					boardPanel.turnIndicators[0].setVisible(false);
				}
			}
		});
	}

	/**
	 * Hover on a player image shows that player's avatar centred over the avatar panel: a 100x80
	 * panel with a 60x40 avatar gives offsets of 20 and 20. The avatar is loaded on the first
	 * hover, and the pending flag set by loadAvatar stops later hovers from loading it again. The
	 * remaining listeners swap icons for hover and run the sound, board-mode, draw, play and
	 * resign actions.
	 */
	private void attachBoardListeners(){
		whiteAvatar.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {
				if (!game.whiteRequestPending)
					loadAvatar(true);

				if (peerAvatars[0] != null){
					Dimension size = avatarPanel.getSize();
					Point location = avatarPanel.getLocation();
					int offsetX = (size.width - whiteAvatarWidth) / 2;
					int offsetY = (size.height - whiteAvatarHeight) / 2;
					avatarImage.setLocation(location.x + offsetX, location.y + offsetY);
					avatarImage.setSize(whiteAvatarWidth, whiteAvatarHeight);
					avatarImage.setIcon(peerAvatars[0]);
					avatarPanel.setVisible(true);
					avatarImage.setVisible(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				avatarPanel.setVisible(false);
				avatarImage.setVisible(false);
			}
		});

		blackAvatar.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {
				// The black image shows no avatar popup when the opponent is a computer.
				if (game.opponentIsPc)
					return;

				if (!game.blackRequestPending)
					loadAvatar(false);

				if (peerAvatars[1] != null){
					Dimension size = avatarPanel.getSize();
					Point location = avatarPanel.getLocation();
					int offsetX = (size.width - blackAvatarWidth) / 2;
					int offsetY = (size.height - blackAvatarHeight) / 2;
					avatarImage.setLocation(location.x + offsetX, location.y + offsetY);
					avatarImage.setSize(blackAvatarWidth, blackAvatarHeight);
					avatarImage.setIcon(peerAvatars[1]);
					avatarPanel.setVisible(true);
					avatarImage.setVisible(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				if (game.opponentIsPc)
					return;

				avatarPanel.setVisible(false);
				avatarImage.setVisible(false);
			}
		});

		soundIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// true selects the hover icons, since the pointer is over the icon when it is
				// clicked.
				toggleSound(true);
			}

			public void mouseEntered(MouseEvent e) {
				showToggleHover(e, 0, game.soundPlayer.isEnabled());
			}

			public void mouseExited(MouseEvent e) {
				showToggleNormal(e, 0, game.soundPlayer.isEnabled());
			}
		});

		animIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				needRepaint = true;
				toggleBoardMode(true);
			}

			public void mouseEntered(MouseEvent e) {
				showToggleHover(e, 1, !is2D);
			}

			public void mouseExited(MouseEvent e) {
				showToggleNormal(e, 1, !is2D);
			}
		});

		drawIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				proposeDraw();
			}

			public void mouseEntered(MouseEvent e) {
				// The index passed here is the pieceButtonIcons row for this button: 1 for draw, 0
				// for play, 2 for resign.
				showButtonHover(e, 1);
			}

			public void mouseExited(MouseEvent e) {
				showButtonNormal(e, 1);
			}
		});

		playIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				startPlay();
			}

			public void mouseEntered(MouseEvent e) {
				showButtonHover(e, 0);
			}

			public void mouseExited(MouseEvent e) {
				showButtonNormal(e, 0);
			}
		});

		resignIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				resign();
			}

			public void mouseEntered(MouseEvent e) {
				showButtonHover(e, 2);
			}

			public void mouseExited(MouseEvent e) {
				showButtonNormal(e, 2);
			}
		});
	}

	/**
	 * Reads the row and column digits from the component's name and returns the history view's
	 * selectable mark; a null or too-short name gives false.
	 */
	public boolean isSelectableSquare(MouseEvent event){
		String name = event.getComponent().getName();

		if (name == null)
			return false;

		if (name.length() < 2)
			return false;

		int row = Integer.parseInt(name.substring(0,1), 10);
		int col = Integer.parseInt(name.substring(1,2), 10);

		return game.historyView.selectable[row][col];
	}

	/**
	 * A disabled button keeps its current icon, so the greyed draw icon set by offerDraw survives
	 * hovering.
	 */
	private void showButtonHover(MouseEvent event, int button){
		if (!event.getComponent().isEnabled())
			return;

		((InstanceImage)event.getComponent()).setIcon(pieceButtonIcons[button][1]);
	}

	private void showButtonNormal(MouseEvent event, int button){
		if (!event.getComponent().isEnabled())
			return;

		((InstanceImage)event.getComponent()).setIcon(pieceButtonIcons[button][0]);
	}

	/**
	 * Column 1 is the hover cell for the on state and column 3 for the off state.
	 */
	private void showToggleHover(MouseEvent event, int button, boolean on){
		if (on){
			((InstanceImage)event.getComponent()).setIcon(buttonIcons[button][1]);
		} else {
			((InstanceImage)event.getComponent()).setIcon(buttonIcons[button][3]);
		}
	}

	private void showToggleNormal(MouseEvent event, int button, boolean on){
		if (on){
			((InstanceImage)event.getComponent()).setIcon(buttonIcons[button][0]);
		} else {
			((InstanceImage)event.getComponent()).setIcon(buttonIcons[button][2]);
		}
	}

	/**
	 * Same name parsing as isSelectableSquare, but returns the target mark.
	 */
	private boolean isTargetSquare(MouseEvent event){
		String name = event.getComponent().getName();

		if (name.length() < 2)
			return false;

		int row = Integer.parseInt(name.substring(0,1), 10);
		int col = Integer.parseInt(name.substring(1,2), 10);

		return game.historyView.targets[row][col];
	}

	/**
	 * Highlights only while the game state is 2 and only squares that are selectable or targets,
	 * and targets only when a piece is selected. A selectable square is shown with move false and
	 * pointer true, a target with move true and pointer false.
	 */
	private void highlightSquare(MouseEvent event){
		if (game.getState() != 2)
			return;

		if (!isSelectableSquare(event) && !isTargetSquare(event))
			return;

		if (!pieceSelected && isTargetSquare(event))
			return;

		String name = event.getComponent().getName();

		if (name.length() < 2)
			return;

		byte row = (byte)Integer.parseInt(name.substring(0,1), 10);
		byte col = (byte)Integer.parseInt(name.substring(1,2), 10);

		if (isSelectableSquare(event)){
			updateBoardHighlight(true, false, true, row, col);
		} else {
			updateBoardHighlight(true, true, false, row, col);
		}
	}

	/**
	 * Removes the highlight from a selectable or target square unless it holds the selected piece.
	 */
	private void unhighlightSquare(MouseEvent event){
		if (!isSelectableSquare(event) && !isTargetSquare(event))
			return;

		String name = event.getComponent().getName();

		if (name.length() < 2)
			return;

		byte row = (byte)Integer.parseInt(name.substring(0,1), 10);
		byte col = (byte)Integer.parseInt(name.substring(1,2), 10);

		if (!isSelected((int)row, (int)col))
			updateBoardHighlight(false, true, true, row, col);
	}

	/**
	 * Menu commands are matched against localized string table entries, so the popup must use the
	 * same entries as its action commands. Resign, start play and declare draw are ignored once
	 * the game has finished.
	 */
	private void showPopupMenu(MouseEvent event){
		ActionListener menuAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();

				if (command.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_SOUND")) == 0){
					toggleSound(false);
				} else if (command.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_ANIMATION")) == 0){
					toggleAnimation();
				} else if (command.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_3D_BOARD")) == 0){
					toggleBoardMode(false);
				} else if (command.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_RESIGN")) == 0 && !finished){
					resign();
				} else if (command.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_START_PLAY")) == 0 && !finished){
					startPlay();
				} else if (command.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DECLARE_DRAW")) == 0 && !finished){
					proposeDraw();
				}
			}
		};

		qnext.external.services.checkers.ui.GameMenuPopup menu = new qnext.external.services.checkers.ui.GameMenuPopup(menuAction, skinFrame, slot, skinApi, event, is2D, game, this);
		new WeakReference<>(menuAction);
		new WeakReference<>(menu);
	}

	/**
	 * Returns true only when a message was broadcast. An empty or short string (an ignored click)
	 * or a repeat of lastMove gives false; "5243" is sent as "PlayMov_5243".
	 */
	public boolean sendMove(String move){
		if (finished)
			return false;

		if (move.length() >= 4 && lastMove.compareTo(move) != 0){
			String message = new StringBuffer().append("PlayMov_").append(move).toString();
			broadcaster.broadcast(message);
			lastMove = move;
			return true;
		}

		return false;
	}

	/**
	 * cellAt gives the row in x and the column in y, with negatives outside the board. When the
	 * click produces a move, the clicked square becomes prevToRow and prevToCol. The return value
	 * tells the release handler whether a drop produced a move.
	 */
	private boolean clickPanel(Point point){
		if (finished)
			return false;

		Point square = panelDrag.cellAt(point);
		int row = (int)square.getX();
		int col = (int)square.getY();

		if (row >= 0 && col >= 0){
			String move = moveFromImage(boardPanel.squares[row][col]);
			String name = boardPanel.squares[row][col].getName();

			if (name.length() < 2)
				return false;

			if (move.compareTo("") != 0){
				prevToRow = (byte)Integer.parseInt(name.substring(0,1), 10);
				prevToCol = (byte)Integer.parseInt(name.substring(1,2), 10);
			}

			return sendMove(move);
		}

		return false;
	}

	/**
	 * The 3D version of clickPanel, using squareAt on the overlay and the 3D square images.
	 */
	private boolean clickGrid(Point point){
		if (finished)
			return false;

		Point square = boardDrag.squareAt(point);
		int row = (int)square.getX();
		int col = (int)square.getY();

		if (row >= 0 && col >= 0){
			String move = moveFromImage(gridPanel.squareImages[row][col]);
			String name = gridPanel.squareImages[row][col].getName();

			if (name.length() < 2)
				return false;

			if (move.compareTo("") != 0){
				prevToRow = (byte)Integer.parseInt(name.substring(0,1), 10);
				prevToCol = (byte)Integer.parseInt(name.substring(1,2), 10);
			}

			return sendMove(move);
		}

		return false;
	}

	/**
	 * Reuses the existing draw dialog when there is one. Command "0" broadcasts PlDrawD_; command
	 * "1" sets game.drawProposed, disables the draw button with its greyed icon and broadcasts
	 * PlDrawE_; any other command just closes. Every answer clears waitingRequest, which
	 * showPendingDialogs checks.
	 */
	public void offerDraw(){
		String message = new StringBuffer().append("\n").append(game.getCurrentLabel()).append(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW_PROPOSE")).toString();

		if (game.drawDialog != null){
			game.drawDialog.showDialog();
			game.waitingRequest = true;
			return;
		}

		// A new frame is created here only to carry the service icon into the dialog.
		JFrame frame = new JFrame();
		frame.setIconImage(serviceIcon.getIcon().getImage());

		String[] choices = {skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_OK"),
				skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BUTTON_PLAY_TO_END"),
				skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_CANCEL")};

		String title = new StringBuffer().append(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW_PROPOSE_TITLE")).append("-").append(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_QNEXT_CHECK")).toString();

		ActionListener drawAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();

				if (command.compareTo("0") == 0){
					broadcaster.broadcast("PlDrawD_");
				} else if (command.compareTo("1") == 0){
					game.drawProposed = true;
					drawIcon.setEnabled(false);
					drawIcon.setIcon(pieceButtonIcons[1][2]);
					broadcaster.broadcast("PlDrawE_");
				}

				game.waitingRequest = false;
				game.drawDialog.close();
			}
		};

		game.drawDialog = new ChoiceDialog(drawAction, skinApi, frame, message, title, choices, 0, 280, 60);
		game.drawDialog.showDialog();
		game.waitingRequest = true;
	}

	/**
	 * Reuses the info dialog by replacing its message. Command "0" broadcasts PlNewAg_ and command
	 * "1" PlNewCa_, each followed by the current player's name; cancelPending stays true until an
	 * answer arrives, and startPlay reopens this dialog while it is set.
	 */
	public void showMessage(String message){
		if (game.infoDialog != null){
			game.infoDialog.setMessage(message);
			game.infoDialog.showDialog();
			game.cancelPending = true;
			return;
		}

		JFrame frame = new JFrame();
		frame.setIconImage(serviceIcon.getIcon().getImage());

		String[] choices = {skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_OK"),
				skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_CANCEL")};

		String title = new StringBuffer().append(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_MESSAGE_TITLE")).append("-").append(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_QNEXT_CHECK")).toString();

		ActionListener messageAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();

				if (command.compareTo("0") == 0){
					broadcaster.broadcast(new StringBuffer().append("PlNewAg_").append(game.getCurrentPlayer()).toString());
				} else if (command.compareTo("1") == 0){
					broadcaster.broadcast(new StringBuffer().append("PlNewCa_").append(game.getCurrentPlayer()).toString());
				}

				game.cancelPending = false;
				game.infoDialog.close();
			}
		};

		game.infoDialog = new ButtonDialog(messageAction, skinApi, frame, message, title, choices, 0, 170, 110);
		game.infoDialog.showDialog();
		game.cancelPending = true;
	}

	/**
	 * Returns early when the play button is disabled, and reopens a pending info dialog or open
	 * challenge dialog instead of creating another. Otherwise it opens a properties dialog built
	 * from the current profile; a non-empty answer replaces the profile and broadcasts PlNewAp_
	 * followed by the new settings and the current player's name.
	 */
	private void startPlay(){
		if (!playIcon.isEnabled())
			return;

		if (game.cancelPending){
			game.infoDialog.showDialog();
			return;
		}

		if (challengeOpen){
			challengeDialog.showDialog();
			return;
		}

		settingsCode = profile.toString();

		ActionListener playAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();

				if (command.compareTo("") == 0)
					return;

				profile = new GameSettings(command);
				new WeakReference<>(profile);

				String message = new StringBuffer().append("PlNewAp_").append(command).append(game.getCurrentPlayer()).toString();

				if (playIcon.isEnabled() && !finished)
					broadcaster.broadcast(message);
			}
		};

		challengeDialog = new CheckPropertiesDialog(playAction, skinApi, settingsCode, challengeOpen, skinFrame.getFrame(), game.opponentIsPc);
		challengeOpen = true;
		new WeakReference<>(playAction);
		new WeakReference<>(challengeDialog);
	}

	private void toggleAnimation(){
		animated = !animated;
	}

	/**
	 * After toggling, the icon comes from the hover columns (1, 3) when clicked on the icon
	 * itself, or from the normal columns (0, 2) when changed from the popup menu.
	 */
	private void toggleSound(boolean hover){
		game.soundPlayer.toggle();

		if (hover){
			if (game.soundPlayer.isEnabled()){
				soundIcon.setIcon(buttonIcons[0][1]);
			} else {
				soundIcon.setIcon(buttonIcons[0][3]);
			}
		} else if (game.soundPlayer.isEnabled()){
			soundIcon.setIcon(buttonIcons[0][0]);
		} else {
			soundIcon.setIcon(buttonIcons[0][2]);
		}
	}

	/**
	 * Does nothing after a finished game when instantMoves is set, or during state 2 while it is
	 * the computer opponent's turn. Otherwise it flips the mode, updates the icon, rebuilds the
	 * board in the other view and sets drawProposed to true only when the local side is not white
	 * and the game is unfinished. It then repaints and reapplies the last-move and selection
	 * highlights to the rebuilt view.
	 */
	private void toggleBoardMode(boolean hover){
		if (finished && instantMoves)
			return;

		if (!game.isLocalToMove() && game.opponentIsPc && !finished){
			if (game.state == 2)
				return;
		}

		is2D = !is2D;

		if (hover){
			if (!is2D){
				animIcon.setIcon(buttonIcons[1][1]);
			} else {
				animIcon.setIcon(buttonIcons[1][3]);
			}
		} else if (!is2D){
			animIcon.setIcon(buttonIcons[1][0]);
		} else {
			animIcon.setIcon(buttonIcons[1][2]);
		}

		rebuildBoardPanel();
		boardContainer.updateUI();

		if (!game.isLocalWhite() && !finished){
			setDrawProposed(true);
		} else {
			setDrawProposed(false);
		}

		needRepaint = true;
		refreshBoard();
		highlightPair(true, prevFromRow, prevFromCol, prevToRow, prevToCol);
		highlightSelected(true);
	}

	/**
	 * Ignored once a draw is declared; broadcasts PlDrawC_ with the current player's name while
	 * the draw button is enabled and the game is unfinished.
	 */
	private void proposeDraw(){
		if (drawDeclared)
			return;

		String message = new StringBuffer().append("PlDrawC_").append(game.getCurrentPlayer()).toString();

		if (drawIcon.isEnabled() && !finished)
			broadcaster.broadcast(message);
	}

	/**
	 * Broadcasts PlResig_ with the current player's name while the resign button is enabled and
	 * the game is unfinished.
	 */
	private void resign(){
		String message = new StringBuffer().append("PlResig_").append(game.getCurrentPlayer()).toString();

		if (resignIcon.isEnabled() && !finished)
			broadcaster.broadcast(message);
	}

	/**
	 * Entry point for incoming messages: they wait in the game's incoming list for the 50 ms timer
	 * and are dropped while no game exists.
	 */
	public void queueMessage(String message){
		if (game != null)
			game.incomingMessages.add(message);
	}

	public void disableLabels(){
		observersLabel.setForeground(Color.GRAY);
		moveHistoryLabel.setForeground(Color.GRAY);
		statusLabel.setText(skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_QNEXT_CHECK"));
	}

	/**
	 * Pieces -1 and -2 give 1; every other value, including an empty square (0), gives 2.
	 */
	public int pieceKind(byte piece){
		if (piece != -2 && piece != -1)
			return 2;

		return 1;
	}

	/**
	 * Numbers the dark squares 1 to 32 in blocks of eight per column pair, counting down the rows:
	 * (6,0) gives 1, (0,0) gives 4, (7,1) gives 5, (1,1) gives 8 and (7,7) gives 29. Light
	 * squares, where row plus column is odd, give 0.
	 */
	public int squareNumber(int row, int col){
		
		int number = 0;
		
		if (row % 2 == 0){
			if (col == 0)
				number = 4 - (row / 2);
			if (col == 2)
				number = 12 - (row / 2);
			if (col == 4)
				number = 20 - (row / 2);
			if (col == 6)
				number = 28 - (row / 2);
		} else {
			if (col == 1)
				number = 8 - (row / 2);
			if (col == 3)
				number = 16 - (row / 2);
			if (col == 5)
				number = 24 - (row / 2);
			if (col == 7)
				number = 32 - (row / 2);
		}
		
		return number;
	}

	/**
	 * Maintains the draw counters rather than the game clock. When isGameOver reports true, the
	 * current row index is stored as drawStart, the draw is marked declared, the claim label is
	 * hidden and a sound plays. Outside state 2 both labels are hidden. After a declaration the
	 * counter shows 50 minus the rows since drawStart: drawStart 99 and adjustedCount 110 give 39.
	 * Otherwise the countdown is 100 minus adjustedCount, shown one lower once moveCount exceeds
	 * 1: adjustedCount 40 with moveCount 81 shows 59.
	 */
	public void updateClocks(){
		
		// //////////////////////////////////////////////////////////////////////
		// Check for automatic draw
		// //////////////////////////////////////////////////////////////////////
		
		if (isGameOver()){
			drawStart = adjustedCount;
			drawDeclared = true;
			drawMovesLabel.setVisible(false);
			game.soundPlayer.playDraw();
		}
		
		// //////////////////////////////////////////////////////////////////////
		// Update count for draw by move limit if in effect
		// //////////////////////////////////////////////////////////////////////

		if (game.state != 2){
			drawMovesLabel.setVisible(false);
			drawMovesCounterLabel.setVisible(false);
			return;
		}

		if (drawDeclared){
			drawMovesCounterLabel.setVisible(true);
			int count = 50 - (adjustedCount - drawStart);
			String counts = new StringBuffer().append(movesText).append(": ").append(Integer.toString(count)).toString();
			drawMovesCounterLabel.setText(counts);
		// //////////////////////////////////////////////////////////////////////
		// Otherwise show draw moves countdown
		// //////////////////////////////////////////////////////////////////////
		} else {
			
			String drawMoves;

			int count = 100 - adjustedCount;
			
			if (count <= 0)
				return;
			
			if (moveCount == 0 || moveCount == 1)
				drawMoves = new StringBuffer().append(drawText).append(": ").append(Integer.toString(count)).toString();
			else 
				drawMoves = new StringBuffer().append(drawText).append(": ").append(Integer.toString(count-1)).toString();
			
			drawMovesLabel.setText(drawMoves);

			if (count == 1){
				game.soundPlayer.playReminder();
			}
		}
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Prepare to animate move
	// //////////////////////////////////////////////////////////////////////
	
	public void resetAnimation(){
		// With STEPS 1 this gives six animation ticks; animateStep then moves the floating piece
		// through animPoints[1] to animPoints[6].
		animSteps = STEPS * 6;
		stepIndex = 0;
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Animate piece transfer, then update board.
	// //////////////////////////////////////////////////////////////////////
	
	public void animateStep(){

		if (finished){
			return;
		}
		
		if (animSteps > 0){
			animSteps -= 1;
			stepIndex += 1;

			// ////////////////////////////////////////////////////////////////////
			// Move piece to next step within animation limit
			// ////////////////////////////////////////////////////////////////////

			if (stepIndex <= 6){
				
				if (is2D){
					boardPanel.turnIndicators[0].setLocation(animPoints[stepIndex]);
					boardPanel.turnIndicators[0].updateUI();
				} else {
					gridPanel.dragImages[0].setLocation(animPoints[stepIndex]);
					gridPanel.dragImages[0].updateUI();
				}
			}

			// ////////////////////////////////////////////////////////////////////
			// Perform move if animation complete
			// ////////////////////////////////////////////////////////////////////
			
			if (animSteps == 0){
				replayMove(game.pendingMove, true);
				moveReady = true;
			}
		}
	}

	/**
	 * Replaces the profile and resets both clocks: a timed game gets its game time multiplied by
	 * 60 (5 gives 300 per side), an untimed one gets 0.
	 */
	public void setSettingsCode(String settingsCode){
		
		new WeakReference<>(profile = new GameSettings(settingsCode));
		this.settingsCode = settingsCode;
		
		if (profile.isTimedGame()){
			game.whiteSeconds = profile.getGameTime() * 60;
			game.blackSeconds = profile.getGameTime() * 60;
		} else {
			game.whiteSeconds = 0;
			game.blackSeconds = 0;
		}
		
		whiteTimeLabel.setText(game.formatTime(true));
		blackTimeLabel.setText(game.formatTime(true));
	}
	
	/**
	 * true fills the white slot (index 0) and false the black slot (index 1) with the skin's
	 * default avatar at a fixed 30x30, the size the hover code centres with.
	 */
	public void useDefaultAvatar(boolean setting) {
		
		if (setting){
			peerAvatars[0] = avatarIcon.getIcon();
			whiteAvatarHeight = 30;
			whiteAvatarWidth = 30;
		} else {
			peerAvatars[1] = avatarIcon.getIcon();
			blackAvatarHeight = 30;
			blackAvatarWidth = 30;
		}

	}

	/**
	 * The pending flag is set before the lookup, so later hovers skip loading. White uses the
	 * white name and black the pending name; a name that is not an integer account id, or an id
	 * without a peer avatar, falls back to the default avatar. The stored width and height drive
	 * the centring in the hover listeners.
	 */
	public void loadAvatar(boolean setting) {

		String account;
		
		if (setting){
			account = game.getWhiteName();
			game.whiteRequestPending = true;
		} else {
			account = game.getPendingName();
			game.blackRequestPending = true;
		}
	
		int accountId;
		
		try {
			accountId = Integer.valueOf(account);
		} catch (Exception ex) {
			
			useDefaultAvatar(setting);
			return;
		}

		if (clientApi.getPeerAvatar(accountId) != null){
			if (setting){
				peerAvatars[0] = clientApi.getPeerAvatar(accountId);
				whiteAvatarHeight = peerAvatars[0].getIconHeight();
				whiteAvatarWidth = peerAvatars[0].getIconWidth();
			} else {
				peerAvatars[1] = clientApi.getPeerAvatar(accountId);
				blackAvatarHeight = peerAvatars[1].getIconHeight();
				blackAvatarWidth = peerAvatars[1].getIconWidth();
			}
		} else {
			useDefaultAvatar(setting);
		}
	}

	/**
	 * Creates the table model on the first call. Row height and the first column's width follow
	 * the largest peer avatar, with 30 as the minimum. Each peer avatar is copied whole through a
	 * crop filter covering its full size, and observers without one get the default avatar. An
	 * empty list leaves a placeholder row and hides the table.
	 */
	public void refreshObservers(){
		
		if (firstRun) {
			firstRun = false;
			initObserverTable();
		}
		
		int observerCount = observers.size();
		
		Object[][] cellData;
		
		if (observerCount != 0){
			
			cellData = new Object[observerCount][2];
			
			int maxWidth = 30;
			int maxHeight = 30;
			
			for (int i=0; i<observerCount; i++){
				int accountId = Integer.valueOf(observers.getKey(i));
				
				if (clientApi.getPeerAvatar(accountId) != null){
					if (clientApi.getPeerAvatar(accountId).getIconWidth() > maxWidth){
						maxWidth = clientApi.getPeerAvatar(accountId).getIconWidth();
					}
					
					if (clientApi.getPeerAvatar(accountId).getIconHeight() > maxHeight){
						maxHeight = clientApi.getPeerAvatar(accountId).getIconHeight();
					}
				}
			}
			
			observersTable.setRowHeight(maxHeight);
			
			for (byte i=0; i<observerCount; i++){
				int accountId = Integer.valueOf(observers.getKey(i));
				
				if (clientApi.getPeerAvatar(accountId) != null){
					
					avatarHolder[0] = clientApi.getPeerAvatar(accountId);
					
					int imageHeight = avatarHolder[0].getIconHeight();
					int imageWidth = avatarHolder[0].getIconWidth();
					
					CropImageFilter filter = new CropImageFilter(0, 0, imageWidth, imageHeight);
					new WeakReference<>(filter);
					FilteredImageSource filteredSource = new FilteredImageSource(avatarHolder[0].getImage().getSource(), filter);
					new WeakReference<>(filteredSource);
					
					Image image = Toolkit.getDefaultToolkit().createImage(filteredSource);
					new WeakReference<>(image);
					
					skinApi.getUtility();
					ImageIcon icon = SkinUtility.createImageIcon(image);
					new WeakReference<>(icon);
					
					cellData[i][0] = icon;
					
				} else {
					cellData[i][0] = avatarIcon.getIcon();
				}

				cellData[i][1] = observers.getValue(i);
				// cellRenderer is created only by initMoveTable, so the move table must be set up
				// before observers are listed.
				if (i%2 == 0)
					cellRenderer.setRowColor(i, Color.WHITE);
				observersTable.getColumnModel().getColumn(0).setPreferredWidth(maxWidth);				
			}
			
			observerModel.setData(cellData);
			observersTable.setVisible(true);
		} else {
			
			cellData = new Object[][] {{"", ""}};
			observerModel.setData(cellData);	
			observersTable.setVisible(false);
		}		

		observersTable.updateUI();
	}
		
	/**
	 * Rebuilds the move history text from the step arrays, two moves per row separated by two
	 * spaces. A simple step reads "6-10" and a jump "10x3"; a continuation step appends
	 * "x<square>" to the current row, so the chain (4,2) to (2,0) to (0,2) shows as "10x3x12".
	 * adjustedCount ends as the index of the last row, and the draw logic counts rows through it.
	 */
	void refreshMoveTable(){

		if (tableInit){
			tableInit = false;
			initMoveTable();
		}
		
		String oldEntry = "";
		String newEntry = "";

		int width = 1;
		int half = 0;
		
		String headers[] = new String[moveCount];
		new WeakReference<>(headers);
		
		adjustedCount = 0;

		for (int i=0; i<moveCount; i++){
			
			// ///////////////////////////////////////////////
			// Jump continuation
			// ///////////////////////////////////////////////
			 
			if (isContinuation(i)){
				newEntry = new StringBuffer().append("x").append(Integer.toString(squareNumber(toRow[i],toCol[i]))).toString();
				headers[adjustedCount] = new StringBuffer().append(headers[adjustedCount]).append(newEntry).toString();
				oldEntry = headers[adjustedCount];
				continue;
			}
			
			// ///////////////////////////////////////////////
			// Initial or single jump
			// ///////////////////////////////////////////////
			
			if (isJump(i)){
				newEntry = new StringBuffer().append(Integer.toString(squareNumber(fromRow[i],fromCol[i]))).append("x").append(Integer.toString(squareNumber(toRow[i],toCol[i]))).toString();
			} else {
				newEntry = new StringBuffer().append(Integer.toString(squareNumber(fromRow[i],fromCol[i]))).append("-").append(Integer.toString(squareNumber(toRow[i],toCol[i]))).toString();
			}

			// ///////////////////////////////////////////////
			// First header entry
			// ///////////////////////////////////////////////

			if (oldEntry == ""){
				oldEntry = newEntry;			
				headers[adjustedCount] = oldEntry;
				continue;
			}

			// ///////////////////////////////////////////////
			// Start a new row
			// ///////////////////////////////////////////////
			
			if (half != 0){
				headers[adjustedCount] = oldEntry;
				adjustedCount += 1;
				oldEntry = newEntry;			
				headers[adjustedCount] = oldEntry;
				half = 0;
				continue;
			}
			
			// ///////////////////////////////////////////////
			// Second move of the current row
			// ///////////////////////////////////////////////

			oldEntry = new StringBuffer().append(oldEntry).append("  ").append(newEntry).toString();			
			headers[adjustedCount] = oldEntry;
			half = 1;
		}

		Object[][] cellData = new Object[adjustedCount+1][2];
		new WeakReference<>(cellData);

		// Column 0 holds labels such as " 1." and column 1 the row text; only odd rows get a tint
		// here.
		for (int i=0; i<=adjustedCount; i++){
			cellData[i][0] = new StringBuffer().append(" ").append(Integer.toString(i + 1)).append(".").toString();
			cellData[i][1] = headers[i];
			
			if (i%2 != 0){
				if (i < 100){
					cellRenderer.setRowColor(i, QTINT1);
				} else {
					if (drawDeclared){
						if (i > drawStart){
							cellRenderer.setRowColor(i, QTINT3);
						} else {						
							cellRenderer.setRowColor(i, QTINT2);
						}
					} else {						
						cellRenderer.setRowColor(i, QTINT2);
					}
				}
			}
		}

		if (moveCount > 0)
			moveTable.setVisible(true);

		moveModel.setData(cellData);
		moveTable.updateUI();
		
		updateClocks();
	}

	/**
	 * Installs the model with a placeholder row, narrow number and wide move columns, no header,
	 * no grid lines and a shared colour renderer. The resize listener scrolls to row adjustedCount
	 * so the newest moves stay in view as the table grows.
	 */
	void initMoveTable(){
		
		Object[][] cellData = {{"1","1"}};
		new WeakReference<>(cellData);

		new WeakReference<>(moveModel = new GridTableModel(cellData));
		moveTable.setModel(moveModel);
		moveTable.getColumnModel().getColumn(0).setPreferredWidth(10);
		moveTable.getColumnModel().getColumn(1).setPreferredWidth(110);
		
		moveTable.getTableHeader().getParent().setVisible(false);
		moveTable.setShowVerticalLines(false);
		moveTable.setShowHorizontalLines(false);
		moveTable.setVisible(false);
		
		moveTable.setAutoscrolls(true);
		moveTable.setRowSelectionAllowed(false);

		cellRenderer = new CellColorRenderer();
		new WeakReference<>(cellRenderer);
		
		moveTable.setDefaultRenderer(Object.class, cellRenderer);
		moveTable.setIntercellSpacing(new Dimension(0,0));
		
		
		moveTable.addComponentListener(new ComponentAdapter() {
			
			public void componentResized(ComponentEvent e) {

				if (adjustedCount > 0)
					moveTable.scrollRectToVisible(moveTable.getCellRect(adjustedCount, 0, true));
			}
		});
		
		new WeakReference<>(cellData);
	}
	
	/**
	 * Installs the model with a placeholder row holding the default avatar; the table stays hidden
	 * until refreshObservers has entries to show.
	 */
	void initObserverTable(){
		
		Object[][] cellData = {{avatarIcon.getIcon(),"1"}};
		new WeakReference<>(cellData);

		new WeakReference<>(observerModel = new InfoTableModel(cellData));
		observersTable.setModel(observerModel);
		observersTable.setVisible(false);
			
		observersTable.setShowVerticalLines(false);
		observersTable.setRowHeight(30);
		observersTable.setRowSelectionAllowed(false);
		observersTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		
		observersTable.getTableHeader().getParent().setVisible(false);
	}
	
	ClientAPI clientApi;
	
	String settingsCode;
	
	/**
	 * Set by other code; the poll timer then opens the draw dialog and clears it.
	 */
	public boolean showDraw = false;
	/**
	 * Set by updateClocks and cleared by resetMoves; while true, isGameOver and isDrawLimitReached
	 * return false and proposeDraw does nothing.
	 */
	public boolean drawDeclared = false;
	
	/**
	 * -1 means no square is selected.
	 */
	public byte selectedRow=-1;
	public byte selectedCol=-1;
	
	/**
	 * The last applied move, used to highlight it; -1 after selectPiece or before the first move,
	 * which makes highlightPair do nothing.
	 */
	byte prevToRow =-1;
	byte prevToCol = -1;
	byte prevFromRow = -1;
	byte prevFromCol = -1;
	
	public InstanceLabel statusLabel = null;

	public SkinAPI skinApi = null;
	
	SkinFrame skinFrame = null;

	int slot;

	/**
	 * Set when startPlay opens the properties dialog; while true, startPlay reopens that dialog
	 * instead of creating another.
	 */
	public boolean challengeOpen = false;
	
	public CheckPropertiesDialog challengeDialog = null;
	public qnext.external.services.checkers.board.AccountStore accountStore = null;	

	public boolean observer;

	Timer clockTimer = null;
	Timer pollTimer = null;
	Timer boardTimer = null;

	public InstancePanel boardContainer = null;

	CenterSquareLayout2D squareLayout = null;
	CenterRectangleLayout3D rectLayout = null;

	/**
	 * Set by replayMove when a computer opponent should reply; the poll timer sends the reply and
	 * clears it.
	 */
	public boolean resultPending = false;
	public boolean needsLayout = false;
	/**
	 * Gates the 50 ms dispatcher: false while a dispatched message, such as an animated move, is
	 * still being processed.
	 */
	public boolean moveReady = true;
	/**
	 * One-shot flags: firstRun initializes the observer table, tableInit the move table,
	 * fontPending the label fonts.
	 */
	public boolean firstRun = true;
	public boolean tableInit = true;
	public boolean fontPending = true;

	public BroadcastNode broadcaster = null;

	/**
	 * moveCount counts recorded steps, drawStart holds adjustedCount at the moment a draw was
	 * declared, and adjustedCount is the index of the last move table row.
	 */
	public int moveCount = 0;
	public int drawStart = 0;
	public int adjustedCount = 0;

	/**
	 * Shared by the parked and incoming reads within one board timer tick.
	 */
	int moveIndex;
	
	/**
	 * Sizes of the loaded or default avatars, used to centre the hover image over avatarPanel.
	 */
	public int whiteAvatarHeight;
	public int whiteAvatarWidth;
	
	public int blackAvatarHeight;
	public int blackAvatarWidth;

	// //////////////////////////////////////////////////////////////////////
	// Animation and message state
	// //////////////////////////////////////////////////////////////////////
	
	public boolean recording = false;
	/**
	 * Set with messageText by other code; the poll timer shows the dialog and clears the flag.
	 */
	public boolean messagePending = false;
	public String messageText = "";

	/**
	 * animSteps counts the ticks left and stepIndex selects the next animPoints entry.
	 */
	int animSteps = 0;
	int stepIndex = 0;

	public InstanceImage resignIcon = null;
	public InstanceImage animIcon = null;
	public InstanceImage soundIcon = null;
	public InstanceImage serviceIcon = null;
	public InstanceImage drawIcon = null;
	public InstanceImage playIcon = null;
	public InstanceImage pieceIcon = null;
	public InstanceLabel moveHistoryLabel = null;
	public InstanceLabel observersLabel = null;
	
	/**
	 * Index 0 is the skin's white-turn image and index 1 its black-turn image.
	 */
	public InstanceImage[] turnImages;

	public InstanceTable moveTable = null;
	public InstanceTable observersTable = null;
	
	public InstanceScrollPane moveScroll = null;
	public InstanceScrollPane observersScroll = null;
	
	public InstanceLabel whiteStatusPanel = null;
	public InstanceLabel blackStatusPanel = null;
	public InstanceLabel whiteTimeLabel = null;
	public InstanceLabel blackTimeLabel = null;

	public InstanceLabel drawMovesLabel = null;
	public InstanceLabel drawMovesCounterLabel = null;
	
	/**
	 * avatarPanel and avatarImage form the hover overlay; avatarIcon supplies the default avatar.
	 */
	public InstanceImage whiteAvatar = null, avatarPanel = null, avatarImage = null;
	public InstanceImage blackAvatar = null, avatarIcon = null;

	CellColorRenderer cellRenderer = null;

	/**
	 * Index 0 holds white's avatar and index 1 black's, filled by loadAvatar or useDefaultAvatar.
	 */
	public ImageIcon[] peerAvatars;
	public ImageIcon[] playerIcons;
	
	/**
	 * One-element scratch slot reused for each observer avatar while refreshObservers copies it.
	 */
	ImageIcon[] avatarHolder;
	public ImageIcon[][] pieceButtonIcons;
	public ImageIcon[][] buttonIcons;
}
