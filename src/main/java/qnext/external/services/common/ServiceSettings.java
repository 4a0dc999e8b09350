package qnext.external.services.common;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Switches of the services' diagnostics, read from the debug settings like the other flags.
 */
public final class ServiceSettings
{
	/** Whether a client installs the node viewer's key handler (off unless "NodeViewerKey" is set). */
	public static final boolean keyHandlerEnabled = DebugLog.getBoolean("NodeViewerKey", false);

	private ServiceSettings()
	{
	}
}
