/*
 * Runs one client's side of a networked checkers game. It keeps the clocks, player identities,
 * readiness flags and result text, and it reacts to protocol messages that dispatch routes by
 * their eight-character prefix. The game moves between state 1 (idle) and state 2 (in progress):
 * startNewGame and startGame enter play, and endGame and resign leave it. The client whose
 * currentPlayer equals whiteName acts as the reference. Only that client sends TimerUp_, DrawCnt_,
 * AllMove_ and BlaName_, which clients with host.finished set use to catch up. tick must be called
 * regularly to run the clocks and time forfeits, and player names and labels are static, so every
 * instance shares them.
 */
package qnext.external.services.checkers.board;

import java.awt.Color;
import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;
import qnext.external.services.checkers.CheckersView;
import qnext.external.services.checkers.GameSettings;
import qnext.external.services.checkers.SoundPlayer;
import qnext.external.services.checkers.ui.ButtonDialog;
import qnext.external.services.checkers.ui.ChoiceDialog;
import qnext.external.services.checkers.view.HistoryView;
import qnext.external.services.checkers.view.InfoProvider;

/**
 * Mixes per-instance game state with static player identity fields, and uses the CheckersView host
 * for all UI, profile settings and broadcasting.
 */
public class CheckersGame {

	public boolean gameStarted = false;
	/**
	 * Fallback name used whenever the skin has no IDS_CHECKERS_PC_PLAYER entry; a pending black
	 * name equal to it marks a computer opponent.
	 */
	public static String PC_PLAYER_NAME = "PC_PLAYER";
	public static final int WHITE_SIDE = 1;
	public static final int BLACK_SIDE = 2;
	/**
	 * Used in updateRatings as the fixed rating of the computer opponent, in place of black's
	 * profile rating.
	 */
	public static int maxTime = 1600;

	/**
	 * whiteName holds white's id and pendingName holds black's id. Comparing them with
	 * currentPlayer decides which side the local user plays.
	 */
	public static String whiteName = "";
	public static String pendingName = "";
	public static String whiteLabel = "";
	public static String blackLabel = "";

	/**
	 * Filled by PlayAdd_ messages in arrival order: the first becomes firstPlayer (white) and the
	 * next becomes secondPlayer. PlayCLR_ clears them.
	 */
	public static String firstPlayer = "";
	public static String secondPlayer = "";
	public static String firstPlayerRole = "";
	public static String secondPlayerRole = "";
	/**
	 * Local user's id, set from MyUID___. startClocks, startGame and getCurrentLabel call
	 * compareTo on it, so it must be set before a game starts.
	 */
	public static String currentPlayer;
	public static String currentOpponent;

	/**
	 * Set by PlNewAg_ agreements and cleared by endGame, resign and cancellations; canMove needs
	 * whiteReady, and also blackReady unless the opponent is the PC.
	 */
	public boolean whiteReady;
	public boolean blackReady;
	public boolean whiteTurn;
	public boolean opponentIsPc = true;
	public boolean localIsWhite;
	public boolean clockRunning = true;

	public RatingCalculator ratingCalculator = null;
	/**
	 * 1 means idle and 2 means a game is in progress; clock ticking, moves and most handlers act
	 * only in state 2.
	 */
	public int state;
	public SoundPlayer soundPlayer;
	public boolean autoMove = true;
	/**
	 * While active, tick takes one from timeoutCounter on each black turn and deactivates the
	 * countdown once it reaches zero or below.
	 */
	public boolean countdownActive = false;
	InfoProvider infoSource;

	public String resultText = "";
	public int timeoutCounter = 0;
	/**
	 * Remaining game time per side in seconds (zero in untimed games). moveTimer is the per-move
	 * allowance, reloaded from the profile on every turn change.
	 */
	public int whiteSeconds;
	public int blackSeconds;
	public int moveTimer;
	CheckersView host;
	public ButtonDialog infoDialog = null;
	public ChoiceDialog drawDialog = null;
	/**
	 * Once true, the draw button is disabled and markLocalPending does nothing; startNewGame
	 * resets it to false.
	 */
	public boolean drawProposed = false;
	public boolean waitingRequest = false;
	public boolean cancelPending = false;
	public MessageLog incomingMessages = null;
	public MessageLog parkedMessages = null;
	/**
	 * Last opponent move handed to movePiece for animation.
	 */
	public String pendingMove = "";
	public PlayerStats whiteProfile = null;
	public PlayerStats blackProfile = null;
	public BoardState moveHistory = null;
	public HistoryView historyView = null;
	/**
	 * Ticks left before tick calls boardHolder.updateUI again; startNewGame sets it to 2 after
	 * rebuilding the board.
	 */
	public int clearCountdown = 0;
	/**
	 * Cleared when the matching WhitePr_ or BlackPr_ profile arrives.
	 */
	public boolean whiteRequestPending = false;
	public boolean blackRequestPending = false;

	public CheckersGame(CheckersView host) {

		// Sound is enabled according to the host profile at construction time only.
		new WeakReference(soundPlayer = new SoundPlayer(host.profile.isSoundOn()));
		new WeakReference(moveHistory = new BoardState());
		// The board history is put in the start position before HistoryView is built on it.
		moveHistory.setupStart();
		new WeakReference(historyView = new HistoryView(moveHistory));
		new WeakReference(infoSource = new InfoProvider(host));
		autoMove = true;
		new WeakReference(incomingMessages = new MessageLog());
		new WeakReference(parkedMessages = new MessageLog());
		new WeakReference(whiteProfile = new PlayerStats(null));
		new WeakReference(blackProfile = new PlayerStats(null));
		new WeakReference(ratingCalculator = new RatingCalculator());
		// host is stored last; the constructor reads the parameter directly, so nothing above
		// depends on this field.
		this.host = host;

	}

	/**
	 * Prepares an idle game: timed games get gameTime minutes converted to seconds (for example, 5
	 * minutes gives 300), and untimed games show zero. Turn and local colour default to white.
	 */
	public void resetClock() {
		if (host.profile.isTimedGame()) {
			whiteSeconds = host.profile.getGameTime() * 60;
			blackSeconds = host.profile.getGameTime() * 60;
		} else {
			whiteSeconds = 0;
			blackSeconds = 0;
		}

		moveTimer = host.profile.getMoveTime();

		whiteTurn = true;

		localIsWhite = true;

		state = 1;

		resultText = "";

		moveHistory.setupStart();

		return;
	}

	/**
	 * Sets both clocks to the given seconds (callers pass gameTime * 60), decides the local colour
	 * by comparing currentPlayer with whiteName, and enters state 2.
	 */
	public void startClocks(int seconds) {
		if (host.profile.isTimedGame()) {
			whiteSeconds = seconds;
			blackSeconds = seconds;
		} else {
			whiteSeconds = 0;
			blackSeconds = 0;
		}

		if (currentPlayer.compareTo(whiteName) == 0)
			localIsWhite = true;
		else
			localIsWhite = false;

		whiteTurn = true;
		state = 2;

		// Against the PC, draw offers are blocked for the whole game by marking a draw as already
		// proposed and greying the draw button.
		if (opponentIsPc) {
			drawProposed = true;
			host.drawIcon.setEnabled(false);
			host.drawIcon.setIcon(host.pieceButtonIcons[1][2]);
		}

		return;
	}

