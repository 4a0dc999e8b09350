package qnext.external.services.irc.core;

/**
 * The texts of the engine's message codes (CoreMessageCodes), with their arguments put in.
 */
public interface MessageSource {
	String get(int messageId);

	String format(int messageId, String parameter1);
}
