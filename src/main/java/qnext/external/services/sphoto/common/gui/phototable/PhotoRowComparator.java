/*
 * Orders PhotoRow objects by the inherited sortColumn, reversing the result when ascending is
 * false. Name, size, dimension and date columns are recognised by asking the first row for their
 * positions, and each is compared through its own value type. Any other column, such as the check
 * or encoding column, falls back to the cells' own compareTo. Both rows are expected to share one
 * column layout.
 */
package qnext.external.services.sphoto.common.gui.phototable;

import qnext.external.services.common.gui.table.value.DateValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.common.gui.table.model.cells.TableCell;
import qnext.external.services.common.gui.table.header.ColumnComparator;
import qnext.external.services.sphoto.common.gui.phototable.cells.SizeCell;

/**
 * Compares photo rows by the sorted column, numerically where appropriate.
 * 
 */

public class PhotoRowComparator extends ColumnComparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		PhotoRow r1 = (PhotoRow) o1;
		PhotoRow r2 = (PhotoRow) o2;

		int direction;
		int comparisonResult;

		if(ascending)
		{
			direction = 1;
		}
		else
		{
			direction = -1;
		}

		// Positions come only from r1's flags, which holds because every row of a table model is
		// built with that model's flags.
		if( sortColumn == r1.getNameColumn() )
		{
			comparisonResult = compareNames(r1, r2);
		}
		else if( sortColumn == r1.getSizeColumn() )
		{
			comparisonResult = compareSizes(r1, r2);
		}
		else if( sortColumn == r1.getDimensionColumn() )
		{
			comparisonResult = compareDimensions(r1, r2);
		}
		else if( sortColumn == r1.getDateColumn() )
		{
			comparisonResult = compareDates(r1, r2);
		}
		else
		{
			// Reached for the selection and encoding columns, whose values are TableCell
			// implementations.
			TableCell cell1 = ((TableCell) r1.getValue(sortColumn));
			TableCell cell2 = ((TableCell) r2.getValue(sortColumn));

			comparisonResult = cell1.compareTo(cell2);
		}
		
		return direction * comparisonResult;
	}

	private int compareNames(PhotoRow r1, PhotoRow r2)
	{
		IndexedStringValue f1 = (IndexedStringValue) r1.getValue(r1.getNameColumn());
		IndexedStringValue f2 = (IndexedStringValue) r2.getValue(r2.getNameColumn());
		// Compares only the text, case-sensitively; the index held in the same value, used for the
		// check state, plays no part.
		return f1.getText().compareTo(f2.getText());
	}

	private int compareSizes(PhotoRow r1, PhotoRow r2)
	{
		SizeValue c1 = (SizeValue) r1.getValue(r1.getSizeColumn());
		SizeValue c2 = (SizeValue) r2.getValue(r2.getSizeColumn());

		// The long byte difference is reduced to -1, 0 or 1 so the int result cannot lose its
		// sign.
		long diff = (c1.getBytes() - c2.getBytes());
		if(diff < 0)
		{
			return -1;
		}
		else if( 0 == diff )
		{
			return 0;
		}

		return 1;
	}

	private int compareDimensions(PhotoRow r1, PhotoRow r2)
	{
		SizeCell d1 = (SizeCell) r1.getValue( r1.getDimensionColumn() );
		SizeCell d2 = (SizeCell) r2.getValue( r2.getDimensionColumn() );

		// Width times 10000 plus height makes width the primary key and height the tie-break while
		// heights stay below 10000; 800x600 gives 8000600 and 640x480 gives 6400480, so 800x600
		// sorts after 640x480.
		long diff =
			(long) (d1.getWidth() * 10000 + d1.getHeight()) -
			(d2.getWidth() * 10000 + d2.getHeight());
		
		if(diff < 0)
		{
			return -1;
		}
		else if( 0 == diff )
		{
			return 0;
		}

		return 1;
	}

	private int compareDates(PhotoRow r1, PhotoRow r2)
	{
		DateValue d1 = (DateValue) r1.getValue( r1.getDateColumn() );
		DateValue d2 = (DateValue) r2.getValue( r2.getDateColumn() );

		// Timestamps are milliseconds, and the difference is reduced to a sign just as for sizes.
		long diff = (d1.getTimeMillis() - d2.getTimeMillis());
		if(diff < 0)
		{
			return -1;
		}
		else if( 0 == diff )
		{
			return 0;
		}

		return 1;
	}
}
