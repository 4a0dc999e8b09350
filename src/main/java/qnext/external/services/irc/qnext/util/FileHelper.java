package qnext.external.services.irc.qnext.util;

import java.io.File;

import qnext.services.api.BaseAPI;

/**
 * File names of DCC transfers: safe folder names made of nicks, offered names cut to a relative
 * path, and opening a received file or its folder through the program.
 */
public class FileHelper {
	private final BaseAPI api;

	public FileHelper(BaseAPI api) {
		this.api = api;
	}

	/** The name with every character that a folder name cannot hold replaced by '_'. */
	public static String toSafeName(String name) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			b.append((Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') ? c : '_');
		}
		String safe = b.toString();
		return (safe.length() == 0 || safe.equals(".") || safe.equals("..")) ? "_" : safe;
	}

	/**
	 * An offered file name as a relative path of this system: quotes taken away, separators made
	 * this system's, leading separators and drive letters dropped.
	 */
	public static String normalizeFileName(String fileName) {
		String name = fileName.trim();
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}
		name = name.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		if (name.length() > 1 && name.charAt(1) == ':') {
			name = name.substring(2);
		}
		while (name.startsWith(File.separator)) {
			name = name.substring(1);
		}
		return name.length() == 0 ? "_" : name;
	}

	/** Opens the file with the program the system gives it. */
	public boolean open(File file) {
		return api.activateResource(file.getPath());
	}

	/** Shows the folder of the file. */
	public boolean explore(File file) {
		return api.exploreDirectory(file.getParent());
	}
}
