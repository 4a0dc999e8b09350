/*
 * Gives each filter a name built from its class and a sequential id, and ties it to a
 * CompositeFilter host. forwardDown adds this object to the host and forwardUp removes it; each
 * returns false when no host is set. destroy drops the host and listener references.
 */
package qnext.external.services.lib.framework.filter;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class FilterContext implements Destroyable, FilterRequest
{
	private static final IdCounter idCounter = new IdCounter();
	private CompositeFilter host;
	/**
	 * Drawn once at construction from the counter shared by every instance; the first id is 0.
	 */
	private final long id = nextId();

	/**
	 * Uses the id drawn once for this object, so every call on the same object returns the same name.
	 */
	public String getFilterName()
	{
		return DebugLog.simpleClassName(getClass().getName()) + '#' + id;
	}
	
	private static long nextId() 
	{
		return idCounter.next();
	}

	public void setFilter(CompositeFilter itemFilter)
	{
		this.host = itemFilter;
	}
	public CompositeFilter getFilter()
	{
		return host;
	}
	public final EnvironmentInterface getEnvironment()
	{
		// Throws NullPointerException when no host has been set.
		return host.getLocalEnvironment();
	}

	protected boolean forwardDown()
	{
		boolean ret;
		if (null != host)
		{
			host.addItem(this);
			ret = true;
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	protected boolean forwardUp()
	{
		boolean ret;
		if (null != host)
		{
			host.removeItem(this);
			ret = true;
		}
		else
		{
			ret = false;
		}
	
		return ret;
	}
	
	
	public void destroy()
	{
		host = null;
		parent = null;
	}
	
	public FilterListener getListener()
	{
		return parent;
	}
	
	public void setListener(FilterListener listener)
	{
		this.parent = listener;
	}
	
	
	private static class IdCounter 
	{
		private long counter = 0;

		private long next() 
		{
			synchronized (this) 
			{
				// Locking the single shared counter gives each constructing thread a distinct id.
				return counter++;
			}
		}
	}

	private FilterListener parent;
	
}
