/*
 * Wraps an array as a fixed-size list and enumerates it in index order; a null array throws.
 */
package qnext.external.services.lib.data.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Enumerations over arrays of keys.
 */
public final class Enumerations
{
	private Enumerations()
	{
	}

	public static Enumeration forKeys(Object[] keys)
	{
		return Collections.enumeration(Arrays.asList(keys));
	}
}
