/*
 * Styled document for a message-entry pane that caps the display length, colours URLs with the
 * history pane's url style and marks unknown words with its error style. Every insert, removal and
 * attribute change calls check, which restyles the whole lines around the edit under a lock,
 * because findUrl and findWord return results through the shared fields urlText, currentWord and
 * offsetAdjust. Spelling is checked only while the SpellCheckThread has a pending request.
 * Inserting a lone space or newline makes such a request and checks at once; other edits ask the
 * thread for a delayed check.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.UndoEventListener;
import com.zalrelix.utility.LockObject;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import qnext.services.emoticon.EmoticonDocument;

public class SpellCheckDocument extends DefaultStyledDocument implements UndoEventListener, EmoticonDocument
{
    /**
     * Sentinels for check's startOffset: WHOLE_DOCUMENT checks 0 to getLength(), and CARET_WORD
     * checks the lines around the caret.
     */
    protected static final int       WHOLE_DOCUMENT = -1;
    protected static final int       CARET_WORD     = -2;
    public static final String       LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * urlText and currentWord hold the results of the last findUrl and findWord calls, and callers
     * read them right after each call.
     */
    private String                   urlText        = null;
    private String                   currentWord    = null;
    /**
     * Running count of '\r' characters passed by findUrl and findWord on platforms with a
     * two-character line separator; it is subtracted from string indices to get document offsets.
     */
    private int                      offsetAdjust   = 0;
    private SpellCheckThread         checker        = null;
    private InstantMessageWindow     owner          = null;
    private int                      maxLength      = 0;
    private LockObject               lock           = new LockObject();
    private InstanceTextPane         textPane;

    public SpellCheckDocument(InstantMessageWindow owner, InstanceTextPane textPane, int maxLength, int type, String oldText)
    {
        super();
        this.owner = owner;
        this.maxLength = maxLength;
        this.textPane = textPane;
        startChecker();
    }

    public void undoPerformed()
    {
    }

    protected void startChecker()
    {
        if (checker == null)
        {
            checker = new SpellCheckThread(owner, this);
            checker.start();
        }
    }

    /**
     * Once stopped, checker is null and recheck returns at once, so no styling happens until
     * startChecker runs again.
     */
    protected void stopChecker()
    {
        if (checker != null)
        {
            checker.cancel();
            checker = null;
        }
    }

    protected SpellCheckThread getChecker()
    {
        return checker;
    }

    private void clearErrorStyles(boolean serialized, int startOffset, int endOffset)
    {
        Color urlColor = StyleConstants.getForeground(owner.getHistoryPane().getStyle("url"));
        Color errorColor = StyleConstants.getForeground(owner.getHistoryPane().getStyle("error"));
        // An unserialized check removes only URL colouring, so earlier error marks survive
        // ordinary typing; a serialized check removes both.
        if (!serialized)
        {
            errorColor = urlColor;
        }
        Style noError  = owner.getHistoryPane().getStyle("no_error");

        for (int char_offset = startOffset; char_offset <= endOffset; char_offset++)
        {
            Element element = super.getCharacterElement(char_offset);
            AttributeSet attr = element.getAttributes();
            if (StyleConstants.getForeground(attr).equals(urlColor) || StyleConstants.getForeground(attr).equals(errorColor))
            {
                super.setCharacterAttributes(char_offset, 1, noError, false);
            }
        }
    }

    /**
     * Returns the earlier of the pattern's position and the running best offset, with -1 meaning
     * none. Best -1 and match 5 give 5, best 3 and match 5 give 3, and no match leaves best
     * unchanged.
     */
    private int minIndexOf(String text, String pattern, int start, int offset)
    {
        int found = text.indexOf(pattern, start);
        if (found < 0)
        {
            return offset;
        }
        else if (offset < 0)
        {
            return found;
        }
        else
        {
            return Math.min(offset, found);
        }
    }

    /**
     * Scans from start + 1 to the first whitespace (with allowPunctuation), or else to the first
     * character that is not a letter, digit or apostrophe, and returns that index or
     * text.length(). For "don't!" from 0 without punctuation it returns 5, giving "don't".
     */
    private int endOfWord(String text, int start, boolean allowPunctuation)
    {
        int length = text.length();
        int endIndex = start + 1;

        nextPosition: while (endIndex < length)
        {
            char ch = text.charAt(endIndex);
            if (Character.isWhitespace(ch))
            {
                break nextPosition;
            }
            else if (allowPunctuation || Character.isLetterOrDigit(ch))
            {
                endIndex++;
                continue nextPosition;
            }

            if (ch == '\'')
            {
                endIndex++;
                continue nextPosition;
            }

            // Found a non-word break char
            break;
        }

        return endIndex;
    }

    private int findUrl(String text, int start)
    {
        // A lowercased copy makes the prefix search case-insensitive. The copy shadows the field,
        // hence this.urlText below, which is cut from the original text so the URL keeps its case.
        String urlText = text.toLowerCase();

        int offset = minIndexOf(urlText, "ftp://", start    , -1                );
        offset     = minIndexOf(urlText, "http://" , start   , offset            );
        offset     = minIndexOf(urlText, "https://", start   , offset            );
        offset     = minIndexOf(urlText, "qn://"   , start   , offset            );
        offset     = minIndexOf(urlText, "www."    , start   , offset            );
        offset     = minIndexOf(urlText, "file://" , start   , offset            );
        if (offset < 0)
        {
            return -1;
        }

        // Adds the '\r' count between start and the match, so over a loop of calls offsetAdjust
        // holds every carriage return before the current URL; the URL itself runs to the next
        // whitespace.
        offsetAdjust += countNewlines(text, start, offset);
        int endIndex = endOfWord(urlText, offset, true);
        if (endIndex < 0)
        {
            this.urlText = text.substring(offset);
        }
        else
        {
            this.urlText = text.substring(offset, endIndex);
        }
        return offset;
    }

    /**
     * Skips to the next letter, counting carriage returns on the way, and sets currentWord to the
     * run of letters, digits and apostrophes from there. Returns the word's string index, or -1
     * when no letter remains.
     */
    private int findWord(String text, int start)
    {
        int length   = text.length();
        int position = start;
        nextPosition: while (position < length)
        {
            char ch = text.charAt(position);
            if (Character.isLetter(ch))
            {
                break nextPosition;
            }
            else if (LINE_SEPARATOR.length() == 2)
            {
                if (ch == '\r')
                {
                    offsetAdjust++;
                }
            }
            position++;
        }
        if (position == text.length())
        {
            return -1;
        }

        int endIndex = endOfWord(text, position, false);

        if (endIndex < 0)
        {
            this.currentWord = text.substring(position);
        }
        else
        {
            this.currentWord = text.substring(position, endIndex);
        }
        return position;
    }

    /**
     * Treats as known anything that is empty, starts with neither a letter nor an apostrophe, or
     * holds no letter once trimmed, so such tokens are never marked.
     */
    private boolean isKnownWord(String word)
    {
        // Ignore the empty string
        if (word.length() == 0)
        {
            return true;
        }

        // Check if the first character is a quote or letter
        char first = word.charAt(0);
        if (!Character.isLetter(first) && first != '\'')
        {
            return true;
        }

        // Now, let's normalize the word to trailing/ending quote
        if (word.endsWith("'") && word.length() > 1)
        {
            // Strips a closing quote and, when present, an opening one: "'hello'" becomes "hello"
            // and "cats'" becomes "cats". The loop below then drops trailing non-letters, so
            // "abc12" becomes "abc".
            word = word.substring(first == '\'' ? 1 : 0, word.length() - 1);
        }

        while (word.length() > 0)
        {
            char ch = word.charAt(word.length() - 1);
            if (Character.isLetter(ch) || ch == '\'')
            {
                break;
            }
            word = word.substring(0, word.length() - 1);
        }

        if (word.length() == 0)
        {
            return true;
        }

        try
        {
            // The main dictionary is searched in lower case, and a non-empty result means known.
            // If the search throws, the trace is printed and the user dictionary, searched in the
            // word's original case, still decides.
            String contained = owner.getPeerMenuAPI().getDictionary().contains(word.toLowerCase(), false, false, false, false, true, true);
            if (contained.length() > 0)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (owner.getPeerMenuAPI().getUserDictionary().contains(word))
        {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the document, the same monitor as the insert, remove and attribute
     * overrides, so a check cannot run alongside another edit.
     */
    protected synchronized void check(boolean serialized, boolean wait, int startOffset, int endOffset)
    {
        recheck(serialized, wait, startOffset, endOffset);
    }

    protected ArrayList getUrlRanges(String text)
    {
        ArrayList computed = new ArrayList();

        if (text == null)
        {
            return computed;
        }

        try
        {
            lock.waitForLock();

            offsetAdjust = 0;
            int offset = findUrl(text, 0);
            while (offset >= 0)
            {
                int[] range = new int[] {offset - offsetAdjust, urlText.length()};
                offset = findUrl(text, offset + urlText.length());
                computed.add(range);
            }
        }
        finally
        {
            lock.releaseLock();
        }

        return computed;
    }

    /**
     * Walks from offset one character at a time until it finds a '\n' in the text pane or reaches
     * 0 or the document end, and returns that position. With exclude, a newline at the starting
     * offset is passed over. In "ab\ncd", offset 4 backwards returns 2 and forwards returns 5.
     */
    private int findLineBoundary(int offset, int direction, boolean exclude)
    {
        int start = 0;
        int end   = getLength();
        int original = offset;

        if (offset >= end)
        {
            offset--;
        }

        while (offset > start && offset < end)
        {
            try
            {
                String text = textPane.getText(offset, 1);
                if (text.equals("\n"))
                {
                    if (!exclude || original != offset)
                    {
                        return offset;
                    }
                }
            }
            catch (BadLocationException e)
            {
            }
            offset += direction;
        }

        return offset;
    }

    // Counts carriage returns in [start, end) when the platform line separator has two characters
    private int countNewlines(String text, int start, int end)
    {
        int count = 0;
        if (LINE_SEPARATOR.length() == 2)
        {
            int offset = text.indexOf('\r', start);
            while (offset >= start && offset < end)
            {
                count++;
                offset = text.indexOf('\r', offset + 1);
            }
        }
        return count;
    }

    private void recheck(boolean serialized, boolean wait, int startOffset, int endOffset)
    {
        if (checker == null)
        {
            return;
        }

        if (startOffset == CARET_WORD)
        {
            startOffset = textPane.getCaret().getDot();
            endOffset = startOffset;
        }
        else if (startOffset == WHOLE_DOCUMENT)
        {
            startOffset = 0;
            endOffset = getLength();
        }

        int checkLength;
        int checkStart;
        try
        {
            lock.waitForLock();

            // Widens the range to whole lines: the start moves back to the previous newline (not
            // one at the start itself) and the end forward to the next one, or to the document
            // edges.
            checkStart  = findLineBoundary(startOffset, -1, true);
            int checkEnd   = findLineBoundary(endOffset, 1, false);
            checkLength = checkEnd - checkStart;
            textPane.getUndoListener().add(new AdjustLinksEdit(checkStart, checkLength));
            // The ignore flag stays set for the styling pass and is always cleared in the finally
            // block, even if styling throws.
            textPane.getUndoListener().setIgnore(true);

            clearErrorStyles(serialized, checkStart, checkEnd);
            String changed = "";
            try
            {
                changed = owner.getSendPane().getText(checkStart, checkLength);
            }
            catch (BadLocationException e)
            {
            }

            Element element  = null;
            AttributeSet attr = null;

            String fullText = "";
            try
            {
                fullText = owner.getSendPane().getText(0, checkStart);
            }
            catch (BadLocationException e)
            {
            }
            // Carriage returns before the range seed offsetAdjust for both the URL pass and the
            // spelling pass.
            int lines  = countNewlines(fullText, 0, checkStart);
            Style urlStyle = owner.getHistoryPane().getStyle("url");
            Color urlColor = StyleConstants.getForeground(urlStyle);

            offsetAdjust = lines;
            int offset = findUrl(changed, 0);
            while (offset >= 0)
            {
                // super. bypasses this class's setCharacterAttributes, which would call check
                // again; replace true swaps the whole attribute set for the url style.
                super.setCharacterAttributes(offset - offsetAdjust + checkStart, urlText.length(), urlStyle, true);
                offset = findUrl(changed, offset + urlText.length());
            }

            // Spelling runs only when it is enabled, the check is serialized and a request is
            // pending, such as the one insertString makes just before for a space or newline.
            if (owner.getMessageNode().getSpellChecking() && serialized && checker.isPending())
            {
                Style style = owner.getHistoryPane().getStyle("error");

                offsetAdjust = lines;
                offset = findWord(changed, 0);
                while (offset >= 0)
                {
                    element = super.getCharacterElement(offset + checkStart);
                    attr = element.getAttributes();
                    if (!StyleConstants.getForeground(attr).equals(urlColor))
                    {
                        if (!isKnownWord(currentWord))
                        {
                            super.setCharacterAttributes(offset - offsetAdjust + checkStart, currentWord.length(), style, false);
                        }
                    }
                    offset = findWord(changed, offset + currentWord.length());
                }
            }

            // Clearing pending wakes the thread and keeps it from launching a worker for a request
            // this pass has already handled.
            checker.clearPending();
            // An ordinary edit (wait true, not serialized) asks the thread for a delayed check
            // over the widened range.
            if (owner.getMessageNode().getSpellChecking() && wait && !serialized)
            {
                checker.request(checkStart, checkEnd);
            }

            owner.updateFormatToggles();
        }
        finally
        {
            textPane.getUndoListener().setIgnore(false);
            lock.releaseLock();
        }
    }

    /**
     * True while the display length plus additional stays within maxLength: with maxLength 100 and
     * 95 shown, 5 fits and 6 does not.
     */
    public synchronized boolean documentHasRoom(int additional)
    {
        return owner.getDisplayLength() + additional <= maxLength;
    }

    public synchronized void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace)
    {
        super.setCharacterAttributes(offset, length, s, replace);
        check(false, false, offset, offset + length);
    }

    public synchronized void remove(int offset, int length) throws BadLocationException
    {
        super.remove(offset, length);
        // Rechecks the lines around the removal point and may request a delayed spell check; the
        // window's length is then refreshed from its display length.
        check(false, true, offset, offset);
        owner.setLength(owner.getDisplayLength());
    }

    public synchronized void insertString(int offset, String str, AttributeSet a) throws BadLocationException
    {
        int curLen     = owner.getDisplayLength();
        int strLen     = str.length();
        int allowedLen = strLen;

        // Text beyond the cap is cut: with maxLength 10 and 8 shown, "hello" is inserted as "he",
        // and with 10 shown nothing is inserted and the method returns.
        if (curLen + strLen > maxLength)
        {
            allowedLen = maxLength - curLen;
            str = str.substring(0, allowedLen);
            if (str.length() == 0)
            {
                return;
            }
            strLen = str.length();
        }

        super.insertString(offset, str, a);

        // Only a lone space or newline counts as a word break, so pasted text containing spaces
        // gets only the delayed request.
        boolean serialized = str.equals(" ") || str.equals("\n");
        if (serialized && checker != null)
        {
            checker.request(offset, offset + str.length());
        }

        check(serialized, true, offset, offset + str.length());
        owner.setLength(curLen + allowedLen);
    }
}
