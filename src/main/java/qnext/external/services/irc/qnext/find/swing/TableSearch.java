/*
 * Searches the cells of a JTable's model for findText and selects the row that holds a match. The
 * inherited position is a row cursor: -1 means nothing found yet, otherwise it is the row of the
 * last hit, and direction picks a forward or backward scan from it. find matches plain text
 * through IrcTextEscaper.indexOf with the whole-word and case options, while searchFromStart
 * treats findText as a regular expression through indexInCell. A hit in any column makes that row
 * the new position, and select() then scrolls to it and selects it.
 */
package qnext.external.services.irc.qnext.find.swing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import qnext.external.services.irc.qnext.text.IrcTextEscaper;

public class TableSearch extends SearchStrategy //NORES
{
	private final JTable         table;
	private final TableModel     model;
	private Pattern pattern;
	private Matcher matcher;


	public TableSearch(
		final JTable table )
	{
		this.table        = table;
		this.model        = this.table.getModel();
	}

	@Override
	public void select()
	{
		// A position of -1 means no search has found a row yet, so there is nothing to select.
		if ( position == -1 )
		{
			return;
		}

		table.scrollRectToVisible(table.getCellRect(position, 0, true));
		table.setRowSelectionInterval(position, position);
	}

	@Override
	public void clearSelection()
	{
		// Removes the selection across every row, from 0 to the last index.
		table.removeRowSelectionInterval(0, table.getRowCount() - 1);
	}


	@Override
	public boolean find(
		final boolean wholeWord,
		final boolean matchCase )
	{
		return scanRows(false, wholeWord, matchCase);
	}


	@Override
	public boolean searchFromStart(
		final boolean matchCase )
	{
		return scanRows(true, false, matchCase);
	}

	/**
	 * Both public searches end up here; isRegex chooses regex matching in indexInCell or plain
	 * matching in IrcTextEscaper, and wholeWord applies only to plain matching.
	 */
	private boolean scanRows(
		final boolean isRegex,
		final boolean wholeWord,
		final boolean matchCase)
	{
		final int rowCount = model.getRowCount();
		final int colCount = model.getColumnCount();

		// search forward
		if ( direction == 0 )
		{
			// Starting at position + 1 skips the row of the last hit, so repeated calls step down
			// through matching rows; from -1 the scan starts at row 0.
			for (int ri = (position + 1); ri < rowCount; ri++ )
			{
				for ( int ci = 0; ci < colCount; ci++ )
				{
					final String text =
						model.getValueAt(ri, ci).toString();

					final int index;
					if (isRegex)
					{
						index = indexInCell(text, findText, matchCase);
					}
					else
					{
						index = IrcTextEscaper.indexOf(
							text, findText, wholeWord, matchCase);
					}
					if ( index != -1 )
					{
						// Only the row is kept, not the column, so the next forward search resumes
						// at the following row even if later columns of this row also match.
						position = ri;
						return true;
					}
				}
			}
		}
		// search backward
		else
		{
			if ( position == -1 )
			{
				// With no earlier hit the cursor is put one past the last row, so the loop below
				// starts at rowCount - 1.
				position = rowCount;
			}

			for (int ri = (position - 1); ri >= 0; ri-- )
			{
				for ( int ci = 0; ci < colCount; ci++ )
				{
					final String text =
						model.getValueAt(ri, ci).toString();

					final int index;
					if (isRegex)
					{
						index = indexInCell(text, findText, matchCase);
					}
					else
					{
						index = IrcTextEscaper.indexOf(
							text, findText, wholeWord, matchCase);
					}
					if ( index != -1 )
					{
						position = ri;
						return true;
					}
				}
			}
		}

		// No match leaves position as it was, except that a backward scan that began at -1 leaves
		// it at rowCount.
		return false;
	}


	/**
	 * Compiles findText again for every cell and returns the start of its first match in text, or
	 * -1 when there is no match or the pattern is invalid, so an invalid pattern just matches
	 * nothing.
	 */
	private int indexInCell(
		final String text,
		final String findText,
		final boolean matchCase)
	{
		int flags = 0;
		if (false == matchCase)
		{
			// UNICODE_CASE extends the case-insensitive comparison beyond ASCII letters.
			flags |= (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}

		try
		{
			pattern = Pattern.compile(findText, flags);
		}
		catch (final PatternSyntaxException pse)
		{
			return -1;
		}

		matcher = pattern.matcher(text);

		if (matcher.find())
		{
			return matcher.start();
		}

		return -1;
	}
}
