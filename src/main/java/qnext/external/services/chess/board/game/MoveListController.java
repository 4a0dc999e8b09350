package qnext.external.services.chess.board.game;

import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * implements moves for use in a table.
 * Holds the current move selection (index and side) and has a reference
 * to a JTable representation (not always displayed).
 */
public class MoveListController
{
    private MoveTableModel model;
    public BoardState game;
    private String input = "";//not null
    private String comment;
    private boolean autoAdvance = true;
    /**
     * Index -1 with side 2 is the start. showEntry flips the side, so the first entry shown is
     * selected on side 1.
     */
    MoveRef position = new MoveRef(-1, (byte) 2);
    private boolean changed = false;
    private byte side;
    private String label;
    private JTable table;
    long timestamp;
    AbstractAction action;

    /**
     * create a model for the given game and show it in the table
     * @param game the game whose position follows the selection
     * @param table the table that shows the moves
     */
    public MoveListController(BoardState game, JTable table)
    {
        this.game = game;
        model = new MoveTableModel();
        this.table = table;
        table.setModel(model);
        new WeakReference(this);
        new WeakReference(this.game);
        new WeakReference(this.model);
        new WeakReference(this.table);
    }

    public MoveTableModel getModel()
    {
        return model;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    /**
     * gets info for last move.  The final result includes repetition info for last move.
     * @return the result string, or null if still in progress
     */
    public String getMoveText()
    {
        // Null while the result is "No Result". Otherwise repetition text is appended unless the
        // result already begins with it.
        if (model.getResult().compareTo("No Result") == 0) return null;
        String s = model.getRepetitionInfo();
        if (s != null && !model.getResult().toString().startsWith(s))
            return model.getResult() + " " + s;
        else return model.getResult().toString();
    }

    /**
     * sets "live mode" to true or false
     * @param b turns game off or on
     */
    public void setAutoAdvance(boolean b)
    {
        autoAdvance = b;
    }

    /**
     * @return true when in live mode
     */
    public boolean isAutoAdvance()
    {
        return autoAdvance;
    }

    /**
     * repositions board
     * @param rebuild create a new model for the new data
     */
    public void reload(boolean rebuild)
    {
        // Without rebuild the current model is shown again. Either way, side, label and
        // auto-advance are reset.
        if (rebuild) model = new MoveTableModel();
        resync();
    }

    /**
     * takes the side and label from the player input and shows the model in the table
     */
    private void resync()
    {
        // Side is 2 only when the input equals side 2's label; any other input gives side 1. The
        // label becomes the opponent's label when the input names either side, else null.
        setSide(getInput().equals(model.getColorLabel((byte) 2)) ? (byte) 2 : (byte) 1);
        if (getInput().equals(model.getColorLabel(getSide())))
            setLabel(model.getColorLabel(opponent(getSide())));
        else
            setLabel(null);
        autoAdvance = true;
        table.setModel(model);
    }

    /**
     * gives general status of selection, ply indication, etc.
     * @return a status string
     */
    public String getStatus()
    {
        return model.getComment();
    }

    /**
     * expects a player label
     * @param s a player label
     */
    public void setInput(String s)
    {
        // A null argument is ignored so input stays non-null, since resync calls equals on it.
        if (s != null) input = s;
    }

    /**
     * returns the player who will move
     * @return a player label
     */
    public String getInput()
    {
        return input;
    }

    public boolean isNoResult()
    {
        return model.getResult().compareTo("No Result") == 0;
    }

    /**
     * applies the move at the given index and shows the resulting entry
     * @param dir the move
     * @param oldPly index of the move
     */
    public void selectMove(Move dir, int oldPly)
    {
        showEntry(model.applyMove(true, oldPly, dir, false));
    }

    /**
     * True when only kings, knights and bishops remain, no side has bishops on both square
     * colours, and no side has a knight with a bishop. E.g. king and two knights against a king
     * counts as a draw. A true result also sets the result to "Draw (Material)".
     */
    public boolean isDrawByMaterial()
    {
        boolean whiteLighBishop = false;
        boolean whiteDarkBishop = false;
        int       whiteKnights = 0;
        boolean blackLightBishop = false;
        boolean blackDarkBishop = false;
        int       blackKnights = 0;
        //collect distribution
        for (int rank = 0; rank < 8; rank++)
            for (int file = 0; file < 8; file++)
            {
                Piece piece = game.getState().getTurn().typeAt(Square.squareAt(rank,file));
                // 'e' marks an empty square.
                if (piece.symbol() == 'e') continue;
                else if (piece.getKind() == PieceKind.king) continue;
                else if (!(piece.getKind() == PieceKind.bishop || piece.getKind() == PieceKind.knight)) return false;
                // Colour 1 is white, as in colorName.
                if(piece.getColor() == 1){
                    if( piece.getKind() == PieceKind.bishop) {
                       if( Square.squareAt(rank,file).isLight())
                           whiteLighBishop = true;
                        else
                           whiteDarkBishop = true;
                    }else if( piece.getKind() == PieceKind.knight) {
                        whiteKnights++;
                    }
                }else {
                    if( piece.getKind() == PieceKind.bishop) {
                       if( Square.squareAt(rank,file).isLight())
                           blackLightBishop = true;
                        else
                           blackDarkBishop = true;
                    }else if( piece.getKind() == PieceKind.knight) {
                        blackKnights++;
                    }
                }
            }

       if((whiteLighBishop && whiteDarkBishop) || (blackLightBishop && blackDarkBishop)) return false;
       if(whiteKnights > 0 && (whiteLighBishop || whiteDarkBishop)) return false;
       if(blackKnights > 0 && (blackLightBishop || blackDarkBishop)) return false;
       model.setResult("Draw (Material)", "");
       return true;
    }

    /**
     * Applies the game's latest move to the model at the selection. It is skipped when the move's
     * source colour equals the selected side, or when a label is set and the selected side is this
     * player's side. Except on the early return, the board is then reset from the model, so a move
     * the model did not take is undone.
     */
    public void makeMove(boolean mutate)
    {
        Move previous = game.getMove();
        byte side = position.getSide();
        if(previous.getSource().getColor() == side)
            ;
        else if ((getLabel() != null && position.getSide() == getSide()))
            ;
        else
        {
            int index = model.applyMove(mutate, position.getIndex(),
                                        previous, getLabel() == null && getSide() == 2);
            // With auto-advance off and changes pending, the selection and board are left as they
            // are.
            if(index > -1 && !isAutoAdvance() && changed) return;
            if(index > -1) {
                showEntry(index);
                // The result comes from getResultAt only when neither repetition nor a material
                // draw is found. isDrawByMaterial is not called once repetition is found.
                if(!model.checkRepetition(position) && !isDrawByMaterial()) {
                    model.getResult();
                    String info = model.getResultAt(position);
                    model.setResult(info, "");
                }
                else model.getResult();
            }
        }
        game.setPosition(model.getBoard(position));
    }

    /**
     * identify if the move would be valid at the current position
     * @param previous the proposed move
     * @return <code>true</code> if the model accepts the move
     */
    public boolean canMove(Move previous)
    {
        byte side = position.getSide();
        // Only a move by the side other than the selected one is checked; checkMove returning -1
        // means refusal.
        if(previous.getSource().getColor() != side)
        {
            Piece sourcePiece = previous.getTarget().getPiece();
            Square start = previous.getSource().getSquare();
            Square end = previous.getTarget().getSquare();
            int offset = (end == null) ? -1 : end.getRank();
            int mutate = model.checkMove(position.getIndex(),
                                         previous, getSide() == 2);
            if (mutate > -1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * moves the selection to the given entry, on the side that moves next
     * @param ind the line index we should select
     */
    void showEntry(final int ind)
    {
        String arcs = " ";
        // Selecting an entry always switches to the other side, so showing the same index twice
        // alternates sides.
        setPosition(new MoveRef(ind, opponent(position.getSide())));
        String whites = "...";
        MoveRef whiteRef = model.getNextMove(position);
        int n = whiteRef.getIndex();
        if (position.getSide() == 2)
        {
            if (n != position.getIndex())
                arcs = " @" + n + ' ';
            else
                whites = model.getSan(whiteRef);//get white
            new StringBuffer().append(Integer.toString(model.getMoveNumber(position))).append(". ").append(whites).append("  ").append(model.getSan(position)).toString();
        }
        else
        {
            if (position.getIndex() != n + 1 && n > -1)
                arcs = " @" + n + ' ';
            new StringBuffer().append(Integer.toString(model.getMoveNumber(position))).append(". ").append(model.getSan(position)).append("  ").append(whites).toString();
        }
    }

    /**
     * set a new selection and put the matching board into the game.
     * @param m  the new selection
     */
    void setPosition(MoveRef m)
    {
        // An equal selection returns before the board is reset.
        if (position.equals(m)) return;//guard
        position = m;
        final byte oldSide = m.getSide();
        if(m.getIndex() == -1 && oldSide == 1)
            System.out.println("whats up with this?");
        // An index at or past the row count shows the initial position.
        int length = model.getRowCount();
        //must maintain empty position, so can back to initial
        game.setPosition( length > position.getIndex() ? model.getBoard(position) : Position.initial);
    }

    void parseMoveLine(String line)
    {
        int ix1 = line.indexOf(' ');
        line.substring(0, ix1);
        int ix2 = line.indexOf('@');
        int subscript = position.getIndex();
        if (ix2 > ix1)
        {
            ix1 = line.indexOf(' ', ix2 + 1);
            try
            {
                subscript = Integer.parseInt(line.substring(ix2 + 1, ix1));
            }
            catch (NumberFormatException eb)
            {
                System.out.println(new StringBuffer().append("could not read variation subscript in ").append(line).toString());
            }
        }
        line = line.substring(ix1 + 1);
        ix1 = line.indexOf('.');
        int k = Integer.parseInt(line.substring(0, ix1));
        ix1++;
        int b = line.indexOf("_");
        if (b < 0) b = line.indexOf("...");
        int c = 0;
        if (b > 0)
            c = line.indexOf(' ', b);
        byte u;
        String san;
        if (b > 0 && b > c)
        {
            u = 1;
            san = line.substring(ix1 + 1, line.lastIndexOf(' '));
        }
        else
        {
            u = 2;
            san = line.substring(line.lastIndexOf(' ') + 1);
        }
        // The current selection is reused when it has the same index and the other side; otherwise
        // a new reference is made on the side opposite u.
        MoveRef spec =subscript == position.getIndex() && u != position.getSide() ? position : new MoveRef(subscript, opponent(u));
        showEntry(model.addMove(san, spec).getRow());
    }

    public MoveRef getPosition()
    {
        return position;
    }

    public void setComment(long white, long black, String name1, String name2)
    {
        comment = name1;
    }

    public byte getSide()
    {
        return side;
    }

    public void setSide(byte focus)
    {
        side = focus;
    }

    public byte opponent(byte color)
    {
        // Any value other than 1 maps to 1.
        if (color == 1) return 2;
        return 1;
    }

    public boolean differsFromCurrent(String newLabel)
    {
        // A null label never counts as different.
        return newLabel != null && !newLabel.equals(model.getColorLabel(position.getSide()));
    }

    public String formatMoveRange(int startFrom, int endAt)
    {
        // Returns "" when either bound exceeds the row count; endAt is exclusive. Each line reads
        // like " 5. e4 e5" and is numbered from black's move when white's text is "...".
        if(startFrom > model.getRowCount() || endAt > model.getRowCount()) return "";
        StringBuffer b = new StringBuffer();
        new WeakReference(b);
        int  calls = model.getRowCount();
        for (int x = startFrom; x < endAt; x++)
        {
            MoveRef white = new MoveRef(x, (byte) 1);
            MoveRef black = new MoveRef(x, (byte) 2);
            new WeakReference(white);
            new WeakReference(black);
            String sWhite = model.getSan(white);
            b.append(new StringBuffer().append(" ").append(model.getMoveNumber("...".equals(sWhite) ? black : white)).append(". ").append(sWhite).append(" ").append(model.getSan(black)).toString());
            b.append("\n");
        }
        return b.toString();
    }
    
    public String formatWhiteMoves(int startFrom, int endAt)
    {
        // Same bounds as formatMoveRange, with one white SAN per line.
        if(startFrom > model.getRowCount() || endAt > model.getRowCount()) return "";
        StringBuffer b = new StringBuffer();
        new WeakReference(b);
        int  calls = model.getRowCount();
        for (int x = startFrom; x < endAt; x++)
        {
            MoveRef white = new MoveRef(x, (byte) 1);
            b.append(model.getSan(white));
            b.append("\n");
        }
        return b.toString();
    }
    
    public String formatBlackMoves(int startFrom, int endAt)
    {
        // Same bounds as formatMoveRange, with one black SAN per line.
        if(startFrom > model.getRowCount() || endAt > model.getRowCount()) return "";
        StringBuffer b = new StringBuffer();
        new WeakReference(b);
        int  calls = model.getRowCount();
        for (int x = startFrom; x < endAt; x++)
        {
            MoveRef black = new MoveRef(x, (byte) 2);
            b.append(model.getSan(black));
            b.append("\n");
        }
        return b.toString();
    }
}
