/*
 * Finds findText in a JTextComponent's document and selects the range that matches. find does a
 * plain search through IrcTextEscaper.findIndex, reading the document in overlapping chunks
 * forward or backward from position. searchFromStart compiles findText as a regular expression and
 * runs it over the whole text from position. Each hit stores selectionStart and selectionEnd and
 * moves position, to the match end going forward or the match start going backward, so repeated
 * calls step through matches. select() and clearSelection() then apply that stored range to the
 * caret.
 */
package qnext.external.services.irc.qnext.find.swing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.qnext.text.IrcTextEscaper;
import qnext.external.services.lib.external.util.DesktopSupport;

public final class TextSearch extends SearchStrategy //NORES
{
	private final JTextComponent textComponent;
	private final Document document;

	/**
	 * Each full chunk advances CHUNK_SIZE minus the search text length.
	 */
	private static final int CHUNK_SIZE = 1000; //NORES
	/**
	 * On Windows, regex offsets are reduced by the number of carriage returns that come before the
	 * match end.
	 */
	private static final boolean crlfAware = DesktopSupport.isWindows();

	/**
	 * Range of the last hit, in document offsets; select and clearSelection read it, and it is
	 * only valid while position is not -1.
	 */
	private int selectionStart;
	private int selectionEnd;
	private Pattern pattern;
	private Matcher matcher;

	public TextSearch(final JTextComponent textComponent)
	{
		this.textComponent = textComponent;
		document = this.textComponent.getDocument();
	}


	@Override
	public void select()
	{
		// -1 means no search has succeeded yet, so the stored range is meaningless.
		if (position == -1)
		{
			return;
		}

		try
		{
			// Setting the caret and then moving it selects from selectionStart to selectionEnd; an
			// offset outside the document throws IllegalArgumentException, which is logged.
			textComponent.setCaretPosition(selectionStart);
			textComponent.moveCaretPosition(selectionEnd);
		}
		catch (final IllegalArgumentException e)
		{
			ErrorLogger.log(e,
				ErrorLogger.LogLevel.ERROR);
		}
	}

	@Override
	public void clearSelection()
	{
		if (position == -1)
		{
			return;
		}

		try
		{
			// Putting the caret at the match start collapses the selection but keeps the caret
			// where the match began.
			textComponent.setCaretPosition(selectionStart);
		}
		catch (final IllegalArgumentException e)
		{
			ErrorLogger.log(e,
				ErrorLogger.LogLevel.ERROR);
		}
	}

	@Override
	public boolean find(final boolean wholeWord, final boolean matchCase)
	{
		final boolean result;
		if (direction == 0)
		{
			result = findForward(wholeWord, matchCase);
		}
		else
		{
			result = findBackward(wholeWord, matchCase);
		}
		return result;
	}


	private boolean findForward(final boolean wholeWord, final boolean matchCase)
	{
		final int docLength = document.getLength();
		final int findLength = findText.length();
		// No earlier hit: start at the top of the document.
		if (position == -1)
		{
			position = 0;
		}
		// Saved so a search that runs off the end can put the cursor back.
		final int pos = position;

		do
		{
			final int readLength;
			final int overlap;
			// Example with docLength 2500 and a 10-char search: reads of 999 chars at 0 and at
			// 990, then the remaining 520 at 1980.
			if ((this.position + CHUNK_SIZE) > docLength)
			{
				// The last piece is read to the end of the document with no overlap.
				readLength = (docLength - this.position);
				overlap = 0;
			}
			else
			{
				readLength = (CHUNK_SIZE - findLength);
				// readLength + overlap is CHUNK_SIZE - 1, and the findLength - 1 extra characters
				// let a match that straddles the chunk boundary still be seen whole.
				overlap = (findLength - 1);
			}

			try
			{
				final String text = textComponent.getText(
					this.position, readLength + overlap);

				final int index = IrcTextEscaper.findIndex(
					text, findText, wholeWord, matchCase, direction);

				if (index != -1)
				{
					// Converts the chunk index to a document offset at the end of the match; for
					// example position 990, index 5 and a 10-char search give position 1005 and a
					// selection of 995 to 1005.
					this.position += index + findLength;
					selectionStart = (this.position - findText.length());
					selectionEnd = this.position;
					return true;
				}
				else
				{
					this.position += readLength;
				}
			}
			catch (final BadLocationException e)
			{
				ErrorLogger.log(e,
					ErrorLogger.LogLevel.ERROR);
				// A bad offset stops the scan instead of retrying.
				break;
			}
		}
		while (this.position < docLength);

		// if we hit the end of the document
		// disregard position manipulation
		if (this.position >= document.getLength())
		{
			this.position = pos;
		}
		return false;
	}


