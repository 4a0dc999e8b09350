package qnext.external.services.irc.qnext.alias2;

/**
 * An alias whose name is not a slash command.
 */
public class InvalidAliasException extends AliasException {
	public InvalidAliasException(String message) {
		super(message);
	}
}
