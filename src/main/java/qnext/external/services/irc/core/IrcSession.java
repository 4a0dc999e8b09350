package qnext.external.services.irc.core;

import qnext.external.services.irc.core.command.CommandModule;
import qnext.external.services.irc.core.command.CommandTable;
import qnext.external.services.irc.core.command.CoreCommands;

/**
 * The command context of one window: the lines the user types run here, slash commands through
 * the window's chain of command modules, other text as a message to the window's target.
 */
public abstract class IrcSession {
	protected final IrcContext context;
	private final CommandTable commands = new CommandTable();

	protected IrcSession(IrcContext context) {
		this.context = context;
		commands.register(new CoreCommands(context));
	}

	public CommandTable getCommands() {
		return commands;
	}

	public void registerModule(CommandModule module) {
		commands.register(module);
	}

	/** Shows a line in the window. */
	public abstract void report(String text);

	/** The user's nick. */
	public abstract String getNickname();

	/** Sends plain text to the window's target. */
	public abstract void say(String text);

	/** Runs a line as the user typed it; "//" at the start sends a line that starts with '/'. */
	public void sendUserString(String line) {
		if (line.startsWith("/") && !line.startsWith("//")) {
			commands.execute(this, line);
		} else if (line.length() > 0) {
			say(line.startsWith("//") ? line.substring(1) : line);
		}
	}
}
