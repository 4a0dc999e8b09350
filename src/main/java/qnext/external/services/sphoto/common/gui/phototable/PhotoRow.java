/*
 * Describes one photo's metadata as a table row whose column layout comes from a flags bitmask: an
 * optional check column, the name, an optional encoding column, then size, dimensions and date.
 * The static index methods compute each column's position from the flags, createColumns builds the
 * matching headers, and the constructor adds values in that same order, so all three must change
 * together. Each row keeps its flags so that its getters report positions for its own layout.
 */
package qnext.external.services.sphoto.common.gui.phototable;

import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.common.gui.table.value.DateValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.sphoto.common.gui.phototable.cells.BooleanCell;
import qnext.external.services.sphoto.common.gui.phototable.cells.SizeCell;
import qnext.external.services.sphoto.common.gui.phototable.cells.StringCell;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.services.api.SkinAPI;

/**
 * Represents one row of a photo table values, i.e.: one photo record.
 * 
 */

public class PhotoRow extends TableRow
{
	/** Indicates that this row includes an additional boolean column that
	 * can be used for the sake of selectable rows. */
	public static final int SELECTABLE_FLAG = 1;

	/** Indicates that this row includes 'encoding' information. */
	public static final int ENCODING_FLAG = 2;

	/**
	 * Column classes come from throwaway sample instances, so each ColumnSpec's type matches the
	 * class of the value the constructor stores in that column.
	 */
	private static final Class nameType = new IndexedStringValue().getClass();
	private static final Class sizeType = new SizeValue(0L).getClass();
	private static final Class dimensionType = new SizeCell(0, 0).getClass();
	private static final Class dateType = new DateValue(0L, 0).getClass();
	private static final Class checkType = BooleanCell.UNCHECKED.getClass();
	private static final Class encodingType = new StringCell(null).getClass();

	/**
	 * Kept so the instance getters can recompute column positions without being passed the flags
	 * again.
	 */
	private int flags;

	/**
	 * Returns 0 when SELECTABLE_FLAG is set and -1 otherwise; -1 means the row has no selection
	 * column.
	 */
	public static int selectionIndex(int flags)
	{
		int selectionIndex = -1;
		if( 0 != (flags & SELECTABLE_FLAG) )
		{
			selectionIndex = 0;
		}
		return selectionIndex;
	}

	/**
	 * The name column always directly follows the selection slot, so it is 0 without a selection
	 * column (-1 + 1) and 1 with one.
	 */
	public static int nameIndex(int flags)
	{
		return selectionIndex(flags) + 1;
	}

	/**
	 * Sits right after the name column, or is -1 when ENCODING_FLAG is clear; with flags 3 the
	 * layout is selection 0, name 1, encoding 2.
	 */
	public static int encodingIndex(int flags)
	{
		int encodingIndex = -1;
		if( 0 != (flags & ENCODING_FLAG) )
		{
			encodingIndex = nameIndex(flags) + 1;
		}
		return encodingIndex;
	}

	/**
	 * Size follows whichever column comes last among name and encoding, so flags 3 gives 3 and
	 * flags 0 gives 1.
	 */
	public static int sizeIndex(int flags)
	{
		int sizeIndex;

		// Is there an encoding column?
		if( 0 != (flags & ENCODING_FLAG) )
		{
			sizeIndex = encodingIndex(flags);
		}
		else // no encoding column.
		{
			sizeIndex = nameIndex(flags);
		}

		sizeIndex = sizeIndex + 1;
		return sizeIndex;
	}

	public static int dimensionIndex(int flags)
	{
		return sizeIndex(flags) + 1;
	}

	/**
	 * Date is the last column: with flags 0 the positions are size 1, dimension 2, date 3, and
	 * with flags 3 they are size 3, dimension 4, date 5.
	 */
	public static int dateIndex(int flags)
	{
		return dimensionIndex(flags) + 1;
	}

	/**
	 * Header text is looked up in the skin, so column titles follow the skin's locale strings.
	 */
	public static ColumnSpec[] createColumns(int flags, SkinAPI skin)
	{
		String name = PhotoLocaleSkin.getStringFromApi(skin, PhotoLocaleSkin.dvNameId);
		String encoding = PhotoLocaleSkin.getStringFromApi(skin, PhotoLocaleSkin.dvTypeId);
		String size = PhotoLocaleSkin.getStringFromApi(skin, PhotoLocaleSkin.dvSizeId);
		String dimension = PhotoLocaleSkin.getStringFromApi(skin, PhotoLocaleSkin.dvDimensionsId);
		String date = PhotoLocaleSkin.getStringFromApi(skin, PhotoLocaleSkin.dvDateId);

		boolean selectable = (0 != (flags & SELECTABLE_FLAG));
		boolean optionalEncoding = (0 != (flags & ENCODING_FLAG));

		// Four columns are always present, and each set flag adds one, so flags 3 yields six
		// columns.
		int columnCount = 4; // name, size, dimension, and date columns.
		if(selectable)
		{
			columnCount++;
		}
		if(optionalEncoding)
		{
			columnCount++;
		}
		ColumnSpec[] columns = new ColumnSpec[columnCount];

		int ithCol = 0;
		if(selectable)
		{
			// The check column has an empty header, and its type is the class of both BooleanCell
			// instances.
			columns[ithCol++] = new ColumnSpec("", checkType);
		}
		columns[ithCol++] = new ColumnSpec(name, nameType);
		if(optionalEncoding)
		{
			columns[ithCol++] = new ColumnSpec(encoding, encodingType);
		}
		columns[ithCol++] = new ColumnSpec(size, sizeType);
		columns[ithCol++] = new ColumnSpec(dimension, dimensionType);
		columns[ithCol++] = new ColumnSpec(date, dateType);

		return columns;
	}

	public PhotoRow(
		int flags,
		IndexedStringValue name,
		StringCell encoding,
		SizeValue size,
		SizeCell dimension,
		DateValue dateMod,
		Object id
		)
	{
		// The id is handed to TableRow and identifies the source object behind this row.
		super(id);

		this.flags = flags;

		boolean selectable = 0 != (flags & SELECTABLE_FLAG);
		boolean optionalEncoding = 0 != (flags & ENCODING_FLAG);

		if(selectable)
		{
			// Selectable rows always start in the checked state.
			addValue(BooleanCell.CHECKED);
		} 
		addValue(name);
		if(optionalEncoding)
		{
			// The encoding argument is only stored when the flag is set, so callers may pass null
			// otherwise.
			addValue(encoding);
		}
		addValue(size);
		addValue(dimension);
		addValue(dateMod);
	}

	public final int getSelectionColumn()
	{
		return selectionIndex(flags);
	}

	public final int getNameColumn()
	{
		return nameIndex(flags);
	}

	public final int getSizeColumn()
	{
		return sizeIndex(flags);
	}

	public final int getDimensionColumn()
	{
		return dimensionIndex(flags);
	}

	public final int getDateColumn()
	{
		return dateIndex(flags);
	}
}