	public void setStateIdle() {
		state = 1;
	}

	public int getState() {
		return state;
	}

	public int getStateValue() {
		return state;
	}

	public boolean isWhiteTurn() {
		return whiteTurn;
	}

	/**
	 * Flips the side to move, swaps which of the two turn images is visible, and restarts the
	 * per-move timer from the profile.
	 */
	public void toggleTurn() {
		whiteTurn = whiteTurn ? false : true;
		if (isWhiteTurn()) {
			host.turnImages[0].setVisible(true);
			host.turnImages[1].setVisible(false);
		} else {
			host.turnImages[1].setVisible(true);
			host.turnImages[0].setVisible(false);
		}
		moveTimer = host.profile.getMoveTime();
	}

	public String getCurrentPlayer() {
		return currentPlayer;
	}

	/**
	 * Returns the label of the other side: black's label when the local user is white, and white's
	 * label otherwise.
	 */
	public String getCurrentLabel() {
		String label = "";
		if (currentPlayer.compareTo(whiteName) == 0)
			label = blackLabel;
		else
			label = whiteLabel;
		return label;
	}

	public void setCurrentPlayer(String currentPlayer) {
		// currentPlayer is static, so assigning it through this changes it for every instance.
		this.currentPlayer = currentPlayer;
	}

	public void setCurrentOpponent(String currentOpponent) {
		this.currentOpponent = currentOpponent;
	}

	public void setWhiteName(String playerName) {
		whiteName = playerName;
	}

	public void setWhiteLabel(String playerLabel) {
		whiteLabel = playerLabel;
	}

	public void setBlackLabel(String playerLabel) {
		blackLabel = playerLabel;
	}

	public void setPendingName(String playerName) {
		pendingName = playerName;
	}

	public String getWhiteLabel() {
		return whiteLabel;
	}

	public String getBlackLabel() {
		return blackLabel;
	}

	public String getWhiteName() {
		return whiteName;
	}

	public String getPendingName() {
		return pendingName;
	}

	/**
	 * True when the local colour matches the side to move: white on white's turn, or black on
	 * black's turn.
	 */
	public boolean isLocalToMove() {
		boolean localToMove = false;
		if (localIsWhite && whiteTurn || !localIsWhite && !whiteTurn)
			localToMove = true;

		return localToMove;
	}

	public boolean isLocalWhite() {
		return localIsWhite;
	}

	public void onIdle() {
	}

	/**
	 * Sends the host's full game state with the ObserUp_ prefix; handleObserverUpdate on other
	 * clients reads it back with restoreGame.
	 */
	public void broadcastObserverUpdate() {
		StringBuffer buffer = new StringBuffer();
		String message = buffer.append("ObserUp_").append(this.host.getGameState()).toString();
		this.host.broadcaster.broadcast(message);
	}

	/**
	 * Each call counts one second: it advances the account zone timers, runs any pending board
	 * refresh, charges the side to move, and repaints both clock labels.
	 */
	public void tick() {
		this.host.accountStore.snapshot.gameZoneTime.tick();
		this.host.accountStore.snapshot.checkersZoneTime.tick();
		this.host.whiteTimeLabel.setForeground(Color.black);
		this.host.blackTimeLabel.setForeground(Color.black);
		// A countdown of 2 means the second call after startNewGame triggers one extra updateUI on
		// the board holder.
		if (this.clearCountdown > 0) {
			--this.clearCountdown;
			if (this.clearCountdown == 0)
				this.host.boardHolder.updateUI();
		}
		// Clocks and forfeits run only during play; in state 1 the labels are still refreshed
		// below.
		if (this.state == 2) {
			if (this.isWhiteTurn()) {
				if (this.host.profile.isTimedGame())
					--this.whiteSeconds;
			} else {
				if (this.host.profile.isTimedGame())
					--this.blackSeconds;
				// The timeout countdown only runs during black's turns.
				if (this.countdownActive)
					--this.timeoutCounter;
				if (this.timeoutCounter <= 0)
					this.countdownActive = false;
			}
			// With per-move timing on, each tick of an overdue move adds one second to the waiting
			// side. For example, when moveTimer is -1 on white's turn, blackSeconds grows by one.
			if (this.host.profile.isTimedGame() && this.host.profile.isTimedMoves()) {
				--this.moveTimer;
				if (this.moveTimer < 0)
					if (this.isWhiteTurn())
						++this.blackSeconds;
					else
						++this.whiteSeconds;
			}
			// A side that reaches zero or below loses on time. endGame sets state 1, so later
			// ticks stop charging the clocks.
			if (this.host.profile.isTimedGame()) {
				if (this.blackSeconds <= 0) {
					this.endGame("1-0 (White wins on time)");
				}
				if (this.whiteSeconds <= 0) {
					this.endGame("0-1 (Black wins on time)");
				}
			}
		}
		this.host.whiteTimeLabel.setText(this.formatTime(true));
		this.host.blackTimeLabel.setText(this.formatTime(false));
	}

	/**
	 * Splits the chosen side's seconds into zero-padded HH:MM:SS. For example, 3725 gives hours 1,
	 * minutes 62 - 60 = 2 and seconds 3725 - 120 - 3600 = 5, which is "01:02:05".
	 */
	public String formatTime(boolean white) {
		int totalSeconds;
		if (white)
			totalSeconds = this.whiteSeconds;
		else
			totalSeconds = this.blackSeconds;
		int hours = totalSeconds / 3600;
		int minutes = totalSeconds / 60 - hours * 60;
		int seconds = totalSeconds - minutes * 60 - hours * 3600;
		String hoursText = Integer.toString(hours, 10);
		String minutesText = Integer.toString(minutes, 10);
		String secondsText = Integer.toString(seconds);
		if (hoursText.length() < 2) {
			StringBuffer hoursBuffer = new StringBuffer();
			hoursText = hoursBuffer.append("0").append(hoursText).toString();
		}
		if (minutesText.length() < 2) {
			StringBuffer minutesBuffer = new StringBuffer();
			minutesText = minutesBuffer.append("0").append(minutesText).toString();
		}
		if (secondsText.length() < 2) {
			StringBuffer secondsBuffer = new StringBuffer();
			secondsText = secondsBuffer.append("0").append(secondsText).toString();
		}
		StringBuffer result = new StringBuffer();
		StringBuffer withHours = result.append(hoursText).append(":");
		StringBuffer withMinutes = withHours.append(minutesText).append(":");
		return withMinutes.append(secondsText).toString();
	}

	/**
	 * Reads two back-to-back HH:MM:SS blocks, white at offsets 0–7 and black at 8–15. For example,
	 * "00:05:0000:04:30" gives white 300 and black 270 seconds; shorter input is ignored.
	 */
	public void restoreClocks(String clocks) {
		if (clocks.length() < 10)
			return;
		String whiteHours = clocks.substring(0, 2);
		String whiteMinutes = clocks.substring(3, 5);
		String whiteSecondsText = clocks.substring(6, 8);
		String blackHours = clocks.substring(8, 10);
		String blackMinutes = clocks.substring(11, 13);
		String blackSecondsText = clocks.substring(14, 16);
		whiteSeconds = Integer.parseInt(whiteHours) * 3600 + Integer.parseInt(whiteMinutes) * 60 + Integer.parseInt(whiteSecondsText);
		blackSeconds = Integer.parseInt(blackHours) * 3600 + Integer.parseInt(blackMinutes) * 60 + Integer.parseInt(blackSecondsText);
	}

