package qnext.external.services.lib.instances.tracking;

/**
 * Counts the live instances of the client tables, for leak checks.
 */
public class InstanceCounter {

	private static int count;

	public static synchronized void increment() {
		count++;
	}

	public static synchronized void decrement() {
		count--;
	}

	public static void register() {
		increment();
	}

	public static void unregister() {
		decrement();
	}

	public static synchronized int getCount() {
		return count;
	}
}
