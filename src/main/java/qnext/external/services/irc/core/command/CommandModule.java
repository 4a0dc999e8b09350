package qnext.external.services.irc.core.command;

import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcSession;

/**
 * One link of a window's chain of slash commands: a module handles the commands it knows and
 * hands every other one on to the module registered before it; the engine's own commands end the
 * chain.
 */
public class CommandModule {
	protected final IrcContext context;
	protected CommandTable commands;
	CommandModule next;

	public CommandModule(IrcContext context) {
		this(context, null);
	}

	public CommandModule(IrcContext context, CommandTable commands) {
		this.context = context;
		this.commands = commands;
	}

	/**
	 * @param command the command's name in lower case, without the slash
	 * @param commandWords the words of the line, the command first
	 * @param arguments element i is the line from word i on
	 */
	protected void handleCommand(IrcSession session, String command, String[] commandWords, String[] arguments) {
		if (next != null) {
			next.handleCommand(session, command, commandWords, arguments);
		}
	}

	/** Throws unless the line has at least count words after the command. */
	protected void requireArgs(String command, String[] commandWords, int count) throws CommandException {
		if (commandWords.length - 1 < count) {
			throw new CommandException(format(CoreMessageCodes.INTERPRETOR_INSUFFICIENT_PARAMETERS, command));
		}
	}

	protected String format(int code, String argument) {
		return context.formatText(code, argument);
	}

	protected String text(int code) {
		return context.getText(code);
	}
}