	/**
	 * True for the three "1-0" result strings, which are the ones where white won; updateRatings
	 * uses it as its white-won flag.
	 */
	public boolean isBlackWinResult() {
		boolean matches = false;
		if (resultText.compareTo("1-0 (Black Resigned)") == 0 || resultText.compareTo("1-0 (White wins on time)") == 0 || resultText.compareTo("1-0 (Black Lost)") == 0)
			matches = true;

		return matches;
	}

	/**
	 * True for the three "0-1" result strings, which are the ones where black won.
	 */
	public boolean isWhiteWinResult() {
		boolean matches = false;
		if (resultText.compareTo("0-1 (White Resigned)") == 0 || resultText.compareTo("0-1 (Black wins on time)") == 0 || resultText.compareTo("0-1 (White Lost)") == 0)
			matches = true;

		return matches;
	}

	/**
	 * Adjusts ratings from resultText once a game ends. It is skipped when host.finished is set,
	 * and for an abandoned game when no game is in progress.
	 */
	public void updateRatings(boolean abandoned) {
		if (this.host.finished)
			return;
		if (abandoned && this.state != 2)
			return;
		int whiteRating = this.whiteProfile.getCheckersRating();
		int blackRating = this.blackProfile.getCheckersRating();
		// The PC opponent is rated at maxTime (1600) rather than from black's profile.
		if (this.opponentIsPc)
			blackRating = maxTime;

		// Must run after resultText is set, which endGame does before calling here.
		boolean whiteWon = this.isBlackWinResult();
		boolean draw = this.isDrawResult();
		// Прерванная партия засчитывается поражением локального игрока
		if (abandoned) {
			if (this.isLocalWhite())
				whiteWon = false;
			else
				whiteWon = true;
		}

		int newWhiteRating;
		int newBlackRating;
		// Scores passed to newRating are 100 for a win, 50 for a draw and 0 for a loss, each
		// computed against the other side's old rating.
		if (draw) {
			newWhiteRating = this.ratingCalculator.newRating(whiteRating, blackRating, 50);
			newBlackRating = this.ratingCalculator.newRating(blackRating, whiteRating, 50);
		} else if (whiteWon) {
			newWhiteRating = this.ratingCalculator.newRating(whiteRating, blackRating, 100);
			newBlackRating = this.ratingCalculator.newRating(blackRating, whiteRating, 0);
		} else {
			newWhiteRating = this.ratingCalculator.newRating(whiteRating, blackRating, 0);
			newBlackRating = this.ratingCalculator.newRating(blackRating, whiteRating, 100);
		}

		// Black's profile is updated only for a human opponent, so the PC's rating never changes.
		this.whiteProfile.setCheckersRating(newWhiteRating);
		if (!this.opponentIsPc)
			this.blackProfile.setCheckersRating(newBlackRating);
		// The local account snapshot takes white's new rating if the local user is white, or
		// black's only when black is a human.
		if (this.isLocalWhite())
			this.host.accountStore.snapshot.setCheckersRating(newWhiteRating);
		else if (!this.opponentIsPc)
			this.host.accountStore.snapshot.setCheckersRating(newBlackRating);
		this.updateRatingLabel(true);
		if (!this.opponentIsPc)
			this.updateRatingLabel(false);
		return;
	}

	/**
	 * Shows the label followed by the rating in brackets, for example "Label (1500)". A negative
	 * rating leaves the panel text unchanged.
	 */
	public void updateRatingLabel(boolean white) {
		if (white) {
			int rating = this.whiteProfile.getCheckersRating();
			if (rating >= 0)
				this.host.whiteStatusPanel.setText(new StringBuffer().append(whiteLabel).append(" (").append(Integer.toString(rating)).append(")").toString());
		} else {
			int rating = this.blackProfile.getCheckersRating();
			if (rating >= 0)
				this.host.blackStatusPanel.setText(new StringBuffer().append(blackLabel).append(" (").append(Integer.toString(rating)).append(")").toString());
		}
	}

	/**
	 * Ends play with the given result code. The steps run in this order: sync the clocks, store
	 * the result, hide turn markers, go idle, show the result, rate, then re-announce black.
	 */
	public void endGame(String result) {
		// Runs while state is still 2, so the white client broadcasts its final clocks and moves
		// before the game goes idle.
		this.timerUp();
		this.resultText = result;
		this.host.turnImages[0].setVisible(false);
		this.host.turnImages[1].setVisible(false);
		this.state = 1;
		this.whiteReady = false;
		this.blackReady = false;
		this.host.needRepaint = true;
		if (!this.host.finished)
			this.setButtonsEnabled(true, false, false);
		this.displayResult(result);
		// Rating reads resultText and the local colour, so it must follow the assignment of
		// resultText above.
		this.updateRatings(false);
		this.host.needRepaint = true;
		this.whiteTurn = true;
		this.notifyNameChange();
		this.waitingRequest = false;
		this.cancelPending = false;
	}

	/**
	 * Enables or disables the new-game, draw and resign buttons. Column 0 of pieceButtonIcons
	 * holds each button's enabled icon and column 2 its disabled icon.
	 */
	public void setButtonsEnabled(boolean newGameEnabled, boolean drawEnabled, boolean resignEnabled) {
		this.host.playIcon.setEnabled(newGameEnabled);
		this.host.drawIcon.setEnabled(drawEnabled);
		this.host.resignIcon.setEnabled(resignEnabled);
		if (newGameEnabled)
			this.host.playIcon.setIcon(this.host.pieceButtonIcons[0][0]);
		else
			this.host.playIcon.setIcon(this.host.pieceButtonIcons[0][2]);
		if (drawEnabled)
			this.host.drawIcon.setIcon(this.host.pieceButtonIcons[1][0]);
		else
			this.host.drawIcon.setIcon(this.host.pieceButtonIcons[1][2]);
		if (resignEnabled)
			this.host.resignIcon.setIcon(this.host.pieceButtonIcons[2][0]);
		else
			this.host.resignIcon.setIcon(this.host.pieceButtonIcons[2][2]);
		return;
	}

