/*
 * Codes for which message kinds are logged; LoggingGui maps its private, channel and status boxes
 * onto them.
 */
package qnext.external.services.irc.qnext.gui.qnext.logging;

/**
 * Message logging modes.
 */
public interface LoggingModes {

	/** Logging is off */
	final int MODE_OFF = 0;
	
	final int MODE_CHANNEL = 1;
	
	final int MODE_PRIVATE = 2;
	
	final int MODE_STATUS = 3;
	
	final int MODE_PRIVATE_CHANNEL = 4;
	
	final int MODE_CHANNEL_STATUS = 5;
	final int MODE_PRIVATE_STATUS = 6;
	final int MODE_ALL = 7;
}
