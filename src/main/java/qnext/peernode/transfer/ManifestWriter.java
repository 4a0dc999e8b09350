/*
 * Builds the compact manifest that ManifestReader parses. Each append adds a path line and a
 * timestamp line to one buffer and a value line to the other.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

public final class ManifestWriter {
	StringBuffer pathLines = new StringBuffer();
	StringBuffer valueLines = new StringBuffer();

	String lastDirectory = "";
	String lastValue = "";

	protected void append(String fullPath, String value, long timestamp) {
		int slashIndex = fullPath.lastIndexOf("/");
		String directory;
		if (slashIndex < 0) {
			directory = "";
		} else {
			directory = fullPath.substring(0, slashIndex + 1);
		}
		String pathLine;
		// A path in the same non-empty directory as the previous one is written as "*" plus its
		// file name. For example, "/a/b/x.txt" then "/a/b/y.txt" writes "/a/b/x.txt" and "*y.txt".
		// A path without "/" is always written in full.
		if (directory.equals(lastDirectory) && lastDirectory.length() > 0) {
			pathLine = new StringBuffer().append("*").append(fullPath.substring(lastDirectory.length())).toString();
		} else {
			pathLine = fullPath;
		}
		pathLines.append(new StringBuffer().append(Toolbox.replaceAll(pathLine, "\n", "&#x0A;")).append("\n").append(timestamp)
				.append("\n").toString());
		lastDirectory = directory;

		// Newlines are escaped as "&#x0A;", and null is written as "&null;".
		String valueText = (value == null) ? "&null;" : Toolbox.replaceAll(value, "\n", "&#x0A;");
		String valueLine = valueText;
		// A value equal to the previous escaped value is written as "*", and the reader restores
		// it from its own last value.
		if (valueText.equals(lastValue)) {
			valueLine = "*";
		}
		valueLines.append(new StringBuffer().append(valueLine).append("\n").toString());
		lastValue = valueText;
	}

	protected String getPathsText() {
		return pathLines.toString();
	}

	protected String getValuesText() {
		return valueLines.toString();
	}
}
