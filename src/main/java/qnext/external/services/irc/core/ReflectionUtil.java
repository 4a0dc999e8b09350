package qnext.external.services.irc.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import qnext.external.services.util.logging.ErrorLogger;

/**
 * The IRC thread, on which the engine keeps its state, and calls of public methods by name on it.
 * One thread serves every connection of the program; it starts with the first use.
 */
public class ReflectionUtil {
	private static ExecutorService ircThread;
	private static volatile Thread thread;

	private static synchronized ExecutorService executor() {
		if (ircThread == null) {
			ircThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "IRC");
					t.setDaemon(true);
					thread = t;
					return t;
				}
			});
		}
		return ircThread;
	}

	/** True once the IRC thread runs. */
	public static boolean isAvailable() {
		return thread != null && thread.isAlive();
	}

	public static boolean isIrcThread() {
		return Thread.currentThread() == thread;
	}

	/** Runs the task on the IRC thread, later. */
	public static void post(final Runnable task) {
		executor().execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					ErrorLogger.log(t, ErrorLogger.LogLevel.ERROR);
				}
			}
		});
	}

	/** Runs the task at once on the IRC thread, else posts it there. */
	public static void run(Runnable task) {
		if (isIrcThread()) {
			task.run();
		} else {
			post(task);
		}
	}

	/** Calls the method now on the IRC thread, else later on it. */
	public static void invoke(Object target, String name, Object[] args) {
		invokeOnIrcThread(target, name, args);
	}

	public static void invokeOnIrcThread(final Object target, final String name, final Object[] args) {
		run(new Runnable() {
			public void run() {
				invokeMethod(target, name, args);
			}
		});
	}

	/** Calls the method later on the IRC thread, even from it. */
	public static void invokeLater(final Object target, final String name, final Object[] args) {
		post(new Runnable() {
			public void run() {
				invokeMethod(target, name, args);
			}
		});
	}

	/**
	 * Calls the public method of that name whose parameters take the arguments, on this thread;
	 * a Class target calls a static method. Returns its result, null when none fits.
	 */
	public static Object invokeMethod(Object target, String name, Object[] args) {
		Class type = (target instanceof Class) ? (Class) target : target.getClass();
		Object[] values = (args == null) ? new Object[0] : args;
		Method[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (!m.getName().equals(name) || !fits(m.getParameterTypes(), values)) {
				continue;
			}
			try {
				m.setAccessible(true);
				return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, values);
			} catch (InvocationTargetException e) {
				ErrorLogger.log(e.getCause(), ErrorLogger.LogLevel.ERROR);
				return null;
			} catch (IllegalAccessException e) {
				ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
				return null;
			}
		}
		ErrorLogger.log("No method " + name + " on " + type.getName(), ErrorLogger.LogLevel.ERROR, false);
		return null;
	}

	private static boolean fits(Class[] types, Object[] values) {
		if (types.length != values.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (values[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!box(types[i]).isInstance(values[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class box(Class type) {
		if (type == boolean.class) return Boolean.class;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == char.class) return Character.class;
		if (type == double.class) return Double.class;
		return type;
	}
}
