package qnext.external.services.chess.board.game;

import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * represents the data read from a chess file in PGN notation.
 * This class has two primary functions - it is a reader for PGN, and
 * a structure holding the moves and comments and variations for the game
 * in PGN notation.
 */
public class PgnReader
{
    /**
     * Entries in read order. A link holds an index into this list, so entries are only ever
     * appended, never removed or reordered.
     */
    private List moves = new ArrayList(40);
    private StringBuffer comments = new StringBuffer();//for game comments
    /**
     * Maps the tag name without its leading bracket to its value: a String, or a Long for
     * Whitetime, Blacktime and Movetime.
     */
    private Map tags = new HashMap();

    /**
     * builds a parsed representation of the PGN text file.  Symbols are placed in the {@link #moves},
     * and tags in the {@link #tags}.
     * @param in represents the input literally as PGN
     * @throws Exception declared for the reader; parse errors are printed and end the parse
     */
    public PgnReader(Reader in) throws Exception
    {
        final String MOVETIME_TAG = "[Movetime";
        final String WHITE_TAG = "[White";
        final String BLACK_TAG = "[Black";
        final String WHITE_TIME_TAG = "[Whitetime";
        final String BLACK_TIME_TAG = "[Blacktime";
        int mover = 0;
        int oldmove = -1;//index into moves
        boolean rec = false;
        String s = "?";
        int depth = 0;
        int subscript = -1;
        int movenum = 0;
        int ppp = 0;
        StreamTokenizer tok = new StreamTokenizer(in);
        // ordinaryChar drops '-' from number parsing, and the later wordChars('(', '-') makes it a
        // word character. So "0-0-0" is read as the number 0 followed by the word "-0-0".
        tok.ordinaryChar('-');
        // With '[' and ']' as word characters, "[White" is one token, and the quoted value that
        // follows is a separate quote token whose text is in sval.
        tok.wordChars('[', ']');
        // The range '(' to '-' includes '(', ')', '*', '+' and ','. Since words may also hold
        // digits and '.', "(12." is one token.
        tok.wordChars('(', '-');
        tok.wordChars('=', '?');//alphabetic
        tok.wordChars('@', '@');//for vars
        tok.wordChars('/', '/');//special move chars
        tok.wordChars('_', '_');//used as a hint for a variation already on top line
        tok.wordChars('?', '?');
        tok.wordChars('!', '!');
        tok.wordChars('=', '=');
        tok.whitespaceChars('\n', '\r');
        try
        {
            loop:
            for (; ; )
            {
                int ttype = tok.nextToken();
                moveText:
                {
                    switch (ttype)
                    {
                        // End of input is the only path that closes the reader.
                        case StreamTokenizer.TT_EOF:
                            if (oldmove > -1 && getMove(oldmove).texts[0].equals("...") && getMove(oldmove).texts[1].equals("..."))
                                oldmove--;
                            in.close();
                            break loop;
                        // A bare number such as "5." falls through to move handling. Its value
                        // becomes the ply when no bracket number is pending.
                        case StreamTokenizer.TT_NUMBER:
                            break;
                        case StreamTokenizer.TT_WORD:
                            s = tok.sval;
                            movenum = 0;//reset
                            // A leading ']' closes a tag. Text glued after it, as in "]e4", is
                            // processed as a word.
                            if (s.charAt(0) == ']')
                            {
                                rec = false;
                                if (s.length() == 1) continue;
                                s = s.substring(1);//chop off ]
                            }
                            // This runs before the bracket checks, so brackets, tag names and
                            // stray words all land in the comment of the entry read last.
                            if (oldmove != -1)//comment, must be for last move
                                getMove(oldmove).comment = getMove(oldmove).comment + (" " + s);
                            if ((s.charAt(0) == '{') || (s.charAt(0) == '('))
                            {
                                // depth counts open '(' and '{' and is stored on each entry read
                                // inside them. A number glued to the bracket, as in "(12", becomes
                                // the pending ply 12; a bare bracket leaves it 0.
                                depth++;
                                try
                                {
                                    movenum = (int) Double.parseDouble(tok.sval.substring(1));//closing { or ) will retain same number
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                            else if ((s.charAt(0) == ')') || (s.charAt(0) == '}'))
                            {
                                depth--;
                                try
                                {
                                    movenum = (int) Double.parseDouble(tok.sval.substring(1));//closing { or ) will retain same number
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                            else if (s.charAt(0) == '[')
                            {
                                // White and Black keep their value only in the tag map, not in the
                                // general comments.
                                if (s.equals(BLACK_TAG))
                                {
                                    tok.nextToken();
                                    tags.put(s.substring(1), tok.sval);
                                    rec = false;
                                    continue;
                                }
                                else if (s.equals(WHITE_TAG))
                                {
                                    tok.nextToken();
                                    tags.put(s.substring(1), tok.sval);
                                    rec = false;
                                    continue;
                                }
                                else if (s.equals(WHITE_TIME_TAG))
                                {
                                    // Time tags store a Long only when the value is unquoted
                                    // digits. The value token is consumed either way.
                                    if (tok.nextToken() == StreamTokenizer.TT_NUMBER)
                                        tags.put(s.substring(1), new Long((long) tok.nval));
                                    continue;
                                }
                                else if (s.equals(BLACK_TIME_TAG))
                                {
                                    if (tok.nextToken() == StreamTokenizer.TT_NUMBER)
                                        tags.put(s.substring(1), new Long((long) tok.nval));
                                    continue;
                                }
                                else if (s.equals(MOVETIME_TAG))
                                {
                                    if (tok.nextToken() == StreamTokenizer.TT_NUMBER)
                                        tags.put(s.substring(1), new Long((long) tok.nval));
                                    continue;
                                }
                                // Any other tag is both stored and added to the general comments
                                // as "name: value". A lone "[" adds no name.
                                if (s.length() != 1)
                                    comments.append(s.substring(1)).append(": ");
                                tok.nextToken();
                                tags.put(s.substring(1), tok.sval);
                                rec = false;
                                comments.append(tok.sval).append("\r\n");
                                continue;
                            }
                            //find more moves
                            if (s.endsWith("]"))
                            {
                                rec = false;
                                continue;
                            }
                            //a bracket carrying a move number starts the move text
                            if (!rec && movenum != 0)
                                break;
                            continue;
                        default:
                            // Quoted strings and other ordinary characters are skipped.
                            break moveText;
                    }
                    // ppp is the ply for the new entry: the bracket number if one is pending, else
                    // the number token's value.
                    ppp = movenum;
                    if (movenum == 0)
                    {
                        if (mover == 1)
                            continue;
                        else ppp = (int) tok.nval;
                    }
                    // Every move number appends an entry, even when the entry is left unfilled
                    // below.
                    MoveEntry entry = addMove();
                    oldmove = moves.size() - 1;
                    // The entry is filled only when the ply is positive and no greater than the
                    // list size. E.g. "1." as the first token gives oldmove 0 and ppp 1.
                    if (oldmove >= (ppp - 1) && ppp > 0)
                    {
                        // A preceding "@n" makes this entry follow entry n on both links, and is
                        // used only once.
                        if (subscript > 0)
                        {
                            entry.links[0] = subscript;
                            entry.links[1] = subscript;
                            subscript = -1;
                        }
                        else
                        {
                            // Ply 1 has no earlier pair. findMoveIndex throws when no earlier
                            // entry has ply ppp-1, which ends the parse.
                            entry.links[0] = ppp == 1 ? -1 : findMoveIndex(ppp - 1, oldmove - 1);//index of the previous move pair
                            entry.links[1] = oldmove;//index of this move
                        }
                        // These are placeholders for a side that does not move; texts read below
                        // replace them.
                        entry.texts[0] = "...";
                        entry.texts[1] = "...";
                        entry.comment = "";
                        entry.depth = depth;
                        int ttypecx = 0;
                        entry.ply = ppp;
                        plies:
                        for (; ; )
                        {
                            // Reads the two side texts; later words go to the comment. A bracket
                            // ends the move and is pushed back for the outer loop.
                            tok.nextToken();
                            if (tok.ttype == StreamTokenizer.TT_WORD)
                            {
                                switch (tok.sval.charAt(0))
                                {
                                    case '{':
                                    case '(':
                                    case '[':
                                    case ')':
                                    case '}':
                                        tok.pushBack();
                                        break plies;//that's all there is to the move
                                    default:
                                        // An "_" in the second slot relinks this move to the
                                        // latest earlier entry with the same ply.
                                        if (ttypecx == 1 && tok.sval.equals("_"))
                                            entry.links[1] = findMoveIndex(entry.ply, entry.links[1] - 1);
                                        if (ttypecx < 2)
                                        {
                                            entry.texts[ttypecx] = tok.sval;
                                            ttypecx++;
                                        }
                                        else entry.comment = entry.comment + " " + tok.sval;
                                        if (tok.sval.startsWith("@") && tok.sval.length() > 1)
                                        {//sets the next move to be after this move
                                            // Integer.parseInt throws on a non-numeric suffix,
                                            // which ends the parse.
                                            subscript = Integer.parseInt(tok.sval.substring(1));
                                            System.out.println("variation is a continuation of subscript " + subscript);
                                        }
                                        continue;
                                }
                            }
                            // Any token other than a zero number, usually the next move number, is
                            // pushed back. movenum is cleared so that number is taken as the ply.
                            if (tok.ttype != StreamTokenizer.TT_NUMBER || tok.nval != 0)
                            {
                                movenum = 0;
                                tok.pushBack();
                                break;
                            }
                            // A zero either starts castling written with digits or marks an empty
                            // slot. Three zeros in a row leave the current side's text as "..."
                            // and move on to the other side.
                            tok.nextToken();
                            if (tok.ttype == StreamTokenizer.TT_NUMBER && tok.nval == 0)
                                tok.nextToken();
                            if (tok.ttype == StreamTokenizer.TT_NUMBER && tok.nval == 0)
                            {
                                ttypecx += 1;//keep going
                                if (ttypecx == 1)
                                    entry.links[1] = findMoveIndex(entry.ply, entry.links[1] - 1);
                                continue;
                            }
                            if (tok.ttype == StreamTokenizer.TT_WORD)
                            {
                                String nextS = tok.sval;
                                // E.g. "0-0-0" arrives as 0 then "-0-0" and is rebuilt here as
                                // "O-O-O"; "0-0" becomes "O-O".
                                if (nextS.startsWith("-0"))
                                    nextS = "O" + tok.sval.replace('0', 'O');//fix up O-0-0
                                if (ttypecx < 2)
                                    entry.texts[ttypecx] = nextS;
                                else entry.comment = entry.comment + " " + nextS;
                                ttypecx += 1;//keep going
                                continue;
                            }
                            // After two zeros and then another token, that last token is reread by
                            // the loop.
                            tok.pushBack();
                        }
                    }
                }
                new StringBuffer().append(" ").append(tok.ttype).toString();
            }
        }
        catch (Exception e)
        {
            // Any exception ends the parse. Entries and tags read so far are kept, and the reader
            // stays open.
            e.printStackTrace();
        }
        System.out.println(new StringBuffer().append("Tag count=").append(tags.size()).toString());
    }

    /**
     * returns the last index of a matching move given a number and certain upper bound
     * @param num the move number, from 1 to x
     * @param upperBound the highest index to search
     * @return index specifying a the move
     */
    private int  findMoveIndex(int num, int upperBound)
    {
        // Searches downward from upperBound inclusive, so the nearest earlier match wins. A
        // negative bound throws at once.
        for (int i = upperBound; i > -1; i--)
            if (getMove(i).getPly() == num) return i;
        throw new IllegalStateException("move " + num + " not found in first " + upperBound + " moves");
    }

    /**
     * used to find a PGN header value
     * @param tag the name of the PGN header to return
     * @return the value of the PGN header given an exact name
     * @see #getTags()
     */
    public String getTag(String tag)
    {
        // Returns null for a missing tag. The time tags hold Long values and this cast requires a
        // String, so read those through getTags.
        return (String) tags.get(tag);
    }

    /**
     * used to get general comments in this PGN file
     * @return the header tags read, one "name: value" per line
     */
    public String getComments()
    {
        // White, Black and the time tags are not included.
        return comments.toString();
    }

    /**
     * used to get all the PGN header tags in one lookup
     * @return an unmodifiable map
     * @see #getTag(String)
     */
    public Map getTags()
    {
        return Collections.unmodifiableMap(tags);
    }

    /**
     * returns a stored {@link MoveEntry} describing a move pair, adding empty entries up to the index if needed
     * @param mnum the index, counting from 0
     * @return a {@link MoveEntry} describing two links (two players moves) and a comment
     */
    public MoveEntry getMove(int mnum)
    {
        // Grows the list with blank entries; e.g. size 3 and mnum 5 adds entries 3, 4 and 5. A
        // blank entry has empty texts, links -1, ply 0 and a null comment.
        if (moves.size() <= mnum)
            for (int i = moves.size();i<mnum+1;i++) moves.add(new MoveEntry());
        return (MoveEntry) moves.get(mnum);
    }

    /**
     * adds an entry to the table and returns the new entry
     * @return an entry which can be filled out
     */
    public MoveEntry addMove()
    {
        MoveEntry e = new MoveEntry();
        new WeakReference(e);
        moves.add(e);
        return e;
    }

    /**
     * returns the number of entries recorded in the object.
     * @return the number of entries recorded in this object
     */
    public int getMoveCount()
    {
        return moves.size();
    }

    /**
     * a PGN move description for both sides. There are two links. Link 0 points
     * to the previous pair of moves.  Link 1 points to
     * the entry of this move.
     */
    static class MoveEntry
    {
        private String[] texts = new String[]{"", ""};

        /**
         * movement links
         */
        private int[] links = {-1, -1};
        /**
         * The move number the entry was read under; findMoveIndex matches on it.
         */
        private int ply;

        /**
         * a value of "..." means the side did not move
         * @param i the link number
         * @return the SAN text like Nc3
         */
        public String getText(int i)
        {
            return texts[i];
        }

        /**
         * returns the index of the PGN move this move points to
         * @param i a 0 or a 1 depending on white move or a black move.
         * -1 indicates it does not exist
         * @return an index into the PGN move list
         * @see #getPly()
         */
        public int getLink(int i)
        {
            return links[i];
        }

        /**
         * returns the ply explicitly encoded in the
         * move
         * @return a ply number
         */
        public int getPly()
        {
            return ply;
        }

        public String getComment()
        {
            return comment;
        }

        public int getDepth()
        {
            return depth;
        }

        /**
         * text comment to the side to move
         */
        private String comment;
        /**
         * Nesting of '(' and '{' when the entry was read; 0 is the main line.
         */
        private int depth;

        private MoveEntry()
        {
        }
    }
}
