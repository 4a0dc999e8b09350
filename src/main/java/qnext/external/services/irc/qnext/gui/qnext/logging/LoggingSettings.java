/*
 * Mutable logging mode plus the L and K flags; LoggingGui reads and writes the package-private
 * fields directly in commit and when refreshing its controls.
 */
package qnext.external.services.irc.qnext.gui.qnext.logging;

public class LoggingSettings implements LoggingModes {
	
	int loggingMode;
	boolean flagL;
	boolean flagK;

	public LoggingSettings(int loggingMode, boolean flagL, boolean flagK) {
		this.loggingMode = loggingMode;
		this.flagL = flagL;
		this.flagK = flagK;
	}

	public static LoggingSettings defaults() {
		// Logging off, L cleared, K set.
		return new LoggingSettings(MODE_OFF, false, true);	
	}
	
	public void setLoggingMode(int loggingMode) {
		this.loggingMode = loggingMode;
	}
	
	public void setFlagL(boolean flagL)	{
		this.flagL = flagL;
	}
	
	public void setFlagK(boolean flagK) {
		this.flagK = flagK;
	}
}
