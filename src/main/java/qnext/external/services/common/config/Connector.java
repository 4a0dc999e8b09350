package qnext.external.services.common.config;

/**
 * Joins a service part to its configuration objects: the one that server and clients share
 * (client configuration) and the server's own.
 */
public interface Connector {

	void start();

	void stop();

	Object getClientConfiguration();

	void setClientConfiguration(Object configuration);

	Object getServerConfiguration();
}
