package qnext.external.services.lib.framework.filter;

/**
 * The states of a filter's life (FilterStateMachine moves a filter through NEW, INITIALIZED,
 * CONNECTED, STARTED, STOPPED, HALTED, DISCONNECTED and DESTROYED) and the results the filters
 * report.
 */
public enum FilterState {
	UNDEFINED, NEW, UNINITIALIZED, INITIALIZING, INITIALIZED, CONNECTING, CONNECTED, STARTED, RUNNING, STOPPING,
	STOPPED, HALTED, DISCONNECTED, DESTROYED, READY, DONE, SUCCESS, NONE, MIXED, DO, BYTE, FORWARD
}
