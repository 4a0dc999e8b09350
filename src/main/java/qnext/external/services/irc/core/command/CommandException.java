package qnext.external.services.irc.core.command;

/**
 * A slash command that cannot run as typed; its message says why.
 */
public class CommandException extends Exception {
	public CommandException(String message) {
		super(message);
	}
}
