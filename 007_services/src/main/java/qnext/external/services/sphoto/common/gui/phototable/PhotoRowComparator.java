package qnext.external.services.sphoto.common.gui.phototable;

import qnext.external.services.common.gui.table.model.cells.DateCell;
import qnext.external.services.common.gui.table.model.cells.FileSizeCell;
import qnext.external.services.common.gui.table.model.cells.NameCell;
import qnext.external.services.common.gui.table.model.cells.TableCell;
import qnext.external.services.common.gui.table.view.RowComparator;
import qnext.external.services.sphoto.common.gui.phototable.cells.SizeCell;

/**
 * Compares photo rows by the sorted column, numerically where appropriate.
 * 
 */

public class PhotoRowComparator extends RowComparator
{
	/**
	 * Column positions are read from r1's flags, so both rows must share the same flags. Selection
	 * and encoding fall back to the cell's own compareTo. The direction is applied last, so
	 * descending order reverses every branch.
	 */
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
			TableCell cell1 = ((TableCell) r1.getCell(sortColumn));
			TableCell cell2 = ((TableCell) r2.getCell(sortColumn));

			comparisonResult = cell1.compareTo(cell2);
		}
		
		return direction * comparisonResult;
	}

	private int compareNames(PhotoRow r1, PhotoRow r2)
	{
		NameCell f1 = (NameCell) r1.getCell(r1.getNameColumn());
		NameCell f2 = (NameCell) r2.getCell(r2.getNameColumn());
		// This is case-sensitive, unlike StringCell's comparison.
		return f1.getText().compareTo(f2.getText());
	}

	private int compareSizes(PhotoRow r1, PhotoRow r2)
	{
		FileSizeCell c1 = (FileSizeCell) r1.getCell(r1.getSizeColumn());
		FileSizeCell c2 = (FileSizeCell) r2.getCell(r2.getSizeColumn());

		// The long difference is reduced to -1, 0 or 1 instead of being cast to int, where
		// truncation could flip its sign.
		long diff = (c1.getSize() - c2.getSize());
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
		SizeCell d1 = (SizeCell) r1.getCell( r1.getDimensionColumn() );
		SizeCell d2 = (SizeCell) r2.getCell( r2.getDimensionColumn() );

		// Orders by width first, with height breaking ties while heights stay below 10000. 800x600
		// gives 8000600 and 640x1000 gives 6401000, so 640x1000 sorts first. SizeCell.compareTo
		// orders by area instead.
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
		DateCell d1 = (DateCell) r1.getCell( r1.getDateColumn() );
		DateCell d2 = (DateCell) r2.getCell( r2.getDateColumn() );

		long diff = (d1.getTime() - d2.getTime());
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
