package qnext.external.services.develop.measure;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Time marks for the services' measurement logs: the wall clock in milliseconds, and the CPU time
 * of the current thread in nanoseconds (the wall clock's nanoseconds where the JVM cannot measure
 * thread CPU time).
 */
public class NativeCpuMeasure {

	private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();

	public static long currentTicksMillis() {
		return System.currentTimeMillis();
	}

	public static long getCpuTick() {
		if (THREADS.isCurrentThreadCpuTimeSupported()) {
			return THREADS.getCurrentThreadCpuTime();
		}
		return System.nanoTime();
	}
}
