/*
 * Fixed array of MAX_MESSAGES strings, in which null marks an unused slot.
 */
package qnext.external.services.chess.render;

import java.lang.ref.WeakReference;

public class MessageList
{
	public static final int MAX_MESSAGES = 50;
	
	String[] messages;

	public MessageList()
	{
		WeakReference ref = new WeakReference(messages = new String[MAX_MESSAGES]);
	}

	public void clear()
	{
		for ( int n = 0; n < MAX_MESSAGES; n++ )
		{
			messages[n] = null;
		}
	}

	public void removeAt(int i)
	{
		messages[i] = null;
	}

	public String get(int i)
	{
		return messages[i];
	}

	public int findFirstEmpty()
	{
		for ( int n = 0; n < MAX_MESSAGES; n++ )
		{
			if ( messages[n] != null )
			{
				return n;
			}
		}
		return -1;
	}

	public int findLastUsed()
	{
		for ( int n = MAX_MESSAGES - 1; n >= 0; n-- )
		{
			if ( messages[n] != null )
			{
				return n;
			}
		}
		return -1;
	}

	/**
	 * Appends after the highest used slot, not into the first gap, so a slot cleared by removeAt
	 * below it is not reused; when the last slot is taken, the line is dropped and an error is
	 * printed.
	 */
	public void add(String line)
	{
		int idx = findLastUsed();
		if ( idx >= MAX_MESSAGES - 1 )
		{
			System.err.println("Error Message count: ");
			return;
		}
		if ( idx < 0 )
		{
			messages[0] = line;
			return;
		}
		else
		{
			messages[idx + 1] = line;
			return;
		}
	}
}
