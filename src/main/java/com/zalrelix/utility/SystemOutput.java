package com.zalrelix.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything the program prints on System.out or System.err into a file.
 */
public class SystemOutput extends OutputStream
{
	private static SystemOutput out = null;
	private static SystemOutput err = null;

	private final OutputStream file;
	private final PrintStream console;

	private SystemOutput(OutputStream file, PrintStream console)
	{
		this.file = file;
		this.console = console;
	}

	/**
	 * Starts copying System.err (errorStream) or System.out into file, appended to or replaced.
	 * With echo the text still reaches the console too. One copy per stream: later calls for the
	 * same stream return the first one. Returns null when the file can't be opened.
	 */
	public static synchronized SystemOutput getInstance(File file, boolean append, boolean echo,
		boolean errorStream)
	{
		SystemOutput current = errorStream ? err : out;
		if (current != null)
			return current;
		try
		{
			current = new SystemOutput(new FileOutputStream(file, append),
				echo ? (errorStream ? System.err : System.out) : null);
		}
		catch (IOException e)
		{
			return null;
		}
		PrintStream stream = new PrintStream(current, true);
		if (errorStream)
		{
			err = current;
			System.setErr(stream);
		}
		else
		{
			out = current;
			System.setOut(stream);
		}
		return current;
	}

	public synchronized void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	public synchronized void write(byte[] b, int offset, int length) throws IOException
	{
		if (console != null)
			console.write(b, offset, length);
		file.write(b, offset, length);
	}

	public synchronized void flush() throws IOException
	{
		if (console != null)
			console.flush();
		file.flush();
	}
}
