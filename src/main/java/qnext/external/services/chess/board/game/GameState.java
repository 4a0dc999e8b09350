/*
 * Holds the position on show and the last move, for a game being followed; only the position's
 * getter and setter are synchronized on this object.
 */
package qnext.external.services.chess.board.game;

public class GameState
{
    private Position turn = Position.initial;
    private Move lastMove;

    synchronized public Position getTurn()
    {
        return turn;
    }

    synchronized public void setTurn(Position position)
    {
        this.turn = position;
    }

    public Move getLastMove()
    {
        return lastMove;
    }

    public void setLastMove(Move lastMove)
    {
        this.lastMove = lastMove;
    }
}
