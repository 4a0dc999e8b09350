package qnext.external.services.checkers.view;

import qnext.external.services.checkers.board.BoardState;

/**
 * The rules of 8x8 checkers over the game's board, and the marks the board views show: the pieces
 * that may move (selectable) and the squares the selected piece may move to (targets).
 *
 * Squares are addressed as the views address them, (row, col), holding board.getPiece(row, col).
 * White men (1) move toward col 0 and black men (-1) toward col 7, one square diagonally; a man
 * that ends its move on the far line becomes a king (2, -2), which moves one square diagonally
 * either way. A capture jumps a diagonally adjacent opposing piece to the empty square behind it
 * and removes it; men capture forward only. Capturing is mandatory: while a side can capture,
 * only capturing pieces are selectable and only jumps are targets. After a jump the same piece
 * keeps jumping while it can, unless the jump made it a king.
 */
public class HistoryView
{
	public boolean[][] selectable = new boolean[8][8];
	public boolean[][] targets = new boolean[8][8];

	BoardState board;

	public HistoryView(BoardState board)
	{
		this.board = board;
	}

	/** Sets the start position and clears the marks. */
	public void reset()
	{
		board.setupStart();
		clearMarks();
	}

	public void clearMarks()
	{
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
			{
				selectable[r][c] = false;
				targets[r][c] = false;
			}
	}

	/**
	 * Marks the pieces of the side to move that have a legal move. While a jump is pending only
	 * the piece on (row, col) may move, and only by jumping. Returns the number of legal moves; 0
	 * means the side to move has lost.
	 */
	public int markSelectable(boolean isWhite, boolean pendingJump, byte row, byte col)
	{
		clearMarks();
		boolean capture = pendingJump || mustCapture(isWhite);
		int count = 0;
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
			{
				if (pendingJump && (r != row || c != col))
					continue;
				int moves = countMoves(isWhite, r, c, capture, null);
				selectable[r][c] = moves > 0;
				count += moves;
			}
		return count;
	}

	/** Marks the squares the piece on (row, col) may move to. */
	public void markTargets(boolean isWhite, byte row, byte col)
	{
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
				targets[r][c] = false;
		countMoves(isWhite, row, col, mustCapture(isWhite), targets);
	}

	/**
	 * Moves the piece from (r1, c1) to (r2, c2), removing the piece jumped over and crowning a man
	 * on the far line. Returns false when the same piece must jump again, which keeps the turn.
	 */
	public boolean makeMove(byte r1, byte c1, byte r2, byte c2, boolean isWhite)
	{
		byte piece = board.getPiece(r1, c1);
		board.setPiece(r1, c1, BoardState.EMPTY);
		boolean jump = Math.abs(r2 - r1) == 2;
		if (jump)
			board.setPiece((byte) ((r1 + r2) / 2), (byte) ((c1 + c2) / 2), BoardState.EMPTY);
		boolean crowned = false;
		if (piece == BoardState.WHITE && c2 == 0 || piece == BoardState.BLACK && c2 == 7)
		{
			piece = (byte) (piece * 2);
			crowned = true;
		}
		board.setPiece(r2, c2, piece);
		return !jump || crowned || countMoves(isWhite, r2, c2, true, null) == 0;
	}

	/** True when some piece of the side can capture. */
	boolean mustCapture(boolean isWhite)
	{
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
				if (countMoves(isWhite, r, c, true, null) > 0)
					return true;
		return false;
	}

	/**
	 * Counts the jumps (capture true) or the plain moves of the side's piece on (r, c), marking
	 * their landing squares in marks when it is given.
	 */
	int countMoves(boolean isWhite, int r, int c, boolean capture, boolean[][] marks)
	{
		byte piece = board.getPiece((byte) r, (byte) c);
		if (piece == BoardState.EMPTY || (piece > 0) != isWhite)
			return 0;
		int forward = isWhite ? -1 : 1;
		boolean king = piece == BoardState.WHITE_KING || piece == BoardState.BLACK_KING;
		int count = 0;
		for (int dc = -1; dc <= 1; dc += 2)
		{
			if (!king && dc != forward)
				continue;
			for (int dr = -1; dr <= 1; dr += 2)
			{
				int step = capture ? 2 : 1;
				int tr = r + dr * step;
				int tc = c + dc * step;
				if (tr < 0 || tr > 7 || tc < 0 || tc > 7 || board.getPiece((byte) tr, (byte) tc) != BoardState.EMPTY)
					continue;
				if (capture)
				{
					byte over = board.getPiece((byte) (r + dr), (byte) (c + dc));
					if (over == BoardState.EMPTY || (over > 0) == isWhite)
						continue;
				}
				if (marks != null)
					marks[tr][tc] = true;
				count++;
			}
		}
		return count;
	}
}
