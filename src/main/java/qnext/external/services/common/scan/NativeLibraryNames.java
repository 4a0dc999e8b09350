/*
 * Derives OS-specific native library file names and directories. A static block fills a table of
 * three masks and paths chosen by the first three letters of os.name. getProperty lets a JVM
 * system property with the same key override a table entry. resolve puts the library name in place
 * of the first placeholder in a mask, and nativeDirectory joins the working directory, a native
 * folder and the OS path.
 */
package qnext.external.services.common.scan;

import java.util.Hashtable;
import java.util.regex.Pattern;

import qnext.external.services.lib.external.util.DesktopSupport;

public class NativeLibraryNames {

	/**
	 * Holds no regex metacharacters, so placeholderPattern matches it literally.
	 */
	public static final String PLACEHOLDER_TOKEN = "<>";
	
	//Magic variables
	public static final String LIB_FILE_MASK_KEY = "OS dependent library file mask";
	public static final String JAR_FAIL_MASK_KEY = "OS dependent jar fail mask";
	public static final String LIB_PATH_KEY = "OS dependent path to the library";
	
	/**
	 * Filled only in the static block and only read afterwards.
	 */
	private static final Hashtable platformProperties = new Hashtable();
	private static final Pattern placeholderPattern = Pattern.compile(PLACEHOLDER_TOKEN);
	
	static {
		// Examples: "Windows 10" gives win, "Linux" gives lin and "Mac OS X" gives mac; for mac,
		// uni and unmatched systems the path entry is that prefix itself.
		String os = System.getProperty("os.name").toLowerCase().substring(0,3);
		if (os.equals("win")) {
			// Windows
			platformProperties.put(LIB_FILE_MASK_KEY, PLACEHOLDER_TOKEN+".dll");
			platformProperties.put(JAR_FAIL_MASK_KEY, PLACEHOLDER_TOKEN+"_win32.jar");
			platformProperties.put(LIB_PATH_KEY, "win32");
		} else if(os.equals("lin")) {
			// Linux
			platformProperties.put(LIB_FILE_MASK_KEY, PLACEHOLDER_TOKEN+".so");
			platformProperties.put(JAR_FAIL_MASK_KEY, PLACEHOLDER_TOKEN+"_.jar");
			platformProperties.put(LIB_PATH_KEY, "linux");
		} else if(os.equals("mac")) {
			// Macintosh
			platformProperties.put(LIB_FILE_MASK_KEY, "lib"+PLACEHOLDER_TOKEN+".jnilib");
			platformProperties.put(JAR_FAIL_MASK_KEY, PLACEHOLDER_TOKEN+"_.jar");
			platformProperties.put(LIB_PATH_KEY, os);
		} else if(os.equals("uni")) {
			// Unix
			platformProperties.put(LIB_FILE_MASK_KEY, PLACEHOLDER_TOKEN+".so");
			platformProperties.put(JAR_FAIL_MASK_KEY, PLACEHOLDER_TOKEN+"_.jar");
			platformProperties.put(LIB_PATH_KEY, os);
		} else {
			// OS isn't supported
			platformProperties.put(LIB_FILE_MASK_KEY, PLACEHOLDER_TOKEN);
			platformProperties.put(JAR_FAIL_MASK_KEY, PLACEHOLDER_TOKEN+".jar");
			platformProperties.put(LIB_PATH_KEY, os);
		}
	} // static
	
	public static String getProperty(String name) {
		// For the three keys, a system property of the same name, such as one set with -D, wins
		// over the table entry.
		String value = System.getProperty(name);
		if (null==value) {
			String std = (String) platformProperties.get(name);
			value = new String(std);
		}
		return value;
	}
	
	private static String resolve(String keyName, String libName) {
		String result;
		String mask = getProperty(keyName);
		if (null==mask)
			result = libName;
		else
			result = placeholderPattern.matcher(mask).replaceFirst(libName);
		return result;
	}
	
	public static String libraryFileName(String libraryName) {
		return resolve(LIB_FILE_MASK_KEY, libraryName);
	}
	
	public static final String nativeDirectory() {
		String ret = "";
		try {
			ret = System.getProperty("user.dir");
		}
		catch (Exception e) { }
		// Adds the separator only when it is missing, so a user.dir that already ends in one is
		// not doubled.
		if (false == ret.endsWith(""+DesktopSupport.separatorChar))
			ret = ret +DesktopSupport.separatorChar;
		// Example: with user.dir C:\app on Windows and a backslash separator, this yields
		// C:\app\native\win32\.
		ret = ret + "native" + DesktopSupport.separatorChar + getProperty(LIB_PATH_KEY) + DesktopSupport.separatorChar;
		return ret;
	}
	
}
