package qnext.external.services.lib.external.util.dispose;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.util.log.Logger;

/**
 * Releases objects: arrays, maps and collections have their elements released and are cleared,
 * containers lose their children, threads are interrupted and {@link Destroyable}s are destroyed.
 */
public class Disposer {

	private static final double MEGABYTE = 1024 * 1024;

	private static boolean initialized;

	public static void dispose(Object obj) {
		if (null == obj) {
			return;
		}
		if (obj instanceof Object[]) {
			disposeAll((Object[]) obj);
		}
		if (obj instanceof Map) {
			Map map = (Map) obj;
			Object[] keys = map.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				dispose(map.get(keys[i]));
				dispose(keys[i]);
			}
			map.clear();
		}
		if (obj instanceof Collection) {
			Collection collection = (Collection) obj;
			disposeAll(collection.toArray());
			collection.clear();
		}
		if (obj instanceof Container) {
			((Container) obj).removeAll();
		}
		if (obj instanceof Thread && Thread.currentThread() != obj) {
			((Thread) obj).interrupt();
		}
		if (obj instanceof Destroyable) {
			((Destroyable) obj).destroy();
		}
	}

	public static void disposeAll(Object[] objects) {
		if (null == objects) {
			return;
		}
		for (int i = 0; i < objects.length; i++) {
			dispose(objects[i]);
		}
	}

	/** Disposes each element of the collection, as for an array; the collection itself is kept. */
	public static void disposeAll(Collection objects) {
		if (null != objects) {
			disposeAll(objects.toArray());
		}
	}

	public static void destroyAll(Object[] objects) {
		disposeAll(objects);
	}

	/** Interrupts the threads and waits for each to end. */
	public static void disposeThreads(Thread[] threads) {
		if (null == threads) {
			return;
		}
		for (int i = 0; i < threads.length; i++) {
			if (null != threads[i] && Thread.currentThread() != threads[i]) {
				threads[i].interrupt();
				try {
					threads[i].join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			threads[i] = null;
		}
	}

	/** Memory still available to the virtual machine, in megabytes. */
	public static double getFreeMemoryMB() {
		Runtime r = Runtime.getRuntime();
		return (r.maxMemory() - r.totalMemory() + r.freeMemory()) / MEGABYTE;
	}

	public static String memoryStatus() {
		Runtime r = Runtime.getRuntime();
		return "Memory: Max=" + Math.round(r.maxMemory() / MEGABYTE) + " MB Total=" + Math.round(r.totalMemory() / MEGABYTE)
				+ " MB Free=" + Math.round(r.freeMemory() / MEGABYTE) + " MB Available=" + Math.round(getFreeMemoryMB()) + " MB";
	}

	/**
	 * Installs, once and when the "JVMShortKeys" switch is on, the Ctrl+Alt+G key that collects
	 * garbage and logs the memory before and after.
	 */
	public static synchronized void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		if (false == Logger.isEnabled("JVMShortKeys", false)) {
			return;
		}
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
			public boolean postProcessKeyEvent(KeyEvent e) {
				if (e.getID() != KeyEvent.KEY_PRESSED || !e.isAltDown() || !e.isControlDown() || e.getKeyCode() != KeyEvent.VK_G) {
					return false;
				}
				Logger.log(">>> Before GC: " + memoryStatus());
				System.gc();
				Logger.log("<<< After GC: " + memoryStatus());
				return true;
			}
		});
	}
}
