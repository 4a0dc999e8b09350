package qnext.client.redirect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the server calls made by name, for the debug output, since it was made or last reset.
 */
public class RedirectTracker
{
	private final Map<String, Integer> calls = new LinkedHashMap<String, Integer>();
	private long since = System.currentTimeMillis();

	public synchronized void recordCall(String name)
	{
		Integer count = calls.get(name);
		calls.put(name, (count == null) ? 1 : count + 1);
	}

	/** Milliseconds since the tracker was made or last reset. */
	public synchronized long getElapsedTime()
	{
		return System.currentTimeMillis() - since;
	}

	public synchronized void reset()
	{
		if (!calls.isEmpty())
			System.out.println("Redirect - calls in the last " + getElapsedTime() + " ms: " + calls);
		calls.clear();
		since = System.currentTimeMillis();
	}
}
