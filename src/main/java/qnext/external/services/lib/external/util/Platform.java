package qnext.external.services.lib.external.util;

/**
 * Facts of the operating system the services run on.
 */
public class Platform {

	public static final class Constants {
		public static final String NEW_LINE = System.getProperty("line.separator", "\n");
	}

	/** Windows drops dots at the end of file names, so a new name is trimmed of them first. */
	public static boolean needsDotTrim() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
