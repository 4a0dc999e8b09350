package qnext.external.services.chess.board.game;

/**
 * A cell of the move table: a row and the side (WHITE 1 or BLACK 2) whose move it holds. Row -1
 * on the Black side stands for the start position.
 */
public class MoveRef
{
    private int row;
    private byte side;

    public MoveRef(int row, byte side)
    {
        this.row = row;
        this.side = side;
    }

    public int getRow()
    {
        return row;
    }

    /**
     * The row, as the move list calls it.
     */
    public int getIndex()
    {
        return row;
    }

    public byte getSide()
    {
        return side;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof MoveRef && ((MoveRef) obj).row == row && ((MoveRef) obj).side == side;
    }

    public int hashCode()
    {
        return row * 3 + side;
    }
}
