package qnext.external.services.irc.core.command;

import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcUtil;

/**
 * The chain of command modules of one window; the module registered last is asked first.
 */
public class CommandTable {
	private static final ThreadLocal EXECUTING = new ThreadLocal();
	private CommandModule head;

	/** The window whose command runs on this thread now, or null. */
	public static IrcSession getExecutingSession() {
		return (IrcSession) EXECUTING.get();
	}

	public synchronized void register(CommandModule module) {
		module.next = head;
		if (module.commands == null) {
			module.commands = this;
		}
		head = module;
	}

	/** Runs a line that starts with '/'. */
	public void execute(IrcSession session, String line) {
		String[] words = IrcUtil.split(line);
		if (words.length == 0 || head == null) {
			return;
		}
		String command = words[0].substring(1).toLowerCase();
		Object outer = EXECUTING.get();
		EXECUTING.set(session);
		try {
			head.handleCommand(session, command, words, IrcUtil.rests(line));
		} finally {
			EXECUTING.set(outer);
		}
	}
}
