package qnext.external.services.common;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * The switches of the services' common library. The debug ones are read from the debug
 * properties: the trace stream exists when "CommonTrace" is on, the node viewer is shown when
 * "ShowNodeViewer" is on.
 */
public interface CommonFlags {

	/** The name of the common trace stream; null when tracing is off. */
	String debugStream = DebugLog.getBoolean("CommonTrace", false) ? "CommonTrace" : null;

	boolean nodeViewerEnabled = DebugLog.getBoolean("ShowNodeViewer", false);

	/** Whether the node viewers hear of changed nodes; only when they are shown. */
	boolean NOTIFY_TREE_VIEWERS = nodeViewerEnabled;

	/** Whether nodes may be subscribed to. */
	boolean SUBSCRIPTIONS_ENABLED = true;

	/** Whether the subscribers of a node hear of its new data. */
	boolean notifySubscriptions = true;
}
