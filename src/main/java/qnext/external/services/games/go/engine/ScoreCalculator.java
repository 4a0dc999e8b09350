package qnext.external.services.games.go.engine;

import static qnext.external.services.games.go.engine.GoController.*;

/**
 * Counts the score of a finished board whose dead stones are marked. Every region of empty or
 * marked points that touches live stones of one colour only is that colour's territory, and its
 * empty points are written into the grid as territory. Index 0 of the results is WHITE's (the
 * stones of the player who moves first, drawn black), index 1 BLACK's. Rules 1 (Chinese) count the
 * territory and the live stones; rules 2 (Japanese) count the territory and, as the shift, the
 * dead stones taken.
 */
class ScoreCalculator {

	private final int[][] grid;
	private final int[] base = new int[2];
	private int shiftX;
	private int shiftY;

	public ScoreCalculator(int[][] grid, int rules) {
		this.grid = grid;
		int size = grid.length;
		boolean[][] seen = new boolean[size][size];
		int[] region = new int[size * size * 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int value = grid[y][x];
				if (WHITE == value || BLACK == value) {
					if (1 == rules) {
						base[WHITE == value ? 0 : 1]++;
					}
				} else if (!seen[y][x]) {
					countRegion(x, y, seen, region);
				}
				if (BLACK_MARKED == value && 2 == rules) {
					shiftX++;
				} else if (WHITE_MARKED == value && 2 == rules) {
					shiftY++;
				}
			}
		}
	}

	private static boolean isOpen(int value) {
		return WHITE != value && BLACK != value;
	}

	/** Walks one open region, then gives it to the colour that alone borders it. */
	private void countRegion(int startX, int startY, boolean[][] seen, int[] region) {
		int size = grid.length;
		int count = 0, next = 0;
		boolean touchesWhite = false, touchesBlack = false;
		seen[startY][startX] = true;
		region[count++] = startX;
		region[count++] = startY;
		int[][] steps = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		while (next < count) {
			int x = region[next++], y = region[next++];
			for (int i = 0; i < steps.length; i++) {
				int nx = x + steps[i][0], ny = y + steps[i][1];
				if (nx < 0 || ny < 0 || nx >= size || ny >= size) {
					continue;
				}
				int value = grid[ny][nx];
				if (WHITE == value) {
					touchesWhite = true;
				} else if (BLACK == value) {
					touchesBlack = true;
				} else if (!seen[ny][nx]) {
					seen[ny][nx] = true;
					region[count++] = nx;
					region[count++] = ny;
				}
			}
		}
		int owner = (touchesWhite && !touchesBlack) ? WHITE_TERRITORY
				: (touchesBlack && !touchesWhite) ? BLACK_TERRITORY : NEUTRAL_TERRITORY;
		for (int i = 0; i < count; i += 2) {
			int x = region[i], y = region[i + 1];
			if (WHITE_TERRITORY == owner) {
				base[0]++;
			} else if (BLACK_TERRITORY == owner) {
				base[1]++;
			}
			if (isOpen(grid[y][x]) && BLACK_MARKED != grid[y][x] && WHITE_MARKED != grid[y][x]) {
				grid[y][x] = owner;
			}
		}
	}

	public int[] getBaseOffset() {
		return new int[] { base[0], base[1] };
	}

	public int getShiftX() {
		return shiftX;
	}

	public int getShiftY() {
		return shiftY;
	}
}
