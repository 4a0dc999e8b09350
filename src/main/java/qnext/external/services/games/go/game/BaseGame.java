/*
 * Drives one local seat of a two-player Go match, keeping a GoController engine, a GoDialogManager
 * ui and a LabelTable move record in step. It and the Player set as opponent call each other in
 * mirrored pairs: tryPlaceStone leads to opponent.placeStone, startTurn to endTurn, sendMove to
 * receiveMove, requestUndo to undoMove, stop to forfeit and endGame to announceWinner. Of the
 * flags inherited from Player, moveMade marks a pass with no stone since, while pendingReply and
 * myTurn gate re-enabling the board. setOpponent must run before the move, pass and profile
 * methods, since they read opponent.
 */
package qnext.external.services.games.go.game;

import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.callback.GameCallback;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.engine.GoController;
import qnext.external.services.games.go.board2.BoardMouseHandler;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.board.feedback.GoDialogManager;
import qnext.external.services.games.go.labels.LabelTable;

/**
 * The Class BaseGame.
 */
public class BaseGame extends Player implements GameCallback, SeatRole {

	/** The next profile. */
	protected Profile						nextProfile;

	/** The new profile. */
	protected Profile						newProfile;

	/** The ui. */
	protected GoDialogManager				ui;

	/** The board. */
	protected LabelTable					board;

	/** The game type. */
	protected int							gameType;

	/** The input lock. */
	private BoardMouseHandler				inputLock;

	/**
	 * Instantiates a new base game.
	 *
	 * @param profile the profile
	 * @param board the board
	 * @param manager the manager
	 * @param session the session
	 */
	public BaseGame(Profile profile, BoardView board, GoDialogManager manager, LabelTable session) {
		
		// The engine is built before initialize runs, because initialize hands the engine its view
		// state; subclasses may override initialize.
		engine = new GoController(profile, board);
		this.profile = profile;
		ui = manager;
		this.board = session;
		isFirstPlayer = 0 != profile.getFirstPlayer();
		gameType = profile.getGameType();
		initialize();
	}

	/**
	 * Initialize.
	 */
	protected void initialize() {
		
		inputLock = new BoardMouseHandler(this);
		engine.setViewState(inputLock);
		ui.showHelpMessage();
	}
	
	@Override
	public int tryPlaceStone(int x, int y) {
		
		try {
			
			int result = engine.play(x, y);
			// Only a result of 20 counts as placed: the stone is recorded, this board is disabled,
			// and the same move goes to opponent.placeStone. Any other result shows the
			// illegal-move alert.
			if (result == 20) {
				updateBoard(x, y);
				ui.togglePlayerOnMove();
				ui.setBoardEnabled(false);
				ui.showWarningLine(opponent.getName());
				ui.playSound(3);

				// Clearing moveMade means a pass made before this stone no longer counts toward
				// two passes in a row.
				moveMade = false;
				opponent.placeStone(x, y);
			}
			else {
				ui.showIllegalMoveAlert();
				engine.enableScoring();
			}
			return result;
		}
		
		catch (ArrayIndexOutOfBoundsException ex) {
			
			return 25;
		}
	}
	
