package qnext.external.services.irc.qnext.core.properties;

/**
 * Reads and writes the IRC settings by name.
 */
public interface PropertyAccess {
	String getProperty(String key);

	void setProperty(String key, String value);
}
