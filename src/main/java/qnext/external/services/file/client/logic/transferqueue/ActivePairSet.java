package qnext.external.services.file.client.logic.transferqueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The running transfers, each under the local path of its file, in the order they started.
 */
public class ActivePairSet
{
	private final Map entries = new LinkedHashMap();

	/** Walks the local paths of the running transfers, over a copy taken when it is made. */
	public static class ActivePairIterator
	{
		private final Iterator paths;

		ActivePairIterator(List paths)
		{
			this.paths = paths.iterator();
		}

		public boolean hasNext()
		{
			return paths.hasNext();
		}

		public SystemPath next()
		{
			return (SystemPath)paths.next();
		}
	}

	public synchronized void add(SystemPath path, ActivePairEntry entry)
	{
		entries.put(path, entry);
	}

	public synchronized void removeByPath(SystemPath path)
	{
		entries.remove(path);
	}

	public synchronized void removeById(Long id)
	{
		SystemPath path = getPathById(id);
		if (null != path)
			entries.remove(path);
	}

	public synchronized boolean containsId(Long id)
	{
		return null != getPathById(id);
	}

	public synchronized SystemPath getPathById(Long id)
	{
		for (Iterator it = entries.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			if (((ActivePairEntry)e.getValue()).getId().equals(id))
				return (SystemPath)e.getKey();
		}
		return null;
	}

	public synchronized Long getIdByPath(SystemPath path)
	{
		ActivePairEntry entry = (ActivePairEntry)entries.get(path);
		return (null == entry) ? null : entry.getId();
	}

	public synchronized int size()
	{
		return entries.size();
	}

	public synchronized ActivePairIterator iterator()
	{
		return new ActivePairIterator(new ArrayList(entries.keySet()));
	}

	/** The entries (ActivePairEntry), over a copy taken when it is made. */
	public synchronized Enumeration entries()
	{
		return Collections.enumeration(new ArrayList(entries.values()));
	}

	public synchronized void clear()
	{
		entries.clear();
	}
}
