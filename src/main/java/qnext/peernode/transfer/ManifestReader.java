/*
 * Decodes the two texts ManifestWriter produces into parallel names, values and timestamps arrays
 * of count entries. namesText holds a path line and then a timestamp line for each entry, and
 * valuesText holds one line per entry.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import java.util.StringTokenizer;

public final class ManifestReader {
	protected String[] names = new String[0];
	protected String[] values = new String[0];
	protected long[] timestamps = new long[0];
	protected int count = 0;

	protected ManifestReader(String namesText, String valuesText) {
		if (valuesText == null)
			valuesText = "";

		StringTokenizer nt = new StringTokenizer(namesText, "\n");
		// The split uses limit -1 so empty value lines keep their position; the names tokenizer
		// instead skips empty lines.
		String[] vt = valuesText.split("\n", -1);

		count = nt.countTokens() / 2;

		names = new String[count];
		values = new String[count];
		timestamps = new long[count];

		int index = 0;
		String lastValue = "", lastDir = "";
		String filename, value;
		int slashIndex;
		long timestamp;
		while (nt.hasMoreTokens()) {
			// build filename (accounting for "*"s)
			filename = Toolbox.replaceAll(nt.nextToken(), "&#x0A;", "\n");
			// A leading "*" means the same directory as the last full path, so "/a/b/x.txt"
			// followed by "*y.txt" gives "/a/b/y.txt".
			if (filename.startsWith("*")) {
				filename = new StringBuffer().append(lastDir).append(filename.substring(1)).toString();
			} else {
				slashIndex = filename.lastIndexOf("/");
				if (slashIndex < 0) {
					lastDir = "";
				} else {
					lastDir = filename.substring(0, slashIndex + 1);
				}
			}

			// get timestamp
			timestamp = Long.parseLong(nt.nextToken());

			// get value
			value = Toolbox.replaceAll(vt[index], "&#x0A;", "\n");
			if (value.equals("*")) {
				value = lastValue;
			} else {
				lastValue = value;
			}
			// lastValue keeps the marker text, so a "*" after "&null;" is null again.
			if (value.equals("&null;"))
				value = null;

			names[index] = filename;
			values[index] = value;
			timestamps[index] = timestamp;

			index++;
		}
	}
}