	private boolean findBackward(final boolean wholeWord, final boolean matchCase)
	{
		final int docLength = document.getLength();
		final int findLength = findText.length();
		if (position == -1)
		{
			// No earlier hit: start from the end of the document.
			position = docLength;
		}
		final int pos = this.position;

		do
		{
			final int readLength;
			final int overlap;
			// Near the start, read everything before position; each read covers position -
			// readLength - overlap up to position.
			if ((this.position - CHUNK_SIZE) < 0)
			{
				readLength = this.position;
				overlap = 0;
			}
			else
			{
				readLength = (CHUNK_SIZE - findLength);
				overlap = (findLength - 1);
			}

			try
			{
				final String text = textComponent.getText(
					this.position - readLength - overlap, readLength + overlap);

				final int index = IrcTextEscaper.findIndex(
					text, findText, wholeWord, matchCase, direction);

				if (index != -1)
				{
					// Turns the chunk index into a document offset at the match start; for example
					// position 2000 and a 10-char search read 999 chars from 1001, so index 50
					// gives position 1051 and a selection of 1051 to 1061.
					this.position = (this.position - readLength - overlap + index);
					selectionStart = this.position;
					selectionEnd = (this.position + findText.length());
					return true;
				}
				else
				{
					// Steps back by readLength only, so the overlap at the front of this window is
					// read again at the end of the next one.
					this.position -= readLength;
				}
			}
			catch (final BadLocationException e)
			{
				ErrorLogger.log(e,
					ErrorLogger.LogLevel.ERROR);
				break;
			}
		}
		while (this.position > 0);

		// if we hit the beginning of the document
		// disregard position manipulation
		if (this.position <= 0)
		{
			this.position = pos;
		}
		return false;
	}


	@Override
	public boolean searchFromStart(final boolean matchCase)
	{
		final String text = textComponent.getText();
		// An empty component finds nothing and leaves position alone.
		if (text.length() == 0)
		{
			return false;
		}

		int flags = 0;
		if (false == matchCase)
		{
			flags |= (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}

		try
		{
			pattern = Pattern.compile(findText, flags);
		}
		catch (final PatternSyntaxException pse)
		{
			// An invalid pattern fails the search without moving position.
			return false;
		}

		if (direction == 0)
		{
			if (position == -1)
			{
				position = 0;
			}
			// Matching runs on the text from position onward, so match offsets are shifted by
			// position to give whole-text offsets.
			final String region = text.substring(position);
			matcher = pattern.matcher(region);
			if (matcher.find())
			{
				selectionEnd = (position + matcher.end());
				selectionStart = (position + matcher.start());
				// The next forward search begins after this match.
				position = selectionEnd;
				if (crlfAware)
				{
					// The carriage-return count covers the whole text before the match end, and
					// only the selection is shifted; position keeps the raw offset. Two returns
					// before a 50 to 55 match give a selection of 48 to 53.
					final int crlfCount =
						lineBreaksBefore(text, selectionEnd);
					selectionStart -= crlfCount;
					selectionEnd -= crlfCount;
				}
				return true;
			}
		}
		else
		{
			if (position == -1)
			{
				position = text.length();
			}
			// Only text before position is matched, and lastMatch keeps the match nearest to
			// position, whose start becomes the new cursor.
			final String region = text.substring(0, position);
			matcher = pattern.matcher(region);
			final int[] last = lastMatch(matcher);
			if (last != null)
			{
				selectionEnd = last[1];
				selectionStart = last[0];
				position = last[0];
				if (crlfAware)
				{
					final int crlfCount =
						lineBreaksBefore(region, selectionEnd);
					selectionStart -= crlfCount;
					selectionEnd -= crlfCount;
				}
				return true;
			}
		}

		return false;
	}


	private static final int countLineBreaks(final String text)
	{
		int count = 0;
		for (int ni = -1; (ni = text.indexOf((int)'\r', ni + 1)) != -1; )
		{
			count++;
		}
		return count;
	}

	/**
	 * Counts the carriage returns that occur before the given offset.
	 */
	private static final int lineBreaksBefore(final String text, final int length)
	{
		int count = 0;
		// Each indexOf resumes one past the last carriage return, and the loop stops at the first
		// one at or beyond length.
		for (int ni = -1; (ni = text.indexOf((int)'\r', ni + 1)) != -1; )
		{
			if (ni >= length)
			{
				break;
			}
			count++;
		}
		return count;
	}


	/**
	 * Returns the start and end of the last match, or null if nothing matched.
	 */
	private static int[] lastMatch(
		final Matcher regex)
	{
		int si = 0;
		int se = 0;
		boolean worked = false;
		// Each find() continues after the previous match, so the pair kept is the start and end of
		// the last match that does not overlap an earlier one.
		while ( regex.find() )
		{
			si = regex.start();
			se = regex.end();
			worked = true;
		}
		if ( worked )
		{
			return new int[] { si, se };
		}
		return null;
	}
}
