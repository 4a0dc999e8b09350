package qnext.external.services.irc.qnext.gui.qnext.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * Writes the lines the client's windows show into log files, as the logging settings say (check
 * box A private chats, B channels, C status windows; flag L one file a day, K time stamps): one
 * file a window, "folder/network/name.log" (with the day in the name under flag L), where the
 * network is the group of the server in the log target's list, else the server's name.
 */
public class ChatLog implements LoggingListener {
	private static final int PRIVATE = 1, CHANNEL = 2, STATUS = 4;
	/** The windows each mode logs, in the order of LoggingModes. */
	private static final int[] LOGGED = { 0, CHANNEL, PRIVATE, STATUS, PRIVATE | CHANNEL, CHANNEL | STATUS, PRIVATE | STATUS,
			PRIVATE | CHANNEL | STATUS };

	private final File folder;
	private ServerRegistry servers;
	private int mode;
	private boolean flagL;
	private boolean flagK;

	/** A log in that folder, starting from the settings that the logging page shows. */
	public ChatLog(File folder, LoggingSettings settings) {
		this.folder = folder;
		mode = settings.loggingMode;
		flagL = settings.flagL;
		flagK = settings.flagK;
	}

	public void bindLogTarget(ServerRegistry logTarget) {
		servers = logTarget;
	}

	public void setLoggingMode(int mode) {
		this.mode = mode;
	}

	public void setFlagK(boolean flag) {
		flagK = flag;
	}

	public void setFlagL(boolean flag) {
		flagL = flag;
	}

	/** Appends the line that the target's window shows, when windows of its kind are logged. */
	public synchronized void write(IrcTarget target, String line) {
		int kind = target.isStatus() ? STATUS : target instanceof IrcChannel ? CHANNEL : PRIVATE;
		if (mode < 0 || mode >= LOGGED.length || (LOGGED[mode] & kind) == 0) {
			return;
		}
		Date now = new Date();
		String server = target.getConnection().getServerName();
		ServerInfo info = servers == null ? null : servers.findByHost(server);
		File dir = new File(folder, fileName(info == null ? server : info.getGroupName()));
		String name = fileName(target.getName()) + (flagL ? new SimpleDateFormat(".yyyy-MM-dd").format(now) : "") + ".log";
		dir.mkdirs();
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), "UTF-8");
			try {
				out.write((flagK ? new SimpleDateFormat("[HH:mm:ss] ").format(now) : "") + line + System.getProperty("line.separator"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
		}
	}

	private static String fileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
