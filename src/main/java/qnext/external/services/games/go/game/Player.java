package qnext.external.services.games.go.game;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.engine.GoController;

/**
 * The Class Player.
 */
public abstract class Player  {

	/** The Constant DEBUG_FLAG. */
	protected static final boolean DEBUG_FLAG = false;

	/** The is first player. */
	protected boolean isFirstPlayer;

	/** The name. */
	protected String name;

	/** The opponent. */
	protected Player opponent;

	/** The move made. */
	protected boolean moveMade;

	/** The pending reply. */
	protected boolean pendingReply;

	/** The color. */
	protected int color;

	/** The profile. */
	protected Profile profile;

	/** The my turn. */
	protected boolean myTurn;

	/** The engine. */
	protected GoController engine;

	//--------------------------------------

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		// BaseGame picks its label from color at call time, so set the color before the name.
		this.name = name;
	}

	//--------------------------------------

	/**
	 * Sets the opponent.
	 *
	 * @param opponent the new opponent
	 */
	public void setOpponent(Player opponent) {
		// This stores a one-way link only; each side's opponent must be set separately.
		this.opponent = opponent;
	}

	//--------------------------------------

	/**
	 * Gets the color.
	 *
	 * @return the color
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Sets the color.
	 *
	 * @param color the new color
	 */
	public void setColor(int color) {
		// Subclasses branch only on colors 1 and 2, and score index 0 is read as color 1's.
		this.color = color;
	}

	//--------------------------------------

	/**
	 * Reset.
	 */
	public abstract void reset();

	/**
	 * Try place stone.
	 *
	 * @param x the x
	 * @param y the y
	 * @return the int
	 */
	public abstract int tryPlaceStone(int x, int y);

	/**
	 * Place stone.
	 *
	 * @param x the x
	 * @param y the y
	 * @return the int
	 */
	public abstract int placeStone(int x, int y);
	
	/**
	 * Place stone with an extra flag for the engine.
	 * 
	 * @param x the x
	 * @param y the y
	 * @param allowSui the flag
	 * @return the int
	 */
	public int placeStoneWithCheck(int x, int y, boolean allowSui) {
		// The default plays nothing and returns 0; LocalGame overrides it.
		return 0;
	}

	/**
	 * Start turn.
	 */
	public abstract void startTurn();

	/**
	 * End turn.
	 */
	public abstract void endTurn();

	/**
	 * Send move.
	 *
	 * @param by the by
	 */
	public abstract void sendMove(String by);

	/**
	 * Receive move.
	 *
	 * @param by the by
	 */
	public abstract void receiveMove(String by);

	/**
	 * Apply profile.
	 *
	 * @param profile the profile
	 */
	public abstract void applyProfile(Profile profile);

	/**
	 * Sets the profile.
	 *
	 * @param profile the new profile
	 */
	public abstract void setProfile(Profile profile);

	/**
	 * Reload profile.
	 */
	public abstract void reloadProfile();

	/**
	 * Sync profile.
	 */
	public abstract void syncProfile();

	/**
	 * Answer undo.
	 */
	public abstract void answerUndo();

	/**
	 * Pass.
	 */
	public abstract void pass();

	/**
	 * Stop.
	 */
	public abstract void stop();

	/**
	 * Forfeit.
	 */
	public abstract void forfeit();

	/**
	 * Propagate move.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public abstract void propagateMove(int x, int y);

	/**
	 * Sets the stone.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public abstract void setStone(int x, int y);

	/**
	 * End game.
	 */
	public abstract void endGame();

	/**
	 * Announce winner.
	 */
	public abstract void announceWinner();

	/**
	 * Request undo.
	 */
	public abstract void requestUndo();

	/**
	 * Undo move.
	 */
	public abstract void undoMove();

	/**
	 * Update profile.
	 *
	 * @param profile the profile
	 */
	public abstract void updateProfile(Profile profile);
	
	/**
	 * Validate profile.
	 *
	 * @param profile the profile
	 */
	public abstract void validateProfile(Profile profile);
}
