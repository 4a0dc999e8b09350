package qnext.external.services.core.system.util;

import java.io.File;

/**
 * What the services see of the client they run in, and the separators of this system.
 */
public class ApplicationState {

	/** The client runs; the services are loaded by a running client, so this is their state. */
	public static final int RUNNING = 1;

	/** The separator of folder names in a path. */
	public static final char blackList = File.separatorChar;

	public static final String NEWLINE = System.getProperty("line.separator", "\n");
	public static final String LINE_SEPARATOR = NEWLINE;

	public static int getState() {
		return RUNNING;
	}
}
