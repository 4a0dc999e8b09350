/*
 * Holds the file-sharing service's fixed identity and layout settings as one lazily created shared
 * instance. The ServiceBase hooks it overrides return constant names, a default dialog size that
 * only dialog id 1 may enlarge from skin properties, and titles for label ids 1 to 3. The
 * remaining public getters only forward to those hooks or to inherited getters, or return fixed
 * values, so several names share one answer.
 */
package qnext.external.services.file.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.common.gui.FileStrings;

/**
 * Singleton. getInstance creates the instance lazily under the class lock, so concurrent first
 * calls still share one instance. It is also the constants of the file sharing plug-ins
 * (ServiceConstants), from the names and sizes of the service.
 */
public final class FileShareConfig extends ServiceBase implements ServiceConstants
{
	/**
	 * Passed to SkinUtils.findDimension when sizing dialog id 1.
	 */
	private static final String propertiesFile = "FileShare.Config.Properties";
	
	/**
	 * Stays null until the first getInstance call; the synchronized accessor is its only writer.
	 */
	private static FileShareConfig instance = null;
	
	/**
	 * Private, so the one instance can only come from getInstance.
	 */
	private FileShareConfig()
	{
		
	}
	
	public static synchronized FileShareConfig getInstance()
	{
		if (null == instance)
		{
			instance = new FileShareConfig();
		}
		return instance;
	}
	
	@Override
	public String getProductCode()
	{
		return "PLFT";
	}

	@Override
	public String getServiceName()
	{
		return "filetransfer";
	}
	
	@Override
	public String getPathName()
	{
		return "file";
	}

	@Override
	public String getDisplayName()
	{
		return "File";
	}

	@Override
	public Dimension getSkinSize(Skin skin, int dialogId, int borderSize)
	{
		// 580x380 is both the fallback and the minimum handed to the skin lookup; any id other
		// than 1 gets it back unchanged after an error log. getMinimumSize builds the same size on
		// its own, so editing one number leaves the other as it was.
		Dimension minSize = new Dimension(580, 380);
		if (dialogId == 1)
		{
			minSize = SkinUtils.findDimension(skin, propertiesFile, borderSize, minSize);
		}
		else
		{
			Logger.log("Invalid location id: " + dialogId, Logger.LogLevel.ERROR, true);
		}
		return minSize;
	}
	
	@Override
	public String getLabel(int labelId)
	{
		// Ids 1, 2 and 3 give the configuration, client and service titles; any other id, say 4,
		// logs a warning and takes ServiceBase's label instead.
		if (labelId == 1)
		{
			return FileStrings.getTitle(FileStrings.CONFIGURATION_NAME_ID);
		}
		else if (labelId == 2)
		{
			return FileStrings.getTitle(FileStrings.CLIENT_NAME_ID);
		}
		else if (labelId == 3)
		{
			return FileStrings.getTitle(FileStrings.FS_SERVICE_NAME_ID);
		}
		Logger.log("Invalid location id: " + labelId, Logger.LogLevel.WARN, true);
		return super.getLabel(labelId);
	}

	/**
	 * The accessors from here on forward to inherited getters or to the overrides above, so
	 * getProductId yields "PLFT" and getServiceKey, getCacheId and getCacheGroupName all yield
	 * "file".
	 */
	public String getIdentification()
	{
		return getServerName();
	}

	public String getClientIdentification()
	{
		return getClientName();
	}

	public String getClientVersion()
	{
		return getVersion();
	}

	public String getConfigurationIdentification()
	{
		return getConfigName();
	}

	public String getConfigurationVersion()
	{
		return getVersion();
	}

	public String getProductId()
	{
		return getProductCode();
	}

	public String getServiceKey()
	{
		return getPathName();
	}

	public String getTitle()
	{
		return getDisplayName();
	}

	public String getSessionName()
	{
		return getDisplayName();
	}

	public String getName(int part)
	{
		return getLocationName(part);
	}

	public String getText(int id)
	{
		return getLabel(id);
	}

	public String getResourceString(int id)
	{
		return getLabel(id);
	}

	public Dimension getDimension(Skin skin, int location, int kind)
	{
		return getSkinSize(skin, location, kind);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(580, 380);
	}

	public Insets getDefaultLocation()
	{
		return getInsets();
	}

	/**
	 * Fixed answers: no screen use, no encryption and a single connection.
	 */
	public boolean isUseScreen()
	{
		return false;
	}

	public boolean isEncryptionEnabled()
	{
		return false;
	}

	public int getConnectionCount()
	{
		return 1;
	}

	public String getCacheId()
	{
		return getPathName();
	}

	public String getCacheGroupName()
	{
		return getPathName();
	}

	/**
	 * Prefixes are the product code plus a size suffix, for example "PLFT.Small".
	 */
	public String getSmallSkinPrefix()
	{
		return getProductCode() + ".Small";
	}

	public String getMediumSkinPrefix()
	{
		return getProductCode() + ".Medium";
	}

	public String getLargeSkinPrefix()
	{
		return getProductCode() + ".Large";
	}

	public String getMenuSkinPrefix()
	{
		return getProductCode() + ".Menu";
	}
}
