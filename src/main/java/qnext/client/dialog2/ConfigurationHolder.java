package qnext.client.dialog2;

import qnext.client.server.QNextServer;
import qnext.client.user.ServiceConnection;

/**
 * Holds the service of a zone whose configuration is being edited: what the configuration's API
 * stores goes into it.
 */
public interface ConfigurationHolder
{
	public QNextServer getServer();

	public ServiceConnection getConfigurationData();
}
