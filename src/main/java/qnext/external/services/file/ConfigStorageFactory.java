/*
 * Builds KFSConfigStorage objects from a file name or raw data, and turns a storage's
 * VirtualFolders container back into XML. Serialization never throws for a missing or empty
 * container: it logs an error and returns an empty string.
 */
package qnext.external.services.file;

import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;

public class ConfigStorageFactory
{

	public KFSConfigStorage createStorage(String aFileOrData)
	{
		KFSConfigStorage res = new KFSConfigStorage (aFileOrData);
		return res;
	} // end createStorage

	public String serializeConfig(KFSConfigStorage storage)
	{
		String result = "";
		VirtualFolders container = storage.getContainer ();
		if ((null != container) && (container.count () > 0))
		{
			result = container.toXml ();
		}
		else
		{
			Logger.logMessage ("Cannot save configuration. Empty container!",
					LogLevel.ERROR, false);
		}
		return result;
	} // end serializeConfig
} // end ConfigStorageFactory
