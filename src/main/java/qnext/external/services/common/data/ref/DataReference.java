package qnext.external.services.common.data.ref;

import java.lang.ref.SoftReference;

/**
 * A reference to data that may be rebuilt: while active it keeps the data, while inactive it
 * leaves it to the collector under memory pressure, and get() then gives null.
 */
public class DataReference
{
	private final SoftReference reference;
	private Object held;

	public DataReference(Object data)
	{
		reference = new SoftReference(data);
	}

	public synchronized void setActive(boolean active)
	{
		held = active ? reference.get() : null;
	}

	public synchronized Object get()
	{
		return (null != held) ? held : reference.get();
	}
}
