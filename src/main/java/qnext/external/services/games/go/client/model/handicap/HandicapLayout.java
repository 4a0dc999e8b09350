package qnext.external.services.games.go.client.model.handicap;

/**
 * Where the handicap stones go: the star points of a board, as {x, y} pairs in the order they are
 * placed (opposite corners first, then the other corners, the sides, and the centre last).
 */
public class HandicapLayout {

	public static int[][] getHandicapPoints(int boardSize) {
		int edge = (boardSize >= 13) ? 3 : 2;
		int far = boardSize - 1 - edge;
		int mid = boardSize / 2;
		return new int[][] { { far, edge }, { edge, far }, { far, far }, { edge, edge }, { edge, mid }, { far, mid },
				{ mid, edge }, { mid, far }, { mid, mid } };
	}
}
