package qnext.external.services.lib.filesystem.listing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists folders and finds free file names.
 */
public class FileLister {

	/**
	 * The files under dir, down to depth levels of folders (1: dir's own entries), or null when dir
	 * cannot be listed.
	 */
	public static File[] listFiles(File dir, int depth) {
		File[] entries = dir.listFiles();
		if (null == entries) {
			return null;
		}
		List result = new ArrayList();
		for (int i = 0; i < entries.length; i++) {
			result.add(entries[i]);
			if (depth > 1 && entries[i].isDirectory()) {
				File[] sub = listFiles(entries[i], depth - 1);
				if (null != sub) {
					for (int j = 0; j < sub.length; j++) {
						result.add(sub[j]);
					}
				}
			}
		}
		return (File[]) result.toArray(new File[result.size()]);
	}

	/** file itself when it does not exist, else the first free "name (n).ext" beside it. */
	public static File uniqueFile(File file) {
		if (!file.exists()) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = (dot > 0) ? name.substring(0, dot) : name;
		String ext = (dot > 0) ? name.substring(dot) : "";
		for (int n = 1;; n++) {
			File candidate = new File(file.getParentFile(), base + " (" + n + ")" + ext);
			if (!candidate.exists()) {
				return candidate;
			}
		}
	}
}
