package qnext.external.services.lib.framework.filter;

/**
 * How a step of a filter went.
 */
public enum FilterResult {
	SUCCESS, ERROR
}
