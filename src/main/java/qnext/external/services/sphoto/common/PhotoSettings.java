/*
 * Holds the photo module's switches as interface constants. Some are fixed at compile time; the
 * others are read once through DebugLog when the interface initializes, each with the fallback
 * given in its call.
 */
package qnext.external.services.sphoto.common;

import qnext.external.services.common.CommonSettings;
import qnext.external.services.develop.diagnostics.DebugLog;

public interface PhotoSettings extends CommonSettings
  {
    public static final boolean FULL_DEBUG_LOGGING = false;

    public static final boolean SLOW_SCALING = false;

    
    /**
     * Falls back to FULL_DEBUG_LOGGING, so it stays off unless the PrintImprovingTiles key turns
     * it on.
     */
    public static final boolean printImprovingTiles
      = DebugLog.getBoolean("PrintImprovingTiles", PhotoSettings.FULL_DEBUG_LOGGING);


    public static final boolean viewSolidTiles = DebugLog.getBoolean("ViewSolidTiles", false);

    public static final String startAlbum = null;

    public static final String startPhoto = null;

    public static final String START_SLIDESHOW = null;

    
    public static final boolean USE_FAST_LOAD = false;

    public static final boolean SHOW_TILE_BORDERS = false;

    public static final boolean USE_FAST_SCALING = false;

    /**
     * Number of entries for the image cache.
     */
    static final int DEFAULT_CACHE_ENTRIES = 20 * 1000;
    /**
     * ImageTreeRoot passes this as the entry limit of each cache it creates; it is 20,000 unless
     * MaxImageCacheEntries supplies another value.
     */
    public static final int MAX_CACHE_ENTRIES
      = DebugLog.getInt("MaxImageCacheEntries", PhotoSettings.DEFAULT_CACHE_ENTRIES);


    static final boolean hackedPhotoClient = DebugLog.getBoolean("HackedPhotoClient",
      false);
      
      
    public static final boolean enableWebPhoto = DebugLog.getBoolean("EnableWebPhoto",
        false);  
  }
