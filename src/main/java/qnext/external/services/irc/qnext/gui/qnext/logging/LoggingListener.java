/*
 * Receives logging changes from LoggingGui: the log target when added, then each changed mode or
 * flag on commit.
 */
package qnext.external.services.irc.qnext.gui.qnext.logging;

import qnext.external.services.irc.qnext.core.server.ServerRegistry;

public interface LoggingListener extends LoggingModes {

	void bindLogTarget(ServerRegistry logTarget);
	
	void setLoggingMode(int mode); 
	
	void setFlagK(boolean flag);
	
	void setFlagL(boolean flag);
}
