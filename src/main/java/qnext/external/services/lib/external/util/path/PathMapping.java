package qnext.external.services.lib.external.util.path;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one mapping between paths: each key path (a full path) maps to one value path (its
 * name under a root) and back. The boolean of each call says on which side the given path is
 * looked up: among the values (true) or the keys (false), except translate, whose flag tells
 * the way: from key to value (true) or back (false).
 */
public class PathMapping
{
	private final Map valuesByKey = new HashMap();
	private final Map keysByValue = new HashMap();

	/**
	 * @return false when the key or the value is mapped already
	 */
	public synchronized boolean addMapping(TypedTreePath key, TypedTreePath value)
	{
		if (valuesByKey.containsKey(key) || keysByValue.containsKey(value))
		{
			return false;
		}
		valuesByKey.put(key, value);
		keysByValue.put(value, key);
		return true;
	}

	/**
	 * Removes the mapping that the path takes part in.
	 *
	 * @return false when there was none
	 */
	public synchronized boolean removeMapping(TypedTreePath path, boolean isValue)
	{
		Object other = isValue ? keysByValue.remove(path) : valuesByKey.remove(path);
		if (null == other)
		{
			return false;
		}
		if (isValue)
		{
			valuesByKey.remove(other);
		}
		else
		{
			keysByValue.remove(other);
		}
		return true;
	}

	public boolean removeEntry(TypedTreePath path, boolean isValue)
	{
		return removeMapping(path, isValue);
	}

	/**
	 * @return the path mapped to the given one, or null
	 */
	public synchronized TypedTreePath findMapping(TypedTreePath path, boolean isValue)
	{
		return (TypedTreePath) (isValue ? keysByValue.get(path) : valuesByKey.get(path));
	}

	/**
	 * @return the value of a key path (forward) or the key of a value path, or null
	 */
	/**
	 * The mapping of the path itself, else that of its nearest mapped ancestor with the rest of the
	 * path moved onto it; null when no part of the path is mapped.
	 */
	public synchronized TypedTreePath translate(TypedTreePath path, boolean forward)
	{
		for (TypedTreePath base = path; null != base; base = (TypedTreePath) base.getParentPath())
		{
			TypedTreePath mapped = findMapping(base, false == forward);
			if (null != mapped)
			{
				return (base == path) ? mapped : path.rebase(base, mapped);
			}
		}
		return null;
	}

	@Override
	public synchronized String toString()
	{
		return valuesByKey.toString();
	}
}
