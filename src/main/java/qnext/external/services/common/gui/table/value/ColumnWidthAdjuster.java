package qnext.external.services.common.gui.table.value;

import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Class that adjusts the width of the columns in a table automatically to
 * the optimal width based on the content in each column.
 */
public class ColumnWidthAdjuster
{
	/**
	 * Column padding values
	 */
	private static final int HEADER_PADDING = 40;
	private static final int CELL_PADDING = 7;

	/**
	 * The table to work with
	 */
	private JTable table;

	/**
	 * The number of buckets into which the text widths are sorted when
	 * creating the histogram.
	 */
	private int bucketCount = 5;

	/**
	 * The minimum column width that can be applied
	 */
	private int minWidth = 65;

	/**
	 * The maximum column width that can be applied
	 */
	private int maxWidth = 250;

	/**
	 * The current row being processed when calculating the width
	 */
	private int currentRow = 0;

	/**
	 * The maximum and minimum text widths found so far
	 */
	private int maxTextWidth, minTextWidth;

	/**
	 * The histogram being used for column width calculations
	 */
	private int[] histogram;

	/**
	 * Create a width adjuster to adjuster the size of the columns in the
	 * specified table.
	 *
	 * @param	table	the table to work with
	 */
	public ColumnWidthAdjuster( JTable table )
	{
		this.table = table;
		// One spare bucket holds the widest texts. computeWidth resets the adjuster for each column.
		histogram = new int[ bucketCount + 1 ];
	}

	/**
	 * Reset the adjuster before calculating proper column widths
	 */
	public void reset()
	{
		// Call after setBucketCount so the histogram matches the new count. The minimum starts at
		// the table width so any narrower text lowers it.
		currentRow = 0;
		maxTextWidth = 0;
		minTextWidth = table.getWidth();
		histogram = new int[ bucketCount + 1 ];
	}

	/**
	 * Apply the specified widths to the table
	 *
	 * @param	widths	the list of column widths
	 */
	private void applyWidths( double[] widths )
	{
		// The last column absorbs what the parent width leaves over, e.g. parent 600 and columns
		// summing 580 make it 20 wider, but never narrower than minWidth.
		TableColumnModel columnModel = table.getColumnModel();
		int totalWidth = 0;
		for ( int col = 0; col < widths.length; col++ )
		{
			totalWidth += ( int ) widths[ col ];
		}

		// Work out how much space there is left to fill
		double remaining = table.getParent().getWidth() - totalWidth;

		// Adjust the last column so that it doesn't go below the minimum
		widths[ widths.length - 1 ] = Math.max(
			widths[ widths.length - 1 ] + remaining, minWidth );

		for ( int col = 0; col < widths.length; col++ )
		{
			double width = widths[ col ];
			columnModel.getColumn( col ).setPreferredWidth( ( int ) width );
		}

		table.repaint();
	}

	/**
	 * Run through all the columns and work out how wide each should be to
	 * make the best optimal width, based on maxWidth, minWidth, and the
	 * padding constants.
	 */
	public void adjustWidths()
	{
		// Any exception, such as a table with no parent or no columns, is logged at INFO and
		// leaves the column widths unchanged.
		try
		{
			// Total target space for the columns
			int target = table.getParent().getWidth();
			int columnCount = table.getColumnCount();

			double[] widths = new double[columnCount];
			double total = 0;

			// Work out the first column text size
			widths[ 0 ] = computeWidth( 0 );

			// Work out the result width
			target -= widths[ 0 ];

			// The first column is sized on its own and subtracted from target; only columns 1
			// onward are totalled against what remains.
			for ( int col = 1; col < columnCount; col++ )
			{
				widths[ col ] = computeWidth( col );

				// Add the width to the total
				total += widths[ col ];
			}

			// Difference between the computed and the available width
			double error = Math.abs( total - target );

			if ( total > target )
			{
				// Shrink the columns after the first one
				for ( int col = 1; col < widths.length; col++ )
				{
					// Each column takes an equal share of what is left to remove, e.g. 3 columns
					// and 40 over: column 1 loses 40/2 = 20, column 2 the remaining 20/1 = 20. A
					// column clamped to minWidth hands its shortfall back for the columns after
					// it.
					widths[ col ] -= error / ( widths.length - col );
					error -= error / ( widths.length - col );

					// Make sure that nothing gets pushed below the minimum width
					if ( widths[ col ] < minWidth )
					{
						error += minWidth - widths[ col ];
						widths[ col ] = minWidth;
					}
				}

				// While space is still to be removed, spread it over the
				// columns that are above the minimum width
				while ( error > 0 )
				{
					// Work out the number of widths yet to set
					int remainingCount = 0;
					// This pass includes the first column. It repeats until error is used up or
					// every column sits at minWidth.
					for ( int index = 0; index < widths.length; index++ )
					{
						if ( widths[ index ] != minWidth )
						{
							remainingCount++;
						}
					}

					boolean cleared = true;
					for ( int index = 0; index < widths.length; index++ )
					{
						if ( widths[ index ] != minWidth )
						{
							widths[ index ] -= error / remainingCount;
							error -= error / remainingCount;
							remainingCount--;

							// Make sure that nothing gets pushed below the minimum width
							if ( widths[ index ] <= minWidth )
							{
								error += minWidth - widths[ index ];
								widths[ index ] = minWidth;
							}
							else
							{
								cleared = false;
							}
						}
					}
					// Every column is at the minimum width, so stop
					if ( cleared )
					{
						error = 0;
					}
				}
			}
			else
			{
				// Spread the extra space equally across the columns to fill in the gap
				for ( int col = 0; col < widths.length; col++ )
				{
					// Here error is the spare space, shared over all columns including the first,
					// e.g. 100 spare over 4 columns adds 25 to each.
					widths[ col ] += error / widths.length;
				}
			}
			applyWidths( widths );
		}
		catch ( Exception ex )
		{
			DebugLog.log( "Failed to update table width ", DebugLog.ErrorLevel.INFO, false );
		}
	}

