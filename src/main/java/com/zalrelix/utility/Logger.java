package com.zalrelix.utility;

/**
 * An in-memory log: the lines written to it are kept, the oldest dropped beyond a limit, and read
 * back whole with getData.
 */
public class Logger
{
	/** Registers with a logger (setListener) as the party that reads its data. */
	public interface Listener
	{
	}

	private static final int LIMIT = 256 * 1024;

	private final StringBuffer data = new StringBuffer();
	private Listener listener = null;

	public synchronized void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public synchronized void write(String text)
	{
		data.append(text);
		if (data.length() > LIMIT)
			data.delete(0, data.length() - LIMIT);
	}

	public synchronized String getData()
	{
		return data.toString();
	}
}
