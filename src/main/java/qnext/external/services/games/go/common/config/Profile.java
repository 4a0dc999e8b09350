package qnext.external.services.games.go.common.config;

import java.io.Serializable;

import qnext.services.api.SkinAPI;

/**
 * The settings of a Go game: board size, komi, handicap, rules (1 counts captures, 2 counts the
 * area), who moves first (0 the first seat) and what follows two passes (1 marking dead stones,
 * 2 scoring at once). A profile is sent to the peers as an object; the skin stays local.
 */
public class Profile implements Serializable {

	public static final int[] BOARD_SIZES = { 9, 13, 19 };
	public static final double[] KOMI_VALUES = { 0.5, 5.5, 6.5, 7.5 };
	public static final int[] HANDICAPS = { 0, 2, 3, 4, 5, 6, 7, 8, 9 };

	private int boardSize = 19;
	private double komi = 6.5;
	private int handicap = 0;
	private int rules = 1;
	private int firstPlayer = 0;
	private int gameType = 1;
	private transient SkinAPI skinApi;

	public int getBoardSize() {
		return boardSize;
	}

	public void setBoardSize(int boardSize) {
		this.boardSize = boardSize;
	}

	public double getKomi() {
		return komi;
	}

	public void setKomi(double komi) {
		this.komi = komi;
	}

	public int getHandicap() {
		return handicap;
	}

	public void setHandicap(int handicap) {
		this.handicap = handicap;
	}

	public int getRules() {
		return rules;
	}

	public void setRules(int rules) {
		this.rules = rules;
	}

	public int getFirstPlayer() {
		return firstPlayer;
	}

	public void setFirstPlayer(int firstPlayer) {
		this.firstPlayer = firstPlayer;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	public void setSkinApi(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}
}
