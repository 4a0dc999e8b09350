package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * Interface to handle file system files.
 *
 */
public interface FileHandler {
	/**
	 * Called for each handled file.
	 * @param file file to handle
	 * @return <code>true</code> if file was handled else <code>false</code>
	 */
	public boolean handleFile(File file);
}
