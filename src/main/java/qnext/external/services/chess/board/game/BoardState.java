package qnext.external.services.chess.board.game;

/**
 * The current game of a board: the position shown and the move last made on it. The board adds a
 * move here, the move list takes it from here into its table and puts the resulting position back.
 */
public class BoardState
{
    private GameState game = new GameState();

    /**
     * The position and last move; the board reads and adds moves through it.
     */
    public GameState getGame()
    {
        return game;
    }

    /**
     * The same game state, as the move list reads it.
     */
    public GameState getState()
    {
        return game;
    }

    /**
     * The move last added to the game.
     */
    public Move getMove()
    {
        return game.getLastMove();
    }

    public void setPosition(Position position)
    {
        game.setTurn(position);
    }
}
