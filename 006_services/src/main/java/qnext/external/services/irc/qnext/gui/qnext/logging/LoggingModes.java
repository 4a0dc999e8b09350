package qnext.external.services.irc.qnext.gui.qnext.logging;

/**
 * Message logging modes.
 */
public interface LoggingModes {

	/** Logging is off */
	final int MODE_OFF = 0;
	
	/**
	 * Values are not bit masks; each names one A/B/C check box combination.
	 */
	final int MODE_CHANNEL = 1;
	
	final int MODE_PRIVATE = 2;
	
	final int MODE_CHANNEL_PRIVATE = 3;
	
	final int MODE_ALL_FLAG = 4;
	
	final int MODE_FLAG_K = 5;
	final int MODE_FLAG_L = 6;
	final int MODE_FLAG_KL = 7;
}
