/*
 * Holds the jukebox's fixed settings as static constants, some read once through DebugLog named
 * settings when the class loads, with the literal beside each as its fallback.
 */
package qnext.external.services.jukebox.common;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.develop.diagnostics.DebugLog;

public class JukeboxConfig
		implements CommonFlags
{


	/**
	 * Read once at class initialization, so a later change to this setting does not reach this
	 * field.
	 */
	public static final boolean showTreeMediaLibrary = DebugLog.getBoolean("ShowTreeMediaLibrary", false);

	public static final boolean showDebugInfo = false;

	public static final boolean useLocalCache = false;

	public static final String defaultLibraryPath = null;

	public static final boolean allowPreview = false;

	public static final long shortCacheTimeout = 120000L;

	public static final long pollInterval = 30000L;

	public static final long retryDelay = 10000L;

	/**
	 * Also the fallback for mediaLibraryCacheExpiration below, so changing it moves that value
	 * when the named setting is absent.
	 */
	public static final long longCacheLifetime = 2592000000L;

	/**
	 * Cache lifetimes can be overridden through the named settings.
	 */
	public static final long mediaLibraryCacheExpiration = DebugLog.getLong("TimeMediaLibraryCacheExpiration", longCacheLifetime);

	public static final long defaultChunkCacheExpiration = 259200000L;
	public static final long chunkCacheExpiration = DebugLog.getLong("TimeChunkCacheExpiration", defaultChunkCacheExpiration);

	public static final long defaultMediaCacheExpiration = 864000000L;
	public static final long mediaCacheExpiration = DebugLog.getLong("TimeMediaCacheExpiration", defaultMediaCacheExpiration);

	/**
	 * Fallback for maxMediaCacheEntries when MaxMediaCacheEntries is not set.
	 */
	public static final int maxCacheEntries = 20000;

	public static final int maxMediaCacheEntries = DebugLog.getInt("MaxMediaCacheEntries", maxCacheEntries);

	public static final boolean enableCacheEviction = false;

}
