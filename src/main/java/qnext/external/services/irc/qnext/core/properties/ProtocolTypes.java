package qnext.external.services.irc.qnext.core.properties;

/**
 * The kinds of IRC session settings: those of a zone (DEFAULT) and those of a client.
 */
public class ProtocolTypes {

	public enum Type {
		DEFAULT, CLIENT
	}
}
