package qnext.client.redirect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.CRC32;

/**
 * The users whose addresses a client follows through userRedirectState, one ServerUserStateRow
 * each; a row's redirectFlag holds the user's id. Client and server keep one each, and crc tells
 * whether the two hold the same users. A removed user leaves an empty slot (null), so a caller
 * may remove while it walks the slots with getRowCount and getRow; size, get and rows see the
 * rows alone.
 */
public class ServerUserState implements Cloneable
{
	private ArrayList<ServerUserStateRow> slots = new ArrayList<ServerUserStateRow>();
	private ArrayList userList = new ArrayList();
	private boolean syncRequired = false;

	public synchronized void addUser(Integer userId)
	{
		int free = slots.indexOf(null);
		if (free < 0)
			slots.add(new ServerUserStateRow(userId));
		else
			slots.set(free, new ServerUserStateRow(userId));
	}

	public synchronized void removeUser(Integer userId)
	{
		int index = getRowIndex(userId);
		if (index >= 0)
			slots.set(index, null);
	}

	public synchronized boolean containsUser(Integer userId)
	{
		return getRowIndex(userId) >= 0;
	}

	/** The slot of the user, or -1. */
	public synchronized int getRowIndex(Integer userId)
	{
		for (int i = 0; i < slots.size(); i++)
		{
			ServerUserStateRow row = slots.get(i);
			if (row != null && row.redirectFlag.equals(userId))
				return i;
		}
		return -1;
	}

	public synchronized ServerUserStateRow getRow(int slot)
	{
		return slots.get(slot);
	}

	public synchronized int getRowCount()
	{
		return slots.size();
	}

	/**
	 * Sets the address data of a user from the server's answer, adding the user where it is not
	 * held yet: low and high address, the redirect flag (kept in the row's userId) and path.
	 */
	public synchronized void add(Integer userId, String lowAddress, String highAddress, byte redirectFlag, String redirectAddress, int timeout)
	{
		if (!containsUser(userId))
			addUser(userId);
		ServerUserStateRow row = slots.get(getRowIndex(userId));
		row.lowAddress = lowAddress;
		row.highAddress = highAddress;
		row.userId = redirectFlag;
		row.redirectAddress = redirectAddress;
		row.timeout = timeout;
	}

	public synchronized ArrayList rows()
	{
		ArrayList rows = new ArrayList();
		for (ServerUserStateRow row : slots)
		{
			if (row != null)
				rows.add(row);
		}
		return rows;
	}

	public synchronized int size()
	{
		return rows().size();
	}

	public synchronized ServerUserStateRow get(int index)
	{
		return (ServerUserStateRow)rows().get(index);
	}

	/** CRC32 of the held user ids in ascending order, each as four big-endian bytes. */
	public synchronized int crc()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Object row : rows())
			ids.add(((ServerUserStateRow)row).redirectFlag);
		Collections.sort(ids);
		CRC32 crc = new CRC32();
		for (int id : ids)
		{
			crc.update(id >> 24);
			crc.update(id >> 16);
			crc.update(id >> 8);
			crc.update(id);
		}
		return (int)crc.getValue();
	}

	/** Set when the server's list differs from this one, so the next call sends every user. */
	public synchronized void setDirty(boolean dirty)
	{
		syncRequired = dirty;
	}

	public synchronized void setSyncRequired(boolean required)
	{
		syncRequired = required;
	}

	public synchronized boolean isSyncRequired()
	{
		return syncRequired;
	}

	/** The user ids of the last userRedirectState call. */
	public synchronized void setUserList(ArrayList userList)
	{
		this.userList = userList;
	}

	public synchronized Object clone()
	{
		try
		{
			ServerUserState copy = (ServerUserState)super.clone();
			copy.slots = new ArrayList<ServerUserStateRow>();
			for (ServerUserStateRow row : slots)
				copy.slots.add((row == null) ? null : (ServerUserStateRow)row.clone());
			copy.userList = new ArrayList(userList);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