	/**
	 * Work out the optimal width for the specified column.
	 *
	 * A histogram of the text widths is built and the most frequent buckets
	 * determine the width of the column.
	 *
	 * @param	col	the column to use for width calculations
	 * @return	the optimal width for the specified column to fit nicely
	 */
	private double computeWidth( int col )
	{
		// If it is the case that the columns do not yet exist return 0
		if ( table.getColumnCount() <= col )
		{
			return 0;
		}
		reset();

		/* Work out the minimum and maximum cell widths */
		int[] textWidths = new int[ table.getRowCount() - currentRow ];
		TableModel model = table.getModel();
		FontMetrics fontMetrics = table.getFontMetrics( table.getFont() );

		/**
		 * Every row of the column is read.
		 */
		for ( int row = 0; row < textWidths.length; row++ )
		{
			Object value = model.getValueAt( currentRow, col );

			// Do not try writing null values into the hits
			if ( null != value )
			{
				// A null cell keeps a text width of 0 and does not move the minimum or maximum.
				textWidths[ row ] = fontMetrics.stringWidth( value.toString() );

				minTextWidth = Math.min( minTextWidth, textWidths[ row ] );
				maxTextWidth = Math.max( maxTextWidth, textWidths[ row ] );
			}
			currentRow++;
		}

		/**
		 * Calculate the width of a histogram bar on the chart. This will be
		 * the range needed to sort all of the individual text widths into
		 * separate buckets.
		 */
		int bucketSize = ( maxTextWidth - minTextWidth ) / bucketCount;
		// A spread narrower than bucketCount, e.g. widths 30 to 33 with 5 buckets, gives a bucket
		// size of 0, and the raw maximum is returned with no padding or clamping.
		if ( 0 == bucketSize )
		{
			return maxTextWidth;
		}

		// Write into the histogram all of the values
		for ( int index = 0; index < textWidths.length; index++ )
		{
			// e.g. widths 0 to 14 in 5 buckets give bucketSize 2, so width 14 maps to bucket 7 and
			// is capped to the last bucket, 5.
			int bucket = ( textWidths[ index ] - minTextWidth ) / bucketSize;

			// Cap the bucket index for the widest texts
			if ( bucket >= histogram.length )
			{
				bucket = histogram.length - 1;
			}
			histogram[ bucket ]++;
		}

		/**
		 * Find the maximum histogram element and return the width of a
		 * particular bucket as the column width.
		 */
		int peakHits = 0, maxHits = 0;
		double peakWidthTotal = 0;
		int peakWidthCount = 0;
		for ( int index = 0; index < histogram.length; index++ )
		{
			int hits = histogram[ index ];
			if ( hits == maxHits )
			{
				// Width of the bucket: offset from the minimum width plus
				// the bucket interval
				peakWidthTotal += minTextWidth + ( ( index + 1 ) * bucketSize );
				peakWidthCount++;
				peakHits = index;
			}
			else if ( hits > maxHits )
			{
				// A new maximum resets the total
				peakWidthTotal = minTextWidth + ( ( index + 1 ) * bucketSize );
				peakWidthCount = 1;
				peakHits = index;
			}
			maxHits = Math.max( hits, maxHits );
		}

		// The first column uses the widest text plus padding
		if ( 0 == col )
		{
			// e.g. text 30 wide gives 70, and text 300 gives 340, clamped to 250.
			maxTextWidth += HEADER_PADDING;
			maxTextWidth = Math.max( maxTextWidth, minWidth );
			maxTextWidth = Math.min( maxTextWidth, maxWidth );
			return maxTextWidth;
		}

		/*
		 Without an accumulated total, use the width of the peak bucket
		 instead of the average width.
		 */
		if ( 0 == peakWidthTotal )
		{
			// This is the upper edge of the peak bucket, e.g. minimum 20, bucket size 20, peak
			// bucket 2: 20 + 3 * 20 = 80.
			peakWidthTotal = minTextWidth + ( ( peakHits + 1 ) * bucketSize );
			peakWidthCount = 1;
		}

		// Clamped before CELL_PADDING is added, so with the defaults the result lies between 72
		// and 257.
		return Math.min( Math.max(
			( peakWidthTotal / peakWidthCount ), minWidth ), maxWidth ) + CELL_PADDING;
	}

	/**
	 * Set the number of buckets to place values into for the histogram
	 *
	 * @param	count	the number of buckets to use
	 */
	public void setBucketCount( int count )
	{
		bucketCount = count;
	}

	/**
	 * Set the minimum column width allowed in the table
	 *
	 * @param	width	the minimum column width
	 */
	public void setMinWidth( int width )
	{
		minWidth = width;
	}

	/**
	 * Set the maximum column width allowed in the table
	 *
	 * @param	width	the maximum column width
	 */
	public void setMaxWidth( int width )
	{
		maxWidth = width;
	}
}
