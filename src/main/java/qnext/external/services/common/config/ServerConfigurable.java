package qnext.external.services.common.config;

/**
 * A service part whose stored server configuration is an object of a known class.
 */
public interface ServerConfigurable {

	Class getConfigClass();
}
