package qnext.external.services.common.gui.filetransferdialog.status;

import com.zalrelix.utility.Toolbox;

import qnext.external.services.common.gui.table.value.SizeValue;

/**
 * A transfer speed in bytes per second, stored as the byte count of a SizeValue.
 */
public class TransferSpeedCell extends SizeValue {
	public TransferSpeedCell(int speed)
	{
		super(speed);
	}

	/**
	 * Get the current bytes per second value
	 * @return the bytesPerSecond
	 */
	public int getBytesPerSecond()
	{
		return (int)getBytes();
	}

	/**
	 * Set the bytes per second value
	 * @param bytesPerSec The bytesPerSecond to set
	 */
	public void setBytesPerSecond(int bytesPerSec)
	{
		setBytes(bytesPerSec);
	}
	
	@Override
	public String toString()
	{
		// A speed of zero or below shows as blank text rather than "0 B/s".
		return 0L >= getBytes()? "" : 
			Toolbox.bytesToDisplay( getBytes(), " B/s", " KB/s", " MB/s");
	}
}
