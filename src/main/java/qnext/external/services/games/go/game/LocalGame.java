/*
 * Runs a game between two people sharing one board, with no opponent to message. The engine's side
 * to move picks the name, with color 1 mapping to localName and color 2 to remoteName. initialize
 * only resets the dialog controls instead of creating BaseGame's mouse handler. Most undo, forfeit
 * and profile-exchange methods become no-ops, and setLocalName and setRemoteName fill the two name
 * labels.
 */
package qnext.external.services.games.go.game;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.board.feedback.GoDialogManager;
import qnext.external.services.games.go.labels.LabelTable;

/**
 * The Class LocalGame.
 */
public class LocalGame extends BaseGame {

	/** The remote name. */
	private String remoteName;
	
	/** The local name. */
	private String localName;
	
	/**
	 * Instantiates a new local game.
	 *
	 * @param profile the profile
	 * @param board the board
	 * @param manager the manager
	 * @param session the session
	 */
	public LocalGame(Profile profile, BoardView board, GoDialogManager manager, LabelTable session) {
		
		super(profile, board, manager, session);
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#initialize()
	 */
	@Override
	protected void initialize() {
		
		ui.setNavigationEnabled(false);
		ui.setStatusVisible(false);
		ui.setBoardEnabled(false);
		ui.setHintVisible(false);
		ui.clearPlayerOnMove();
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#setOpponent(qnext.external.services.games.go.game.Player)
	 */
	@Override
	public void setOpponent(Player player) {
		
		// Only stores the opponent and resets the engine and record, skipping BaseGame's name
		// labels and profile sync.
		opponent = player;
		engine.reset(profile);
		board.clear();
	}

	/**
	 * Sets the local name.
	 *
	 * @param username the new local name
	 */
	public void setLocalName(String username) {
		
		this.localName = username;
		ui.showNotice(username);
	}

	/**
	 * Sets the remote name.
	 *
	 * @param remoteName the new remote name
	 */
	public void setRemoteName(String remoteName) {
		
		this.remoteName = remoteName;
		ui.showCaption(remoteName);
	}
	
	@Override
	public int tryPlaceStone(int x, int y) {
		// Noop
		return 0;
	}
	
	@Override
	public int placeStone(int x, int y) {
		
		return placeStoneWithCheck(x, y, true);
	}
	
	@Override
	public int placeStoneWithCheck(int x, int y, boolean checkSuicide) {
		int result = 0;
		try {
			// checkSuicide goes straight to engine.playMove; placeStone always passes true.
			result = engine.playMove(x, y, checkSuicide);
			if (result == 20) {
				updateBoard(x,  y);
				ui.togglePlayerOnMove();
				ui.showWarningLine(currentName());
				moveMade = false;
				ui.playSound(3);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {};
		return result;
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#startTurn()
	 */
	@Override
	public void startTurn() {
		
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#endTurn()
	 */
	@Override
	public void endTurn() {
		
		board.pass(currentSide());
		engine.pass();

		// A first pass sets moveMade. A second consecutive pass in game type 2 announces the
		// winner and returns, while in other types moveMade stays set and only the turn label
		// moves.
		if (!moveMade) {

			moveMade = true;
		} else {
			
			if (2 == gameType) {
				
				announceWinner();
				return;
			}
		}
		ui.setPlayerOnMove(opponentName());
	}
	
	/**
	 * Refresh.
	 */
	public void refresh() {
		
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#receiveMove(java.lang.String)
	 */
	@Override
	public void receiveMove(String opponent) {
		
		pendingReply = true;
		board.resign(color);
		String from = null;
		// The name passed in decides the color. If it equals remoteName, color becomes 1 and the
		// message shows localName as the other party; otherwise color becomes 2 and remoteName is
		// shown.
		if (opponent.equals(remoteName)) {
			from = localName;
			color = 1;
		} else {
			from = remoteName;
			color = 2;
		}
		ui.showCombinedMessage(from, opponent);
		ui.playSound(1);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#applyProfile(qnext.external.services.games.go.common.config.Profile)
	 */
	@Override
	public void applyProfile(Profile profile) {
		
		// Noop
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#setProfile(qnext.external.services.games.go.common.config.Profile)
	 */
	@Override
	public void setProfile(Profile currentProfile) {
		
		nextProfile = currentProfile;
	}
	
	@Override
	public void reloadProfile() {
		
		// Noop
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.games.go.game.BaseGame#syncProfile()
	 */
	@Override
	public void syncProfile() {

		// nextProfile comes from setProfile; without one, the current profile is reused.
		if (null != nextProfile) {
			profile = nextProfile;
		}
		isFirstPlayer = 0 != profile.getFirstPlayer();
		gameType = profile.getGameType();
		ui.setSkinApi(profile.getSkinApi());
		ui.setColorScheme(profile.getRules());
		engine.reset(profile);
		board.clear();

		ui.showGameStart(color, isFirstPlayer);
		// The first-player flag picks the name on the warning line: remoteName when set, localName
		// otherwise.
		if (isFirstPlayer) {
			ui.showWarningLine(remoteName);
		} else {
			ui.showWarningLine(localName);
		}
	}

	@Override
	public void answerUndo() {
		// Noop
		
	}

	@Override
	public void pass() {
		// Noop
		
	}
	
	@Override
	public void stop() {
		// Noop
		
	}
	
	@Override
	public void forfeit() {
		// Noop
		
	}
	
	@Override
	public void requestUndo() {
		// Noop
	}
	
	@Override
	public void undoMove() {
		engine.unmarkAll();		
	}

	@Override
	public void endGame() {
		// Noop
		
	}

	@Override
	public void announceWinner() {
		
		double[] scores = engine.getScore();
		String whoWon = null;

		// Uses the same order as currentName: scores[0] wins for localName, scores[1] for
		// remoteName, and a tie passes null.
		if (scores[0] > scores[1]) {
			whoWon = localName;
		}
		else if (scores[0] < scores[1]) {
			whoWon = remoteName;
		}
		ui.showMoveError(whoWon);
	}
	
	private int currentSide() {
		return engine.getCurrentColor();
	}
	
	private String currentName() {
		return (currentSide() == 1? localName : remoteName);
	}
	
	private String opponentName() {
		return (currentSide() == 1? remoteName : localName);
	}
	
	@Override
	public void updateProfile(Profile profile) {
		
		// Noop
	}

}
