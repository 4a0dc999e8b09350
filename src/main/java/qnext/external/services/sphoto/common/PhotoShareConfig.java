/*
 * Describes the photo module to the node service framework: its fixed names and product code,
 * localized location titles, window dimensions per size class, and the photo store. One shared
 * instance is created lazily by getInstance. The photo store is built on the first request and
 * released by destroy, after which the next getPhotoStore call builds a new one. Both of those
 * steps lock on the instance.
 */
package qnext.external.services.sphoto.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.gui.skin.SkinDimensions;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;

/**
 * Module wide configuration.
 *
 */
public class PhotoShareConfig extends NodeServiceBase
  {
    private static final String CONFIG_PROPERTIES_NAME = "PhotoShare.Config.Properties";
    /**
     * Fallback sizes chosen by getDimension: size 1 uses SMALL_SIZE, size 2 uses LARGE_SIZE, and 0
     * or any other value uses DEFAULT_SIZE.
     */
    public static final Dimension DEFAULT_SIZE = new Dimension(570, 425);
    public static final Dimension SMALL_SIZE = new Dimension(560, 390);
    public static final Dimension LARGE_SIZE = new Dimension(2048, 2048);
    public static final String JPEG_EXTENSION = "jpg";

    /**
     * Created once per instance by the inherited createSettings and returned unchanged by
     * getSettings.
     */
    private final NodeServiceBase.Settings settings = createSettings();
    private static PhotoShareConfig INSTANCE;
    private Tuid.Factory photoStore;


    private PhotoShareConfig()
      {
      }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NodeServiceBase getInstance()
      {
        if (null == INSTANCE)
          {
            INSTANCE = new PhotoShareConfig();
          }
        return INSTANCE;
      }


    @Override
    public String getShortName()
      {
        return "photo";
      }


    @Override
    public String getProductCode()
      {
        return "PLPHT";
      }


    @Override
    public String getDisplayName()
      {
        return "Photo";
      }


    @Override
    public String getLocationName(int location)
      {
        // Locations 1, 2 and 3 map to the configuration, client and service titles; any other id
        // logs a warning and falls through to the superclass result.
        if (location == 1)
          {
            return PhotoLocaleSkin.titleFor(PhotoLocaleSkin.configurationNameId);
          }
        else if (location == 2)
          {
            return PhotoLocaleSkin.titleFor(PhotoLocaleSkin.clientNameId);
          }
        else if (location == 3)
          {
            return PhotoLocaleSkin.titleFor(PhotoLocaleSkin.serviceNameId);
          }
        else
          {
            DebugLog.log("Invalid location id: " + location, DebugLog.LogLevel.WARNING, true);
          }
        return super.getLocationName(location);
      }


    @Override
    public Dimension getDimension(Skin skin, int locationId, int size)
      {
        Dimension defaultDimension;
        if (size == 2)
          {
            defaultDimension = LARGE_SIZE;
          }
        else if (size == 1)
          {
            defaultDimension = SMALL_SIZE;
          }
        else
          {
            defaultDimension = DEFAULT_SIZE;
          }
        // Only location 1 reads its size from the skin's config properties, passing the chosen
        // default to SkinDimensions.read; e.g. size 1 at location 2 logs a warning and returns
        // 560x390.
        if (locationId == 1)
          {
            return SkinDimensions.read(skin, CONFIG_PROPERTIES_NAME, size, defaultDimension);
          }
        else
          {
            DebugLog.log("Invalid location id: " + locationId, DebugLog.LogLevel.WARNING, true);
          }
        return defaultDimension;
      }


    @Override
    public String getFolderName()
      {
        return "photo";
      }


    @Override
    public String getModuleName()
      {
        return "sphoto";
      }


    @Override
    public NodeServiceBase.Settings getSettings()
      {
        return settings;
      }


    @Override
    public Tuid.Factory getPhotoStore()
      {
        synchronized (this)
          {
            if (null == photoStore)
              {
                photoStore = createPhotoStore();
              }
          }
        return photoStore;
      }


    @Override
    public void destroy()
      {
        synchronized (this)
          {
            // Clearing the field under the same lock as getPhotoStore makes a later call create a
            // fresh store instead of returning the disposed one.
            Disposer.dispose(photoStore);
            photoStore = null;
          }
      }
      
      
    @Override
    public boolean isEnabledByDefault()
      {
        return true;
      }
  }
