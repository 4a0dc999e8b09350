/*
 * Shows DateValue cells as text in one of three GMT-based patterns, chosen by the value's format
 * code. It builds on the base rendering, so borders, stripes and the right alignment from
 * DateValue still apply. Every other value keeps the text the base renderer gave it.
 */
package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.value.DateValue;

public class DateCellRenderer extends BaseCellRenderer
{
	/**
	 * The formatters are static and shared by all instances of this renderer.
	 */
	protected static final SimpleDateFormat timeFormat =
		new SimpleDateFormat( "HH:mm:ss" );

	protected static final SimpleDateFormat dateWeekFormat =
		new SimpleDateFormat( "d MMM yyyy, EEE" );

	protected static final SimpleDateFormat dateTimeFormat =
		new SimpleDateFormat( "dd.MM.yyyy HH:mm" );

	/**
	 * One shared calendar is set to the value's time before each format call.
	 */
	protected static final Calendar calendar = Calendar.getInstance();

	static
	{
		// All three formats show times in GMT whatever the local zone is.
		timeFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
		dateWeekFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
		dateTimeFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
	}

	////////////////////////////////////////////////////////////////////////////
	// Rendering methods.
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Render component.
	 */
	public Component getTableCellRendererComponent( JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column )
	{
		// Render text in standard table cell.
		super.getTableCellRendererComponent( table,
			value, isSelected, hasFocus, row, column );
		// Null.
		if ( null == value )
		{
			// A null value falls through the instanceof test below and returns with empty text.
			setText( null );
		}
		// Date.
		if ( value instanceof DateValue )
		{
			DateValue date = ( DateValue ) value;
			// Empty.
			if ( DateValue.EMPTY == date )
			{
				setText( null );
			}
			else if ( null != date )
			{
				String dateText = null;
				// FORMAT_NONE or an unknown code leaves dateText null, so the cell shows no text.
				switch ( date.getFormat() )
				{
					case DateValue.FORMAT_DATE_TIME:
						calendar.setTimeInMillis( date.getTimeMillis() );
						dateText = dateTimeFormat.format( calendar.getTime() );
						break;
					case DateValue.FORMAT_DATE:
						calendar.setTimeInMillis( date.getTimeMillis() );
						dateText = dateWeekFormat.format( calendar.getTime() );
						break;
					case DateValue.FORMAT_TIME:
						calendar.setTimeInMillis( date.getTimeMillis() );
						dateText = timeFormat.format( calendar.getTime() );
						break;
				}
				setText( dateText );
			}
			return this;
		}
		// Values that are not DateValue keep the text set by the base renderer.
		return this;
	}
}
