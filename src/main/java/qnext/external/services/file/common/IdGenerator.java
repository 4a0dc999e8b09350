package qnext.external.services.file.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids that are unique within the running program, in increasing order.
 */
public final class IdGenerator
{
	private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

	private IdGenerator()
	{
	}

	public static long nextId()
	{
		return last.incrementAndGet();
	}
}
