package qnext.external.services.lib.external.util;

/**
 * Names of threads, as the debug logs show them.
 */
public final class ThreadUtils {

	private ThreadUtils() {
	}

	public static String currentThreadName() {
		Thread t = Thread.currentThread();
		return t.getName() + "#" + t.getId();
	}
}
