package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import qnext.external.services.util.logging.ErrorLogger;

/**
 * Runs work on the skin's thread (the Swing event thread), and reads window sizes from the skin.
 */
public class SkinThreads {

	/** Runs the task later on the skin's thread. */
	public static void invokeLater(Runnable task) {
		SwingUtilities.invokeLater(task);
	}

	/** Runs the task now when on the skin's thread, else later on it. */
	public static void runOnSkinThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	public static void runInGui(Runnable task) {
		runOnSkinThread(task);
	}

	public static void runInEventThread(Runnable task) {
		runOnSkinThread(task);
	}

	/** Runs the task on the skin's thread and waits for it. */
	public static void invoke(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			ErrorLogger.log(e.getCause(), ErrorLogger.LogLevel.ERROR);
		}
	}

	/**
	 * The size the skin gives the key: its integers key.width and key.height, with ".min" added for
	 * sizeMode 1 and ".max" for sizeMode 2; def where the skin has none.
	 */
	public static Dimension getSize(Skin skin, String key, int sizeMode, Dimension def) {
		if (skin == null) {
			return def;
		}
		String suffix = sizeMode == 1 ? ".min" : sizeMode == 2 ? ".max" : "";
		int width = skin.findIntegerTableEntry(key + ".width" + suffix, def.width);
		int height = skin.findIntegerTableEntry(key + ".height" + suffix, def.height);
		return (width == def.width && height == def.height) ? def : new Dimension(width, height);
	}
}
