/*
 * Keeps up to 50 message strings in a fixed array, where null marks an empty slot.
 */
package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;

public class MessageLog
{
	public static final int MAX_MESSAGES = 50;

	String[] messages;
	
	public MessageLog()
	{
		new WeakReference(messages = new String[MAX_MESSAGES]);
	}
	
	public void clear()
	{
		for (int i = 0; i < MAX_MESSAGES; i += 1)
			messages[i] = null;
	}
	
	public void removeAt(int i)
	{
		messages[i] = null;
	}
	
	public String get(int i)
	{
		return messages[i];
	}

	public int firstIndex()
	{
		for (int i = 0; i < MAX_MESSAGES; i += 1)
		{
			if (messages[i] != null)
				return i;
		}
		
		return -1;
	}

	public int lastIndex()
	{
		for (int i = MAX_MESSAGES - 2; i >= 0; i -= 1)
		{
			if (messages[i] != null)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Appends after the highest filled slot, so slots emptied by removeAt below it are not reused.
	 * Once the final slot holds a message, further adds are refused with a line on standard error.
	 */
	public void add(String st)
	{
		int i = lastIndex();
		if (messages[MAX_MESSAGES - 1] != null)
		{
			System.err.println("Error Message count: ");
			return;
		}
		if (i < 0)
			messages[0] = st;
		else
			messages[i + 1] = st;
	}		
}