	@Override
	public int placeStone(int x, int y) {
		
		int result;
		try {
			result = engine.play(x, y);
			// Applies the opponent's move here; on success the board, hint and status are enabled
			// so the local player can answer.
			if (result == 20) {
				updateBoard(x, y);
				ui.setStatusVisible(true);
				ui.setHintVisible(true);
				ui.setBoardEnabled(true);
				ui.togglePlayerOnMove();
				ui.showWarningLine(name);

				moveMade = false;
				ui.playSound(3);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			result = 25;
		}
		if (result == 20) {
			engine.enableScoring();
		}
		return result;
	}

	/**
	 * Update board.
	 *
	 * @param x the x
	 * @param y the y
	 */
	protected void updateBoard(int x, int y) {
		
		// The record counts y from the other edge: when engine.getSize() is 19, y = 0 is written
		// as 18 and y = 18 as 0.
		board.addCoordinate(x, engine.getSize() - 1 - y, -1);
	}

	@Override
	public void startTurn() {
		
		board.pass(color);
		engine.pass();

		// moveMade already true means the previous turn was also a pass, so this second pass ends
		// play. Game type 1 switches to marking mode, game type 2 scores at once through endGame,
		// and other types do nothing. A first pass only sets moveMade and calls opponent.endTurn.
		if (moveMade) {
			moveMade = false;
			switch (gameType) {
			case 1:
				inputLock.setMarkMode(true);
				ui.setNavigationEnabled(true);
				ui.setStatusVisible(false);
				ui.setBoardEnabled(false);
				ui.setPlayerOnMove(name);
				opponent.endTurn();
				ui.showInfoDialog();
				break;
			case 2:
				endGame();
				break;

			default:
				break;
			}
		} else {

			ui.setPlayerOnMove(name);
			moveMade = true;
			engine.disableScoring();
			opponent.endTurn();
		}
	}

	@Override
	public void endTurn() {
		
		board.pass(opponent.color);
		engine.pass();

		// Mirrors startTurn for the opponent's pass. Two passes in a row enter marking mode or,
		// for game type 2, call announceWinner locally, so only the passing side runs endGame. A
		// single pass enables this board.
		if (moveMade) {
			moveMade = false;
			switch (gameType) {
			case 1:
				inputLock.setMarkMode(true);
				ui.setNavigationEnabled(true);
				ui.setStatusVisible(false);
				ui.setPlayerOnMove(opponent.getName());
				ui.showInfoDialog();
				break;
			case 2:
				announceWinner();
				break;

			default:
				break;
			}
		} else {

			ui.setPlayerOnMove(opponent.getName());
			ui.setBoardEnabled(true);
			moveMade = true;
			engine.enableScoring();
		}
	}
	
	@Override
	public void sendMove(String opponent) {
		
		// Both sendMove and receiveMove set pendingReply and clear myTurn, so answerUndo and pass
		// will not re-enable the board afterward.
		pendingReply = true;
		myTurn = false;
		board.resign(color);
		ui.showCombinedMessage(this.opponent.getName(), name);
		ui.setHintVisible(true);
		ui.playSound(2);
		engine.disableScoring();
		this.opponent.receiveMove(name);
	}
	
	@Override
	public void receiveMove(String opponent) {
		
		pendingReply = true;
		myTurn = false;
		board.resign(this.opponent.color);
		ui.showCombinedMessage(name, this.opponent.getName());
		ui.setHintVisible(true);
		ui.playSound(1);
		engine.disableScoring();
	}
	
	@Override
	public void applyProfile(Profile profile) {
		
		// Only colors 1 and 2 act: color 1 opens the new-game dialog with a copy of the settings,
		// and color 2 sends its current profile to the opponent through updateProfile.
		switch (color) {
		case 1: {
			sendProfile();
			break;
		}
		case 2: {
			updateProfile(this.profile);
			break;
		}
		}
	}
	
	@Override
	public void setProfile(Profile profile) {
		
		engine.disableScoring();
		nextProfile = profile;
		ui.showGameOverDialog(opponent.getName(), profile, this);
	}
	
	@Override
	public void reloadProfile() {
		
		// After adopting nextProfile and resetting the engine, the opponent is asked to sync so
		// both sides restart from the same settings.
		profile = nextProfile;
		isFirstPlayer = 0 != profile.getFirstPlayer();
		gameType = profile.getGameType();
		engine.reset(profile);
		ui.setSkinApi(profile.getSkinApi());
		ui.setColorScheme(profile.getRules());

		ui.showGameStart(color, isFirstPlayer);
		finishMove();
		opponent.syncProfile();
	}
	
	@Override
	public void syncProfile() {

		// newProfile is used when set, otherwise the current profile is kept. Either way the
		// engine, skin, colors and board are reset for a new game.
		if (null != newProfile) {
			
			profile = newProfile;
		}
		
		isFirstPlayer = 0 != profile.getFirstPlayer();
		gameType = profile.getGameType();
		engine.reset(profile);
		ui.setSkinApi(profile.getSkinApi());
		ui.setColorScheme(profile.getRules());

		ui.showGameStart(color, isFirstPlayer);
		finishMove();
	}
	
	@Override
	public void answerUndo() {
		
		ui.setHintVisible(true);
		// The board is re-enabled only when this seat may act, the engine's side to move is this
		// seat's color and no reply is pending.
		if (myTurn) {
			
			if (engine.getCurrentColor() == color && !pendingReply) {
				
				engine.enableScoring();
				ui.setBoardEnabled(true);
			}
			if (!pendingReply) {
				
				ui.setStatusVisible(true);
			}
		}
		
		opponent.pass();
	}
	
	@Override
	public void pass() {
		
		if (myTurn) {
			
			if (engine.getCurrentColor() == color && !pendingReply) {
				
				engine.enableScoring();
				ui.setBoardEnabled(true);
			}
			if (!pendingReply) {
				
				ui.setStatusVisible(true);
			}
		}
		ui.showErrorMessage(opponent.getName());
	}
	
	@Override
	public void propagateMove(int x, int y) {
		
		// The mark is toggled here and mirrored through opponent.setStone, which toggles the same
		// point without forwarding it again.
		engine.toggleMark(x, y);
		opponent.setStone(x, y);
	}
	
	@Override
	public void setStone(int x, int y) {
		
		engine.toggleMark(x, y);
	}
	
	@Override
	public void stop() {
		
		inputLock.setMarkMode(false);
		ui.setNavigationEnabled(false);
		
		opponent.forfeit();
	}
	
	@Override
	public void forfeit() {
		
		inputLock.setMarkMode(false);
		ui.showConfirmDialog(this);
		ui.setNavigationEnabled(false);
	}
	
	@Override
	public void requestUndo() {
		
		if (engine.getCurrentColor() == color && !pendingReply) {
			
			engine.enableScoring();
			ui.setBoardEnabled(true);
		}

		ui.setNavigationEnabled(false);
		engine.unmarkAll();
		opponent.undoMove();
	}
	
	@Override
	public void undoMove() {
		
		if (engine.getCurrentColor() == color && !pendingReply) {
			engine.enableScoring();
			ui.setBoardEnabled(true);
		}

		ui.showWaitMessage(opponent.getName());
		ui.setNavigationEnabled(false);
		engine.unmarkAll();
	}

	@Override
	public void endGame() {
		
		double[] scores = engine.getScore();
		String whoWon = null;

		// scores[0] is credited to color 1 and scores[1] to color 2. For example, scores {60.5,
		// 55.0} name the color-1 player, and equal scores leave whoWon null.
		if (scores[0] > scores[1]) {
			whoWon = color == 1 ? name : opponent.getName();
		}
		else if (scores[0] < scores[1]) {

			whoWon = color == 2 ? name : opponent.getName();
		}
		ui.showMoveError(whoWon);
		inputLock.setMarkMode(false);
		engine.disableScoring();
		ui.setBoardEnabled(false);
		myTurn = false;
		opponent.announceWinner();
	}

	@Override
	public void announceWinner() {

		double[] scores = engine.getScore();
		String whoWon = null;

		if (scores[0] > scores[1]) {
			whoWon = color == 1 ? name : opponent.getName();
		}
		else if (scores[0] < scores[1]) {
			whoWon = color == 2 ? name : opponent.getName();
		}
		ui.showMoveError(whoWon);
		inputLock.setMarkMode(false);
		engine.disableScoring();
		myTurn = false;
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.Player#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		
		super.setName(name);
		// Color 1 names go to the notice label and all others to the caption; reset uses the same
		// split when it blanks the opponent's label.
		if (color == 1) {
			ui.showNotice(name);
		}
		else {
			ui.showCaption(name);
		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.Player#setOpponent(qnext.external.services.games.go.game.Player)
	 */
	@Override
	public void setOpponent(Player player) {
		
		super.setOpponent(player);
		board.clear();
		ui.clearPlayerOnMove();
		String name = player.getName();
		ui.showStatusByType(name, color);

		// Both profile slots start as the current profile, so the syncProfile call below restarts
		// with unchanged settings.
		nextProfile = profile;
		newProfile = profile;

		ui.setHintVisible(true);
		syncProfile();
	}

	@Override
	public void reset() {
		
		if (null != ui) {
			
			ui.showGameEnd(opponent.getName(), color);
		}

		if (opponent.color == 2) {
			
			ui.showCaption("");
		} 
		else if (opponent.color == 1) {
			
			ui.showNotice("");
		}

		engine.disableScoring();
		ui.dismissDialogs();
		myTurn = false;
	}
	
	@Override
	public void updateProfile(Profile profile) {
		
		// Stop the engine
		engine.disableScoring();
		// Disable display options
		ui.setHintVisible(false);
		// Input and status are shut off while the profile travels to the opponent, whose
		// setProfile stores it as nextProfile.
		ui.setBoardEnabled(false);
		ui.setStatusVisible(false);
		
		newProfile = profile;
		if (null != profile) {
			opponent.setProfile(profile);
		} else
			if (null != newProfile) {
			opponent.setProfile(newProfile);
		}
	}
	
	@Override
	public void validateProfile(Profile p) {
		// Noop
		
	}
	
	/**
	 * Gets the profile.
	 *
	 * @return the profile
	 */
	public Profile getProfile() {
		
		return profile;
	}

	/**
	 * Finish move.
	 */
	private void finishMove() {
		
		moveMade = false;
		pendingReply = false;
		myTurn = true;
		inputLock.setMarkMode(false);
		ui.setNavigationEnabled(false);
		ui.setBoardEnabled(false);
		ui.dismissDialogs();
		String name = opponent.getName();

		// Decides who moves first. This seat starts when it is first player and the opponent holds
		// color 1, or when it is not first player and the opponent holds another color. For
		// example, opponent color 2 with isFirstPlayer false enables scoring and shows this seat's
		// name.
		if (opponent.color == 1) {
			if (isFirstPlayer) {
				engine.enableScoring();
				ui.showWarningLine(this.name);
			} else {
				ui.showWarningLine(name);
			}
		} else {
			if (!isFirstPlayer) {
				engine.enableScoring();
				ui.showWarningLine(this.name);
			} else {
				ui.showWarningLine(name);
			}
		}
		board.clear();
	}

	/**
	 * Send profile.
	 */
	private void sendProfile() {
		
		try {
			// The copy carries board size, first player, skin and game type; every other Profile
			// setting starts as a new Profile leaves it.
			newProfile = new Profile();
			newProfile.setBoardSize(profile.getBoardSize());
			newProfile.setFirstPlayer(profile.getFirstPlayer());
			newProfile.setSkinApi(profile.getSkinApi());
			newProfile.setGameType(profile.getGameType());

			ui.openNewGame(this, newProfile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the current profile.
	 *
	 * @param localProfile the new current profile
	 */
	public void setCurrentProfile(Profile localProfile) {
		
		profile = localProfile;
	}
	
}
