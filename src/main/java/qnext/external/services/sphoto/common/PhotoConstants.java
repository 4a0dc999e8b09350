package qnext.external.services.sphoto.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.SkinProviderFactory;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;

/**
 * The constants of the photo service that its server, client and configuration hand to the
 * common layer: the names of the three parts (PLPHTSRV, PLPHTCLNT, PLPHTCFG), versions, sizes,
 * icons and cache names, all taken from the module configuration PhotoShareConfig. They name the
 * frames of the shared panels and dialogs that the photo service shows (its skin provider).
 */
public class PhotoConstants implements ServiceConstants
  {
    private static PhotoConstants INSTANCE;

    private final PhotoShareConfig config = (PhotoShareConfig) PhotoShareConfig.getInstance();

    private PhotoConstants()
      {
      }

    public static synchronized ServiceConstants getInstance()
      {
        if (null == INSTANCE)
          {
            INSTANCE = new PhotoConstants();
            SkinProviderFactory.setSkinProvider(INSTANCE);
          }
        return INSTANCE;
      }

    public String getIdentification()
      {
        return config.getServerName();
      }

    public String getVersion()
      {
        return config.getVersion();
      }

    public String getClientIdentification()
      {
        return config.getClientName();
      }

    public String getClientVersion()
      {
        return config.getVersion();
      }

    public String getConfigurationIdentification()
      {
        return config.getConfigName();
      }

    public String getConfigurationVersion()
      {
        return config.getVersion();
      }

    public String getProductId()
      {
        return config.getProductCode();
      }

    public String getServiceKey()
      {
        return config.getShortName();
      }

    public String getTitle()
      {
        return config.getDisplayName();
      }

    public String getSessionName()
      {
        return config.getDisplayName();
      }

    public String getName(int part)
      {
        return config.getLocationName(part);
      }

    /** The text of a string id of PhotoLocaleSkin that has no skin to look it up in: its title. */
    public String getText(int id)
      {
        return PhotoLocaleSkin.titleFor(new Integer(id));
      }

    public String getResourceString(int id)
      {
        return getText(id);
      }

    public Icon getIcon(Class contentClass, int iconSize)
      {
        return config.getIcon(contentClass, iconSize);
      }

    public Dimension getDimension(Skin skin, int location, int kind)
      {
        return config.getDimension(skin, location, kind);
      }

    public Dimension getMinimumSize()
      {
        return PhotoShareConfig.SMALL_SIZE;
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

    public boolean useEncryption()
      {
        return isEncryptionEnabled();
      }

    /** One connection to each peer. */
    public int getConnectionCount()
      {
        return 1;
      }

    public String getCacheId()
      {
        return config.getShortName();
      }

    public String getCacheGroupName()
      {
        return config.getShortName();
      }

    public String getSmallSkinPrefix()
      {
        return config.getProductCode() + ".Small";
      }

    public String getMediumSkinPrefix()
      {
        return config.getProductCode() + ".Medium";
      }

    public String getLargeSkinPrefix()
      {
        return config.getProductCode() + ".Large";
      }

    public String getMenuSkinPrefix()
      {
        return config.getProductCode() + ".Menu";
      }
  }
