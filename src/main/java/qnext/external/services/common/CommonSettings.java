package qnext.external.services.common;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * The switches of the photo service's copy of the common library: {@link CommonFlags} and the
 * ones that only this copy reads.
 */
public interface CommonSettings extends CommonFlags {

	/** Whether the subscribers of a node hear of it when the node set reports it. */
	boolean USE_OBERSERVER_PATTERN = notifySubscriptions;

	/**
	 * Whether the subscribers of a child that waits for its parent get the parent's entry of the
	 * child; read from the debug property "CompatibilityMode".
	 */
	boolean compatibilityMode = DebugLog.getBoolean("CompatibilityMode", false);

	/** Whether the node viewer takes the client's skin instead of its own; debug property "UseGlobalSkin". */
	boolean useGlobalSkin = DebugLog.getBoolean("UseGlobalSkin", false);
}