	/**
	 * Shows that the given player cancelled the new-game request and, unless host.finished is set,
	 * allows starting a new game again.
	 */
	public void showNewGameCancel(String playerLabel) {
		this.host.statusLabel.setText(new StringBuffer().append(playerLabel).append(" ").append(this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_CANCEL_NEW_GAME")).toString());
		if (!this.host.finished)
			this.setButtonsEnabled(true, false, false);
	}

	/**
	 * In a PC game without autoMove, the side to move resigns whoever sent the message. Otherwise
	 * white resigns if the sender is whiteName, and black resigns for any other sender.
	 */
	public boolean resign(String player) {
		boolean handled = true;
		if (this.state == 2)
			if (this.opponentIsPc && !this.autoMove)
				if (this.isWhiteTurn())
					this.endGame("0-1 (White Resigned)");
				else
					this.endGame("1-0 (Black Resigned)");
			else if (this.getWhiteName().compareTo(player) == 0)
				this.endGame("0-1 (White Resigned)");
			else
				this.endGame("1-0 (Black Resigned)");
		// These resets run even when no game was in progress, so a PlResig_ always leaves the
		// client idle with readiness cleared.
		this.state = 1;
		this.whiteReady = false;
		this.blackReady = false;
		if (!this.host.finished)
			this.setButtonsEnabled(true, false, false);
		this.notifyNameChange();
		return handled;
	}

	/**
	 * Only the white client re-announces the second player and role with BlaName_, so the other
	 * clients learn black's identity again after a game ends.
	 */
	public void notifyNameChange() {
		String white = this.getWhiteName();
		String current = this.getCurrentPlayer();
		if (white.compareTo(current) != 0)
			return;
		String nextPlayer = secondPlayer;
		String nextRole = secondPlayerRole;
		if (nextPlayer != "") {
			StringBuffer buffer = new StringBuffer();
			String message = buffer.append("BlaName_").append(nextPlayer).append(",").append(nextRole).toString();
			this.host.broadcaster.broadcast(message);
		}
		return;
	}

	/**
	 * Checks end conditions in priority order after a move, and updates the to-move status only
	 * when none applies and no draw count is running.
	 */
	public void checkGameEnd(int movesAvailable, boolean ignored) {
		if (movesAvailable == 0) {
			if (this.isWhiteTurn())
				this.endGame("0-1 (White Lost)");
			else
				this.endGame("1-0 (Black Lost)");
		} else if (this.host.repetitionCount() == 3) {
			// A repetition count of exactly 3 ends the game as a draw.
			this.endGame("Draw (Repetition)");
		} else if (this.host.moveCount >= 609 || this.host.adjustedCount >= 300) {
			// The game is drawn once the total move count reaches 609 or the adjusted count
			// reaches 300.
			this.endGame("Draw (max moves)");
		} else if (this.host.drawDeclared) {
			// After a draw is declared, 50 further adjusted moves end the game. For example, with
			// drawStart 120 the draw comes at adjustedCount 170; before that the status label is
			// left unchanged.
			if (this.host.adjustedCount - this.host.drawStart >= 50) {
				this.endGame("Draw (50 moves)");
			}
		} else if (this.isWhiteTurn()) {
			this.host.statusLabel.setText(this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WHITE_TO_MOVE"));
		} else {
			this.host.statusLabel.setText(this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BLACK_TO_MOVE"));
		}

	}

	/**
	 * Enters play: an observing client keeps its buttons, and a playing client gets draw and
	 * resign enabled. It then sets the local colour from currentPlayer, sets state 2 and resets
	 * the history to the start.
	 */
	public void startGame(boolean observing) {
		this.resultText = "";
		if (!observing) {
			this.setButtonsEnabled(false, true, true);
			this.host.instantMoves = false;
		}

		if (currentPlayer.compareTo(this.getWhiteName()) == 0)
			this.localIsWhite = true;
		else
			this.localIsWhite = false;

		this.state = 2;
		this.host.statusLabel.setText(this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WHITE_TO_MOVE"));
		this.moveHistory.setupStart();
	}

	/**
	 * Full reset for a fresh game: it starts play, restarts the clocks, redraws the board and
	 * cursors, plays the start sound and clears all draw-counting state.
	 */
	public void startNewGame() {
		byte rebuildBoard = 0;
		this.startGame(this.host.finished);
		this.host.moveTable.setVisible(false);
		// clockRunning stays false only after a game where the local user played black. The board
		// is rebuilt only when the setup switches between that case and any other, and a repeat of
		// the same case skips the rebuild.
		if ((this.isLocalWhite() || this.host.finished) && !this.clockRunning)
			rebuildBoard = 1;
		if (!this.host.finished) {
			this.host.instantMoves = false;
			if (!this.isLocalWhite() && this.clockRunning)
				rebuildBoard = 1;
		}
		this.host.turnImages[0].setVisible(true);
		this.host.turnImages[1].setVisible(false);
		this.host.pieceSelected = false;
		this.drawProposed = false;
		this.resultText = "";
		this.startClocks(this.host.profile.getGameTime() * 60);
		// A local black player starts with draws marked as proposed and clockRunning false, which
		// the next call uses to detect a switch.
		if (!this.isLocalWhite() && !this.host.finished) {
			this.host.setDrawProposed(true);
			this.clockRunning = false;
		} else {
			this.host.setDrawProposed(false);
			this.clockRunning = true;
		}
		this.host.clearSelection();
		// The board panel is rebuilt before the refresh, and the holder is refreshed once now and
		// again two ticks later through clearCountdown.
		if (rebuildBoard != 0) {
			this.host.needRepaint = true;
			this.host.rebuildBoardPanel();
		}
		this.host.refreshBoard();
		if (rebuildBoard != 0) {
			this.host.boardHolder.updateUI();
			this.clearCountdown = 2;
		}
		this.host.lastMove = "";
		// Marks the pieces of the side to move (white at the start) as selectable before the
		// cursors are shown.
		this.historyView.markSelectable(this.isWhiteTurn(), false, (byte) 0, (byte) 0);
		this.host.showSelectableCursors();
		if (this.host.is2D)
			this.host.boardPanel.turnIndicators[0].setVisible(false);
		else
			this.host.gridPanel.dragImages[0].setVisible(false);
		if (!this.host.instantMoves)
			this.soundPlayer.playGameStart();
		this.host.drawMovesLabel.setVisible(true);
		this.host.drawMovesCounterLabel.setVisible(false);
		// Clears the 50-move draw counting so that a previous game's count cannot end the new one.
		this.host.adjustedCount = 0;
		this.host.drawStart = 0;
		this.host.updateClocks();
		this.host.drawDeclared = false;
		this.waitingRequest = false;
		this.cancelPending = false;
		return;
	}

	/**
	 * Replays each move terminated by "_". For example, "2233_5544_" replays "2233" then "5544";
	 * any text after the last "_" is ignored.
	 */
	public void replayMoves(String moves) {
		String move = "_";
		int start = 0;

		// Ходы разделены символом "_"
		while (move != "") {
			int end = moves.indexOf("_", start);
			if (end < 0)
				break;

			move = moves.substring(start, end);
			this.host.replayMove(move, false);
			start = end + 1;
		}
	}

	/**
	 * Rebuilds an observed game from an ObserUp_ message whose body is "<length>_<settings of that
	 * length><16 clock chars><moves>". For example, with "10_" the settings are body[3..13], the
	 * clocks body[13..29] and the moves from 29 on.
	 */
	public void restoreGame(String message) {
		int separator = 0;
		// Drops the 8-character message prefix.
		String body = message.substring(8, message.length());
		if (body.length() < 6)
			return;
		separator = body.indexOf("_", separator);
		String lengthText = body.substring(0, separator);
		int settingsLength = Integer.parseInt(lengthText, 10);
		// Settings are loaded before the clocks because restoreClocks does not depend on them, and
		// replaying the moves relies on the loaded profile.
		String settingsText = body.substring(separator + 1, separator + settingsLength + 1);
		this.host.profile.loadSettings(settingsText);
		String clocks = body.substring(separator + settingsLength + 1, separator + settingsLength + 17);
		this.restoreClocks(clocks);
		String moves = body.substring(separator + settingsLength + 17, body.length());
		this.replayMoves(moves);
		// The observer ends in state 2 whatever state it had before.
		this.state = 2;
	}

	/**
	 * A move is allowed only during play, with white ready, black ready or the opponent being the
	 * PC, and either the local side on move or the opponent being the PC.
	 */
	public boolean canMove() {
		boolean allowed = false;
		if (this.getState() != 2)
			return allowed;
		else if (this.whiteReady && (this.blackReady || this.opponentIsPc) && (this.isLocalToMove() || this.opponentIsPc))
			allowed = true;
		return allowed;
	}

	/**
	 * Sync broadcast used at game end and in reply to TimerSH_. Only the white client sends it;
	 * other clients return true at once.
	 */
	public boolean timerUp() {
		if (this.getWhiteName().compareTo(this.getCurrentPlayer()) != 0)
			return true;
		else {
			String whiteTime = this.formatTime(true);
			String blackTime = this.formatTime(false);
			String moveTime = Integer.toString(this.moveTimer, 10);
			StringBuffer timerBuffer = new StringBuffer();
			// The TimerUp_ body is two 8-character clocks followed by moveTimer, for example
			// "TimerUp_00:05:0000:04:3015", which handleTimerUpdate splits at offset 16.
			String message = timerBuffer.append("TimerUp_").append(whiteTime).append(blackTime).append(moveTime).toString();
			this.host.broadcaster.broadcast(message);
			if (this.host.drawStart > 0) {
				StringBuffer drawBuffer = new StringBuffer();
				message = drawBuffer.append("DrawCnt_").append(Integer.toString(this.host.drawStart)).toString();
				this.host.broadcaster.broadcast(message);
			}

			StringBuffer movesBuffer = new StringBuffer();
			message = movesBuffer.append("AllMove_").append(this.host.moveText).toString();
			this.host.broadcaster.broadcast(message);
			if (this.drawProposed)
				this.host.broadcaster.broadcast("PlDrawE_");
			return true;
		}
	}

	/**
	 * Only clients with host.finished set apply a DrawCnt_ value; it starts the draw count at that
	 * move, and a value of exactly 300 plays the reminder sound.
	 */
	boolean handleDrawCount(String message) {
		if (!this.host.finished)
			return true;
		String body = message.substring(8, message.length());
		this.host.drawStart = Integer.parseInt(body);
		this.host.drawDeclared = true;

		if (this.host.drawStart == 300)
			this.soundPlayer.playReminder();

		return true;
	}

	/**
	 * Inverse of the TimerUp_ layout: everything after offset 16 is the move timer, and the first
	 * 16 characters are the two clocks.
	 */
	boolean handleTimerUpdate(String message) {
		String body = message.substring(8, message.length());
		this.moveTimer = Integer.parseInt(body.substring(16, body.length()));
		this.restoreClocks(body.substring(0, 16));
		return true;
	}

	/**
	 * Forgets both seats and all observers and clears host.finished, ready for a fresh series of
	 * PlayAdd_ messages.
	 */
	boolean clearPlayers() {
		firstPlayer = "";
		secondPlayer = "";
		firstPlayerRole = "";
		secondPlayerRole = "";
		this.host.finished = false;
		this.host.observers.clear();
		return true;
	}

	/**
	 * Acts only when both host.instantMoves and host.finished are set. In that case it starts a
	 * local game if none is running, loads the state, and asks for live clocks.
	 */
	boolean handleObserverUpdate(String message) {
		boolean handled = true;
		if (!this.host.instantMoves)
			handled = true;
		else if (!this.host.finished)
			handled = true;
		else {
			if (this.getState() != 2) {
				this.host.resetGame();
				this.startNewGame();
				this.setWhiteLabel(firstPlayerRole);
				this.setWhiteName(firstPlayer);
			}
			// The white seat must already be set from firstPlayer so that restoreGame's replayed
			// moves use the right orientation.
			this.restoreGame(message);
			this.host.instantMoves = false;
			// The white client answers TimerSH_ through timerUp with TimerUp_, DrawCnt_, AllMove_
			// and possibly PlDrawE_, which completes the catch-up.
			this.host.broadcaster.broadcast("TimerSH_");
			handled = true;
		}
		return handled;
	}

	/**
	 * The local id is known at this point, so new-game can be enabled for a client without
	 * host.finished set.
	 */
	boolean handleMyUid(String uid) {
		if (!this.host.finished)
			this.host.playIcon.setEnabled(true);
		this.setCurrentPlayer(uid);
		return true;
	}

	boolean handleMyName(String name) {
		if (!this.host.finished)
			this.host.playIcon.setEnabled(true);
		this.setCurrentOpponent(name);
		return true;
	}

	/**
	 * A draw claim from the other player lets the local user see the draw offer unless a draw was
	 * already proposed.
	 */
	boolean handleDrawClaim(String player) {
		if (!this.host.finished && this.getCurrentPlayer().compareTo(player) != 0)
			this.markLocalPending();
		// White claiming against the PC disables draws. Otherwise, once host.isGameOver reports
		// true, the 50-move count starts from the current adjusted move.
		if (whiteName.compareTo(player) == 0 && this.opponentIsPc) {
			drawProposed = true;
			this.host.drawIcon.setEnabled(false);
			this.host.drawIcon.setIcon(this.host.pieceButtonIcons[1][2]);
		} else if (this.host.isGameOver()) {
			this.host.drawStart = this.host.adjustedCount;
			this.host.drawDeclared = true;
			this.host.drawMovesLabel.setVisible(false);
			this.soundPlayer.playReminder();
		}
		this.host.updateClocks();
		return true;
	}

	boolean handleDrawAgreed() {
		this.endGame("Draw (By agreement)");
		return true;
	}

	boolean handleDrawAccepted() {
		drawProposed = true;
		this.host.drawIcon.setEnabled(false);
		this.host.drawIcon.setIcon(this.host.pieceButtonIcons[1][2]);
		return true;
	}

	/**
	 * If the canceller is black (pendingName), black's label is shown; any other sender is
	 * reported with white's label.
	 */
	boolean handleNewGameCancel(String player) {
		String label = "";
		if (player.compareTo(this.getPendingName()) == 0)
			label = this.getBlackLabel();
		else
			label = this.getWhiteLabel();
		this.whiteReady = false;
		this.blackReady = false;
		this.showNewGameCancel(label);
		return true;
	}

	/**
	 * Ignored during play. It records which side agreed, refreshes whether black is the PC, and
	 * starts the game when both sides are ready or black is the PC.
	 */
	boolean handleAgreeNewGame(String player) {
		if (this.getState() != 1)
			return true;
		if (this.getWhiteName().compareTo(player) == 0)
			this.whiteReady = true;
		else
			this.blackReady = true;
		// A pending name equal to the skin's PC name, or to PC_PLAYER_NAME when the skin has none,
		// means the computer is black.
		String pcName = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_PC_PLAYER");
		if (pcName == null)
			pcName = this.PC_PLAYER_NAME;
		if (this.getPendingName().compareTo(pcName) == 0) {
			this.opponentIsPc = true;
			this.host.blackStatusPanel.setText(pcName);
		} else
			this.opponentIsPc = false;
		// When the local user is the one who agreed, the button is locked and the status shows
		// that it is waiting for the opponent.
		if (this.getCurrentPlayer().compareTo(player) == 0) {
			this.host.playIcon.setEnabled(false);
			this.host.statusLabel.setText(this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WAITING_FOR_OPPONENT"));
		}
		// The PC always counts as ready, so one agreement is enough to start a game against it.
		if (this.whiteReady && this.blackReady || this.opponentIsPc) {
			this.host.resetGame();
			this.startNewGame();
			this.host.instantMoves = false;
		}
		return true;
	}

	/**
	 * The first player added takes the white seat. Every later player goes into host.observers,
	 * and the second is also remembered as secondPlayer; host.finished is set if the local user is
	 * among the later ones.
	 */
	boolean handlePlayerAdd(String player, String role) {
		boolean handled = true;
		if (firstPlayer == "") {
			firstPlayer = player;
			firstPlayerRole = role;
		} else {
			if (secondPlayer == "") {
				secondPlayer = player;
				secondPlayerRole = role;
			}
			this.host.observers.put(player, role);
			if (this.getCurrentPlayer().compareTo(player) == 0)
				this.host.finished = true;
		}
		return handled;
	}

	/**
	 * Reconciles seats after PlayDon_. During play, a player who changed seats resigns and the
	 * white client re-announces black. When idle, the white client announces black from
	 * secondPlayer, or the PC if there is none.
	 */
	boolean handleGameStarted() {
		String message = "";
		boolean handled = true;
		if (this.getState() == 2) {
			// If the white seat now belongs to someone else, the old white resigns, which ends the
			// game locally.
			if (this.getWhiteName().compareTo(firstPlayer) != 0)
				this.resign(this.getWhiteName());
			if (!this.opponentIsPc && this.getPendingName().compareTo(secondPlayer) != 0)
				this.resign(this.getPendingName());
			this.setWhiteLabel(firstPlayerRole);
			this.setWhiteName(firstPlayer);
			// Rechecked because the resign calls above may already have set state 1.
			if (this.getState() == 2 && this.getWhiteName().compareTo(this.getCurrentPlayer()) == 0) {
				if (this.opponentIsPc) {
					String pcName = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_PC_PLAYER");
					if (pcName == null)
						pcName = this.PC_PLAYER_NAME;
					StringBuffer pcBuffer = new StringBuffer();
					message = pcBuffer.append("BlaName_").append(pcName).append(",").append(pcName).toString();
				} else {
					// A human black is confirmed only if secondPlayer was present in observers,
					// detected by the map shrinking on removal; otherwise black resigns.
					int observerCount = this.host.observers.size();
					this.host.observers.remove(secondPlayer);
					if (observerCount != this.host.observers.size()) {
						String blackName = this.getPendingName();
						String blackRole = this.getBlackLabel();
						StringBuffer nameBuffer = new StringBuffer();
						message = nameBuffer.append("BlaName_").append(blackName).append(",").append(blackRole).toString();
					} else
						this.resign(this.getPendingName());
				}
				// If the game survived, the black name and full state are broadcast and this
				// method returns early; otherwise control falls through to the idle path below.
				if (this.getState() == 2) {
					this.host.broadcaster.broadcast(message);
					this.gameStarted = true;
					this.broadcastObserverUpdate();
					return handled;
				}
			}
		}
		// Any open dialogs are closed when the white or black seat holder has changed.
		if (this.getState() != 2) {
			if (this.getWhiteName().compareTo(firstPlayer) != 0)
				this.resetLocalState();
			this.setWhiteLabel(firstPlayerRole);
			this.setWhiteName(firstPlayer);
			// Only the new white client goes on to announce black.
			if (this.getWhiteName().compareTo(this.getCurrentPlayer()) != 0)
				return handled;
			String blackName = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_PC_PLAYER");
			String blackRole = blackName;
			if (blackName == null)
				blackName = this.PC_PLAYER_NAME;
			// secondPlayer, when set, replaces the PC default for both the name and the role.
			if (secondPlayer != "") {
				blackName = secondPlayer;
				blackRole = secondPlayerRole;
			}
			if (this.getPendingName().compareTo(secondPlayer) != 0)
				this.resetLocalState();
			StringBuffer nameBuffer = new StringBuffer();
			message = nameBuffer.append("BlaName_").append(blackName).append(",").append(blackRole).toString();
			this.host.broadcaster.broadcast(message);
		}
		return handled;
	}

	/**
	 * Closes the info, draw and challenge dialogs if present, and drops any pending request or
	 * cancel.
	 */
	public void resetLocalState() {
		if (this.infoDialog != null)
			this.infoDialog.close();
		if (this.drawDialog != null)
			this.drawDialog.close();
		if (this.host.challengeDialog != null)
			this.host.challengeDialog.closeDialog();
		this.cancelPending = false;
		this.waitingRequest = false;
	}

	/**
	 * Handles BlaName_: it records black and decides whether black is the PC, moves the named
	 * player out of observers, sets the buttons for the local role, and replies with the local
	 * profile.
	 */
	boolean handlePlayerName(String player, String label) {
		boolean handled = true;
		this.setBlackLabel(label);
		this.setPendingName(player);
		String pcName = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_PC_PLAYER");
		if (pcName == null)
			pcName = this.PC_PLAYER_NAME;
		if (this.getPendingName().compareTo(pcName) == 0) {
			this.host.blackStatusPanel.setText(pcName);
			this.opponentIsPc = true;
		} else {
			this.opponentIsPc = false;
			this.setBlackLabel(label);
			this.setPendingName(player);
			this.host.blackStatusPanel.setText(label);
		}
		// Being named black makes the local user a player again, so host.finished is cleared
		// before the buttons are chosen.
		if (player.compareTo(this.getCurrentPlayer()) == 0)
			this.host.finished = false;
		this.host.observers.remove(player);
		if (this.getState() != 2 && !this.host.finished)
			this.setButtonsEnabled(true, false, false);
		this.host.refreshObservers();
		if (this.host.finished)
			this.setButtonsEnabled(false, false, false);
		// The black client sends BlackPr_ and the white client sends WhitePr_, each carrying its
		// account snapshot, which the other side applies through applyBlackProposal or
		// applyWhiteProposal.
		if (this.getPendingName().compareTo(this.getCurrentPlayer()) == 0) {
			StringBuffer blackBuffer = new StringBuffer();
			String message = blackBuffer.append("BlackPr_").append(this.host.accountStore.snapshot.toString()).toString();
			this.host.broadcaster.broadcast(message);
		} else if (this.getWhiteName().compareTo(this.getCurrentPlayer()) == 0) {
			StringBuffer whiteBuffer = new StringBuffer();
			String message = whiteBuffer.append("WhitePr_").append(this.host.accountStore.snapshot.toString()).toString();
			this.host.broadcaster.broadcast(message);
		}
		return handled;
	}

	/**
	 * Returns the text before the first comma in the body after the 8-character prefix; for
	 * example, "PlayAdd_u1,r1" gives "u1". An empty body makes nextToken throw
	 * NoSuchElementException.
	 */
	public String parseFirstToken(String message) {
		String empty = "";
		String body = message.substring(8, message.length());
		StringTokenizer tokenizer = new StringTokenizer(body, ",");
		new WeakReference(tokenizer);
		return tokenizer.nextToken().toString();
	}

	/**
	 * Returns the second comma-separated field of the body; for example, "PlayAdd_u1,r1" gives
	 * "r1".
	 */
	public String parseSecondToken(String message) {
		String empty = "";
		String body = message.substring(8, message.length());
		StringTokenizer tokenizer = new StringTokenizer(body, ",");
		new WeakReference(tokenizer);
		tokenizer.nextToken();
		return tokenizer.nextToken().toString();
	}

	/**
	 * Moves are ignored when host.finished is set. An opponent's move is animated when animation
	 * is on, and any other move is applied at once through replayMove.
	 */
	boolean handlePlayMove(String message) {
		boolean handled = true;

		String move = message.substring(8, message.length());
		if (this.host.finished)
			return handled;
		else if (!this.isLocalToMove() && this.host.animated) {
			// Kept so the move can be completed when the animation ends; movePiece returns false
			// while the animation runs.
			this.pendingMove = move;
			return this.movePiece(move);
		} else {
			this.host.replayMove(move, true);
			return handled;
		}
	}

	/**
	 * Catch-up for clients with host.finished set: only the part of the full move text beyond the
	 * known length is replayed. For example, with known "2233_" and received "2233_5544_", only
	 * "5544_" is replayed; equal lengths end instant-move mode.
	 */
	boolean handleAllMove(String message) {
		boolean handled = true;
		String moves = message.substring(8, message.length());
		if (this.host.finished) {
			int receivedLength = moves.length();
			int knownLength = this.host.moveText.length();
			if (receivedLength == knownLength)
				this.host.instantMoves = false;
			else if (receivedLength > knownLength)
				this.replayMoves(moves.substring(knownLength, moves.length()));
		}
		return handled;
	}

	/**
	 * Shows the draw offer to the local user unless a draw is already marked as proposed.
	 */
	public void markLocalPending() {
		if (this.drawProposed)
			return;
		this.host.showDraw = true;
	}

	/**
	 * PlNewAp_ carries 10 settings characters at offsets 8–17 followed by the sender id.
	 */
	public boolean offerNewGame(String message) {
		boolean handled = true;
		String settingsText = message.substring(8, 18);
		String sender = message.substring(18, message.length());
		// The sender's own echo becomes an automatic PlNewAg_ agreement, so the proposer counts as
		// ready.
		if (sender.compareTo(this.getCurrentPlayer()) == 0) {
			StringBuffer agreeBuffer = new StringBuffer();
			String agreeMessage = agreeBuffer.append("PlNewAg_").append(sender).toString();
			this.host.broadcaster.broadcast(agreeMessage);
			return handled;
		} else {
			GameSettings settings = new GameSettings(settingsText);
			new WeakReference(settings);
			// Clients with host.finished set adopt the proposed settings silently; players get a
			// proposal message to answer.
			if (this.host.finished) {
				this.host.profile.loadSettings(settingsText);
				return handled;
			} else {
				String timeDefault = "";
				String moveDefault = "";
				String timeText;
				if (settings.isTimedGame())
					timeText = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_MINUTS_PER_GAME") + ": " + Integer.toString(settings.getGameTime());
				else
					timeText = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_UNLIMITED_TIME");

				String moveText;
				if (settings.isTimedMoves())
					moveText = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_SECOND_PER_MOVE") + ": " + Integer.toString(settings.getMoveTime());
				else
					moveText = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_UNLIMITED_MOVE");

				// Untimed games show no per-move line, whatever the per-move setting says.
				if (!settings.isTimedGame())
					moveText = "";

				String labelDefault = "";
				String senderLabel;
				if (sender.compareTo(this.getWhiteName()) == 0)
					senderLabel = this.getWhiteLabel();
				else
					senderLabel = this.getBlackLabel();

				// The proposal is stored for the host to display, and the proposed settings are
				// loaded right away.
				String proposal = "\n" + senderLabel + this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_NEW_GAME_PROPOSE") + "\n\n" + timeText + "\n" + moveText;
				this.host.messageText = proposal;
				this.host.messagePending = true;
				this.host.profile.loadSettings(settingsText);
				return handled;
			}
		}
	}

	public String getInfoText() {
		return this.infoSource.getText();
	}

	/**
	 * Maps an internal result code to the skin's localized text. Codes not matched return an empty
	 * string, and the max-moves and 50-move draws append their move limits (300 and 50).
	 */
	public String resultToText(String result) {
		Object text = "";
		if (result.compareTo("No Result") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_NO_RESULT");
		else if (result.compareTo("White to move") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WHITE_TO_MOVE");
		else if (result.compareTo("Black to move") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BLACK_TO_MOVE");
		else if (result.compareTo("1-0 (White wins on time)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WHITE_WIN_ON_TIME");
		else if (result.compareTo("0-1 (Black wins on time)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BLACK_WIN_ON_TIME");
		else if (result.compareTo("1-0 (Black Resigned)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BLACK_RESIGNED");
		else if (result.compareTo("0-1 (White Resigned)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WHITE_RESIGNED");
		else if (result.compareTo("0-1 (Black wins on time)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BLACK_WIN_ON_TIME");
		else if (result.compareTo("Draw (By agreement)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW_BY_AGREEMENT");
		else if (result.compareTo("Draw (Repetition)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW_REPETITION");
		else if (result.compareTo("Draw (Material)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW_MATERIAL");
		else if (result.compareTo("0-1 (White Lost)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_BLACK_WIN");
		else if (result.compareTo("1-0 (Black Lost)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_WHITE_WIN");
		else if (result.compareTo("Draw (max moves)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW") + "(" + Integer.toString(300) + " " + this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_MOVES") + ")";
		else if (result.compareTo("Draw (50 moves)") == 0)
			text = this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DRAW") + "(" + Integer.toString(50) + " " + this.host.skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_MOVES") + ")";

		return (String) text;
	}

	/**
	 * Shows the localized result, redraws the board and plays a sound. Any draw plays the draw
	 * sound; otherwise the local side wins on a "1-0" result when white and on a "0-1" result when
	 * black.
	 */
	public void displayResult(String result) {
		String text = this.resultToText(result);
		this.host.statusLabel.setText(text);
		this.host.refreshBoard();
		if (result.compareTo("Draw (By agreement)") == 0 || result.compareTo("Draw (Material)") == 0 || result.compareTo("Draw (max moves)") == 0 || result.compareTo("Draw (50 moves)") == 0 || result.compareTo("Draw (Repetition)") == 0)
			this.soundPlayer.playDraw();
		else if (this.isLocalWhite()) {
			if (result.compareTo("1-0 (Black Lost)") == 0 || result.compareTo("1-0 (White wins on time)") == 0 || result.compareTo("1-0 (Black Resigned)") == 0)
				this.soundPlayer.playWin();
			else
				this.soundPlayer.playLose();
		} else if (result.compareTo("0-1 (White Lost)") == 0 || result.compareTo("0-1 (Black wins on time)") == 0 || result.compareTo("0-1 (White Resigned)") == 0)
			this.soundPlayer.playWin();
		else
			this.soundPlayer.playLose();
		return;
	}

	/**
	 * Arms the countdown that tick reduces during black's turns.
	 */
	public void setCountdown(int seconds) {
		this.timeoutCounter = seconds;
		this.countdownActive = true;
	}

	public boolean isCountdownActive() {
		return this.countdownActive;
	}

	/**
	 * True only for the four draw codes tested here, each compared against resultText.
	 */
	public boolean isDrawResult() {
		boolean draw = false;
		boolean notDraw = this.resultText.compareTo("Draw (By agreement)") != 0 && this.resultText.compareTo("Draw (Repetition)") != 0 && this.resultText.compareTo("Draw (max moves)") != 0 && this.resultText.compareTo("Draw (50 moves)") != 0;
		if (!notDraw)
			draw = true;
		return draw;
	}

	/**
	 * Loads white's profile from the WhitePr_ body, shows white's rating and sets its tooltip to
	 * the profile title.
	 */
	boolean applyWhiteProposal(String message) {
		boolean handled = true;
		String body = message.substring(8, message.length());
		this.whiteProfile.parse(body);
		this.updateRatingLabel(true);
		this.host.whiteStatusPanel.setToolTipText(this.whiteProfile.title());
		this.whiteRequestPending = false;
		return handled;
	}

	/**
	 * Mirror of applyWhiteProposal for BlackPr_ and black's status panel.
	 */
	boolean applyBlackProposal(String message) {
		boolean handled = true;
		String body = message.substring(8, message.length());
		this.blackProfile.parse(body);
		this.updateRatingLabel(false);
		this.host.blackStatusPanel.setToolTipText(this.blackProfile.title());
		this.blackRequestPending = false;
		return handled;
	}

	// Запускает анимацию хода соперника по шести промежуточным точкам
	public boolean movePiece(String move) {
		// Nothing is animated outside play, and moves shorter than four characters are ignored;
		// both cases return true.
		if (this.getState() != 2)
			return true;
		if (move.length() < 4)
			return true;
		// The first four characters are single digits: from-row, from-column, to-row and
		// to-column.
		byte fromRow = (byte) Integer.parseInt(move.substring(0, 1), 10);
		byte fromCol = (byte) Integer.parseInt(move.substring(1, 2), 10);
		byte toRow = (byte) Integer.parseInt(move.substring(2, 3), 10);
		byte toCol = (byte) Integer.parseInt(move.substring(3, 4), 10);
		Point from;
		Point to;
		if (this.host.is2D) {
			from = this.host.boardPanel.squares[fromRow][fromCol].getLocation();
			to = this.host.boardPanel.squares[toRow][toCol].getLocation();
		} else {
			from = this.host.gridPanel.squareImages[fromRow][fromCol].getLocation();
			to = this.host.gridPanel.squareImages[toRow][toCol].getLocation();
		}
		// The path is split into six integer steps. For example, moving from x=300 to x=100 gives
		// dx=200 and stepX=33, so the points run 300, 267, …, 102.
		int dx = from.x - to.x;
		int dy = from.y - to.y;
		int stepX = dx / 6;
		int stepY = dy / 6;
		this.host.animPoints[0] = from;

		for (byte step = 1; step <= 6; ++step) {
			this.host.animPoints[step].x = this.host.animPoints[step - 1].x - stepX;
			this.host.animPoints[step].y = this.host.animPoints[step - 1].y - stepY;
		}

		// The last point is snapped to the exact target, which absorbs the remainder lost in the
		// integer division (102 becomes 100 in the example).
		this.host.animPoints[6].x = to.x;
		this.host.animPoints[6].y = to.y;
		// The real piece is hidden and a floating copy with the same icon and size is shown at the
		// start square for the animation.
		if (this.host.is2D) {
			this.host.boardPanel.squares[fromRow][fromCol].setVisible(false);
			this.host.boardPanel.turnIndicators[0].setLocation(from);
			this.host.boardPanel.turnIndicators[0].setSize(this.host.boardPanel.squares[fromRow][fromCol].getSize());
			this.host.boardPanel.turnIndicators[0].setIcon(this.host.boardPanel.squares[fromRow][fromCol].getIcon());
			this.host.boardPanel.turnIndicators[0].setVisible(true);
		} else {
			this.host.gridPanel.squareImages[fromRow][fromCol].setVisible(false);
			this.host.gridPanel.dragImages[0].setLocation(from);
			this.host.gridPanel.dragImages[0].setSize(this.host.gridPanel.squareImages[fromRow][fromCol].getSize());
			this.host.gridPanel.dragImages[0].setIcon(this.host.gridPanel.squareImages[fromRow][fromCol].getIcon());
			this.host.gridPanel.dragImages[0].setVisible(true);
		}

		// Starts the host's animation over the seven points; returning false marks the move as
		// still in progress.
		this.host.resetAnimation();
		return false;
	}

	// Разбор сообщения протокола по восьмисимвольному префиксу
	public boolean dispatch(String message) {
		boolean handled = true;

		// Messages shorter than the 8-character prefix are ignored, and any unknown prefix also
		// returns true.
		if (message.length() < 8)
			return handled;
		else if (message.startsWith("TimerSH_"))
			return this.timerUp();
		else if (message.startsWith("TimerUp_"))
			return this.handleTimerUpdate(message);
		else if (message.startsWith("DrawCnt_"))
			return this.handleDrawCount(message);
		else if (message.startsWith("PlayCLR_"))
			return this.clearPlayers();
		else if (message.startsWith("AllMove_"))
			return this.handleAllMove(message);
		else if (message.startsWith("ObserUp_"))
			return this.handleObserverUpdate(message);
		else if (message.startsWith("PlayDon_"))
			return this.handleGameStarted();
		else if (message.startsWith("PlDrawD_"))
			return this.handleDrawAgreed();
		else if (message.startsWith("PlDrawE_"))
			return this.handleDrawAccepted();
		else if (message.startsWith("PlNewAp_"))
			return this.offerNewGame(message);
		else {
			// Every prefix from here on goes through parseFirstToken first, so its body must
			// contain at least one token.
			String firstToken = this.parseFirstToken(message);
			if (message.startsWith("PlDrawC_"))
				return this.handleDrawClaim(firstToken);
			else if (message.startsWith("MyName__"))
				return this.handleMyName(firstToken);
			else if (message.startsWith("MyUID___"))
				return this.handleMyUid(firstToken);
			else if (message.startsWith("PlayAdd_"))
				return this.handlePlayerAdd(firstToken, this.parseSecondToken(message));
			else if (message.startsWith("BlaName_"))
				return this.handlePlayerName(firstToken, this.parseSecondToken(message));
			else if (message.startsWith("PlResig_"))
				return this.resign(firstToken);
			else if (message.startsWith("PlNewCa_"))
				return this.handleNewGameCancel(firstToken);
			else if (message.startsWith("PlNewAg_"))
				return this.handleAgreeNewGame(firstToken);
			else if (message.startsWith("PlayMov_"))
				return this.handlePlayMove(message);
			else if (message.startsWith("WhitePr_"))
				return this.applyWhiteProposal(message);
			else
				return message.startsWith("BlackPr_") ? this.applyBlackProposal(message) : handled;
		}
	}
}
