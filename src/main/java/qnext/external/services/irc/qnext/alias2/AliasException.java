package qnext.external.services.irc.qnext.alias2;

/**
 * An alias that cannot expand: its message names the alias.
 */
public class AliasException extends Exception {
	public AliasException(String message) {
		super(message);
	}
}
