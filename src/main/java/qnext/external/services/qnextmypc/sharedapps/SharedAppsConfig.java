/*
 * Singleton configuration node for the shared-applications page that gives its table and check box
 * keys under the "SharedApps" section; like AccountConfig, it is created lazily under a lock and
 * tied to the same service.
 */
package qnext.external.services.qnextmypc.sharedapps;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.configuration.panel.ConfigurationNodeBase;
import qnext.external.services.qnextmypc.MyPCApplicationInfo;

class SharedAppsConfig
    extends ConfigurationNodeBase
{
    final String tableApplicationsLabel = getDottedPrefix()+"Table.Applications";
    final String enableControlLabel = getDottedPrefix()+"CheckBox.EnableControl";

	private static SharedAppsConfig instance = null;

	private SharedAppsConfig()
	{
	}

	public static synchronized SharedAppsConfig getInstance()
	{
		if (null == instance)
			instance = new SharedAppsConfig();
		return instance;
	}

	protected ServiceBase getServices()
	{
		return MyPCApplicationInfo.getInstance();
	}

	protected String getSuffix()
	{
		return "SharedApps";
	}
}
