package qnext.external.services.common;

import java.util.LinkedList;

/**
 * The service code's view of the thread it runs on: enter() makes the service's class loader the
 * thread's context class loader, until the matching leave(); and the folder of the native
 * libraries.
 */
public class ServiceContext {

	private static final ThreadLocal SAVED = new ThreadLocal() {
		protected Object initialValue() {
			return new LinkedList();
		}
	};

	private static String nativeDirectory;

	/** Enters the service on the current thread; calls nest. */
	public static void enter() {
		Thread thread = Thread.currentThread();
		((LinkedList) SAVED.get()).addLast(thread.getContextClassLoader());
		thread.setContextClassLoader(ServiceContext.class.getClassLoader());
	}

	/** Leaves the service: the thread gets back the class loader it had before the matching enter(). */
	public static void leave() {
		LinkedList saved = (LinkedList) SAVED.get();
		if (!saved.isEmpty()) {
			Thread.currentThread().setContextClassLoader((ClassLoader) saved.removeLast());
		}
	}

	public static synchronized void setNativeDirectory(String directory) {
		nativeDirectory = directory;
	}

	/** The folder of the native libraries. */
	public static synchronized String getNativeDirectory() {
		return nativeDirectory;
	}
}
