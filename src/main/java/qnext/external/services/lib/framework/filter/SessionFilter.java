package qnext.external.services.lib.framework.filter;

/**
 * A filter that works in sessions: it does its part only between startSession and stopSession.
 */
public interface SessionFilter {

	FilterResult startSession();

	FilterResult stopSession();
}
