package qnext.external.services.jukebox.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.develop.diagnostics.DebugLog;
import javazoom.jl.decoder.JavaLayerHook;
import javazoom.jl.decoder.JavaLayerUtils;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.services.api.ResourceAPI;

/**
 * This singleton class registers the jukebox service configuration.
 */
public class JukeboxService extends NodeServiceBase implements ServiceConstants
{

	/*-----------------------------------------------------------
	Constants
	-----------------------------------------------------------*/


	/**
	 * Skin entry for the configuration dialog size.
	 */
	private static final String configSkinName = "Jukebox.Config.Properties";


	/**
	 * Dimensions used for jukebox properties dialog
	 */
	private static final Dimension defaultSize = new Dimension(490, 360);
	/**
	 * The same Dimension instance as defaultSize. Since Dimension is mutable, changing one changes
	 * both.
	 */
	private static final Dimension mediumSize = defaultSize;
	private static final Dimension largeSize = new Dimension(2048, 2048);


	/**
	 * Default dimensions
	 */
	public static final Dimension smallSize = new Dimension(300, 250);


	/*-----------------------------------------------------------
	Data members
	-----------------------------------------------------------*/


	/**
	 * The one and only instance.
	 */
	private static JukeboxService instance;




	/*-----------------------------------------------------------
	Constructors
	-----------------------------------------------------------*/



	/**
	 * Hide the default constructor
	 */
	private JukeboxService()
	{
	}


	/**
	 * Get the one and only instance of this singleton class.
	 */
	public static synchronized JukeboxService getInstance()
	{
		// Synchronized, so the decoder hook is installed only once, together with the single
		// instance.
		if (null == instance)
		{
			instance = new JukeboxService();

			// Register a resource loader for the decoder library
			final JavaLayerHook loader = new ServiceResourceLoader();
			JavaLayerUtils.setHook(loader);
		}

		return instance;
	}







	/*-----------------------------------------------------------
	Public methods
	-----------------------------------------------------------*/



	/**
	 * Return unique product identifier.
	 */
	@Override
	public final String getProductId()
	{
		return "PLJB";
	}


	/**
	 * Return the service key.
	 */
	@Override
	public String getServiceKey()
	{
		return "jukebox";
	}


	@Override
	public String getDisplayName()
	{
		return "Jukebox";
	}


	@Override
	public final String getFolderName()
	{
		return "jukebox";
	}


	@Override
	public String getLocationName(int locationId)
	{
		String name;
		// Ids 1 to 3 map to localized names. Any other id is logged and falls back to the base
		// class.
		if (locationId == 1)
		{
			name = KJBSkinLocale.titleOf(KJBSkinLocale.configurationNameId);
		}
		else if (locationId == 2)
		{
			name = KJBSkinLocale.titleOf(KJBSkinLocale.clientNameId);
		}
		else if (locationId == 3)
		{
			name = KJBSkinLocale.titleOf(KJBSkinLocale.serviceNameId);
		}
		else
		{
			DebugLog.log("Invalid location id: " + locationId, DebugLog.ErrorLevel.INFO, true);
			name = super.getLocationName(locationId);
		}
		return name;
	}


	@Override
	public Dimension getSkinSize(Skin skin, int location, int uisize)
	{
		Dimension dim;
		// uisize 2 selects large, 1 selects medium, and any other value selects the default size.
		// The returned objects are shared constants, not copies.
		if (uisize == 2)
		{
			dim = largeSize;
		}
		else if (uisize == 1)
		{
			dim = mediumSize;
		}
		else
		{
			dim = defaultSize;
		}
		// Only location 1 consults the skin for a size. Other locations are logged and keep the
		// size chosen above.
		if (location == 1)
		{
			dim = SkinUtils.findDimension(skin, configSkinName, uisize, dim);
		}
		else
		{
			DebugLog.log("Invalid location id: " + location, DebugLog.ErrorLevel.INFO, true);
		}
		return dim;
	}


	public boolean hasSettings()
	{
		return true;
	}


	@Override
	public Dimension getDefaultSize()
	{
		return smallSize;
	}




	public String getProductCode()
	{
		return getProductId();
	}


	public String getShortName()
	{
		return getServiceKey();
	}


	/** The prefix of the names of the client's cache: the client's identification. */
	public String getRuntimeFlavor()
	{
		return getClientIdentification();
	}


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


	public String getTitle()
	{
		return getDisplayName();
	}


	/** The wizard keeps the page to come back to under this name, and asks for it by the service key. */
	public String getSessionName()
	{
		return getServiceKey();
	}


	public String getName(int part)
	{
		return getLocationName(part);
	}


	/** The name of the service's part at that location: 1 the configuration, 2 the client, 3 the server. */
	public String getText(int id)
	{
		return getLocationName(id);
	}


	public String getResourceString(int id)
	{
		return getText(id);
	}


	public Dimension getMinimumSize()
	{
		return smallSize;
	}


	public Insets getDefaultLocation()
	{
		return new Insets(0, 0, 0, 0);
	}


	public boolean isUseScreen()
	{
		return false;
	}


	public boolean isEncryptionEnabled()
	{
		return false;
	}


	/** One connection to each peer. */
	public int getConnectionCount()
	{
		return 1;
	}


	public String getCacheId()
	{
		return getServiceKey();
	}


	public String getCacheGroupName()
	{
		return getServiceKey();
	}


	public String getSmallSkinPrefix()
	{
		return getProductId() + ".Small";
	}


	public String getMediumSkinPrefix()
	{
		return getProductId() + ".Medium";
	}


	public String getLargeSkinPrefix()
	{
		return getProductId() + ".Large";
	}


	public String getMenuSkinPrefix()
	{
		return getProductId() + ".Menu";
	}


	/**
	 * Loads decoder resources through the ResourceAPI.
	 */
	private static class ServiceResourceLoader
			implements JavaLayerHook
	{


		/**
		 * Class of the decoder library, used to locate its resources.
		 */
		private final Class resourceClass = (new JavaLayerUtils()).getClass();


		public InputStream getResourceAsStream(String resourcePath)
		{
			// Resources are fetched as whole byte arrays through ResourceAPI, looked up relative
			// to the decoder library's class, and served from memory.
			byte[] data = ResourceAPI.getServiceResource(resourceClass, resourcePath);
			InputStream inputStream = new ByteArrayInputStream(data);
			return inputStream;
		}
	}





}
