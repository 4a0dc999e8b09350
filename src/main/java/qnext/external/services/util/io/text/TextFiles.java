package qnext.external.services.util.io.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import qnext.external.services.debug.Debug;

/**
 * Writes text files.
 */
public class TextFiles {

	/**
	 * Writes the text to the file, after its content when append is set; a failure is only
	 * logged.
	 */
	public static void appendText(String text, File file, boolean append) {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			writer.write(text);
		} catch (IOException e) {
			Debug.logExceptionAt(e, Debug.ErrorLevel.INFO);
		} finally {
			if (null != writer) {
				try {
					writer.close();
				} catch (IOException e) {
					Debug.logExceptionAt(e, Debug.ErrorLevel.INFO);
				}
			}
		}
	}
}
