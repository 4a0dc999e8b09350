package qnext.external.services.lib.external.util.dispose;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Releasing of collections and other held objects (through {@link Disposer}), and the memory figures
 * the file sharing service checks before it loads more.
 */
public class CollectionUtil {

	public static final Enumeration EMPTY_ENUMERATION = Collections.enumeration(Collections.EMPTY_LIST);

	/** Releases obj and what it holds. */
	public static void dispose(Object obj) {
		Disposer.dispose(obj);
	}

	public static void disposeAll(Object[] objects) {
		Disposer.disposeAll(objects);
	}

	public static void release(Object obj) {
		Disposer.dispose(obj);
	}

	/** Empties a map or collection without releasing its elements. */
	public static void clear(Object obj) {
		if (obj instanceof Map) {
			((Map) obj).clear();
		} else if (obj instanceof Collection) {
			((Collection) obj).clear();
		}
	}

	public static void compact(Vector vector) {
		if (null != vector) {
			vector.trimToSize();
		}
	}

	/** Memory still available to the virtual machine, in megabytes. */
	public static double getFreeMemory() {
		return Disposer.getFreeMemoryMB();
	}

	public static double freeMemory() {
		return getFreeMemory();
	}

	/** The memory to keep free: 5 % of the maximum, at least 5 megabytes. */
	public static double minimumMemory() {
		return Math.max(Runtime.getRuntime().maxMemory() * 0.05 / (1024 * 1024), 5);
	}
}
