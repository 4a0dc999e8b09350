package qnext.external.services.checkers.view;

import java.util.ArrayList;

import qnext.external.services.checkers.CheckersView;
import qnext.external.services.checkers.board.BoardState;

/**
 * The computer player: chooses the move of the side to move by an alpha-beta search of DEPTH
 * turns over the rules of HistoryView, captures searched on to the end, scoring material and the
 * advance of the men. A jump sequence is searched as one turn and answered one jump at a time.
 */
public class InfoProvider
{
	/** Turns searched ahead. */
	public static final int DEPTH = 6;
	static final int MAN = 100;
	static final int KING = 160;
	static final int WIN = 100000;

	CheckersView host;

	public InfoProvider(CheckersView host)
	{
		this.host = host;
	}

	/**
	 * The next move of the side to move as four digits, row and column from and to, e.g. "2534";
	 * "" when it has none.
	 */
	public String getText()
	{
		BoardState board = new BoardState();
		board.copyFrom(host.game.moveHistory);
		boolean white = host.game.isWhiteTurn();
		ArrayList moves = moves(board, white, host.pendingJump, host.pendingRow, host.pendingCol);
		String best = "";
		int bestScore = -WIN * 2;
		for (int i = 0; i < moves.size(); i++)
		{
			int[] move = (int[]) moves.get(i);
			int score = play(board, white, move, DEPTH, bestScore, WIN * 2);
			if (score > bestScore)
			{
				bestScore = score;
				best = "" + move[0] + move[1] + move[2] + move[3];
			}
		}
		return best;
	}

	/** The score, for the side that makes it, of a move and the best play after it. */
	int play(BoardState board, boolean white, int[] move, int depth, int alpha, int beta)
	{
		BoardState next = new BoardState();
		next.copyFrom(board);
		if (new HistoryView(next).makeMove((byte) move[0], (byte) move[1], (byte) move[2], (byte) move[3], white))
			return -search(next, !white, false, 0, 0, depth - 1, -beta, -alpha);
		return search(next, white, true, move[2], move[3], depth, alpha, beta);
	}

	/** The score of the position for the side to move. */
	int search(BoardState board, boolean white, boolean pending, int row, int col, int depth, int alpha, int beta)
	{
		ArrayList moves = moves(board, white, pending, row, col);
		if (moves.size() == 0)
			return -WIN - depth;
		if (depth <= 0 && Math.abs(((int[]) moves.get(0))[2] - ((int[]) moves.get(0))[0]) != 2)
			return evaluate(board, white);
		for (int i = 0; i < moves.size() && alpha < beta; i++)
			alpha = Math.max(alpha, play(board, white, (int[]) moves.get(i), depth, alpha, beta));
		return alpha;
	}

	/** The legal moves of the side to move, each {row, col, toRow, toCol}. */
	ArrayList moves(BoardState board, boolean white, boolean pending, int row, int col)
	{
		ArrayList moves = new ArrayList();
		HistoryView rules = new HistoryView(board);
		rules.markSelectable(white, pending, (byte) row, (byte) col);
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
			{
				if (!rules.selectable[r][c])
					continue;
				rules.markTargets(white, (byte) r, (byte) c);
				for (int tr = 0; tr < 8; tr++)
					for (int tc = 0; tc < 8; tc++)
						if (rules.targets[tr][tc])
							moves.add(new int[] {r, c, tr, tc});
			}
		return moves;
	}

	/** Material and advance of the side to move less those of its opponent. */
	int evaluate(BoardState board, boolean white)
	{
		int score = 0;
		for (byte r = 0; r < 8; r++)
			for (byte c = 0; c < 8; c++)
			{
				byte piece = board.getPiece(r, c);
				int value = 0;
				if (piece == BoardState.WHITE)
					value = MAN + 7 - c;
				else if (piece == BoardState.BLACK)
					value = -(MAN + c);
				else if (piece == BoardState.WHITE_KING)
					value = KING;
				else if (piece == BoardState.BLACK_KING)
					value = -KING;
				score += value;
			}
		return white ? score : -score;
	}
}
