package qnext.external.services.lib.data.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Enumerates the items of a collection, in its iteration order.
 */
public final class VectorEnumerator
{
	private VectorEnumerator()
	{
	}

	public static Enumeration enumerate(Collection items)
	{
		return Collections.enumeration(items);
	}
}
