package qnext.external.services.checkers.board;

/**
 * Fixed table of 50 slots, where null marks an empty slot.
 */
public class MessageLog
{
	public static final int MAX_MESSAGES = 50;

	String[] messages;

	public MessageLog()
	{
		messages = new String[MAX_MESSAGES];
	}

	/**
	*		clear out the table of messages
	*    * @param           none
	*    * @return  void
	*	* @exception 	none
	******************************************************/
	public void clear()
	{
		for(int i=0; i<MAX_MESSAGES; i++)
		{
			messages[i] = null;
		}
	}

	/**
	*		remove a message string
	*    * @param           the index of the string to remove
	*    * @return  void
	*	* @exception 	none
	******************************************************/
	public void remove(int iIndex)
	{
		// Leaves a null gap without shifting other messages. An index outside 0..49 throws
		// ArrayIndexOutOfBoundsException.
		messages[iIndex] = null;
	}

	/**
	*		get a message string
	*    * @param           the index of the string to get
	*    * @return  the string
	*	* @exception 	none
	******************************************************/
	public String get(int iIndex)
	{
		return messages[iIndex];
	}

	/**
	*		find the first index with a message
	*    * @param   none
	*    * @return  the index
	*	* @exception 	none
	******************************************************/
	public int firstIndex()
	{
		for(int i=0; i<MAX_MESSAGES; i++)
		{
			if(messages[i] != null)
			{
				return i;
			}
		}

		// Returns -1 when every slot is empty.
		return -1;
	}

	/**
	*		find the last index with a message
	*    * @param   none
	*    * @return  the index
	*	* @exception 	none
	******************************************************/
	public int lastIndex()
	{
		// The scan starts at the final slot and works backwards.
		for(int i=MAX_MESSAGES-1; i>=0; i--)
		{
			if(messages[i] != null)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	*		add a message at the end
	*    * @param   the message to add
	*    * @return  void
	*	* @exception 	none
	******************************************************/
	public void add(String message)
	{
		// A new message goes after the highest filled slot, not into gaps left by remove. An empty
		// log writes slot 0.
		int iIndex = lastIndex();

		if(iIndex < MAX_MESSAGES-1)
		{
			if(iIndex < 0)
			{
				messages[0] = message;
			}
			else
			{
				messages[iIndex+1] = message;
			}
		}
		else
		{
			System.err.println("Error Message count: ");
		}
	}
}
