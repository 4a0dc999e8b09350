/*
 * Stores and loads serialized assets in a CacheManager, under keys made of the Options prefix
 * followed by the content type's name, and either in a given root path or in the manager's default
 * location. Loading passes the bytes to the asset's deserializer, and storing passes the asset's
 * bytes with the expiry from Options. When the debug stream exists and measuring is switched on,
 * each get or put is timed in CPU ticks and logged.
 */
package qnext.external.services.common.cache;

import com.zalrelix.cache.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;

public class AssetCache implements CacheEntry {
   private static boolean measurePut = false;
   private static boolean measureGet = false;

   static {
      // The measuring flags are read only when a debug stream is configured; otherwise both stay
      // false and no timing code runs.
      if (null != CommonFlags.debugStream) {
         measurePut = DebugLog.getBoolean("MeasCachePut", true);
         measureGet = DebugLog.getBoolean("MeasCacheGet", true);
          if ((  true == measurePut ) || ( true == measureGet)) {
                     DebugLog.addFileStream(CommonFlags.debugStream, "S:\\services\\KDbg_Cache.log" ,
                             0);
          }
      }
   }

   public AssetCache(CacheManager cacheManager) {
      this.cacheManager = cacheManager;
      createOptions();
   }

   protected void createOptions() {
      options = new Options();
   }

   public static class Options {
      /**
       * 1000*60*60*24*3 = 259,200,000 ms, which is three days and fits in an int below
       * 2,147,483,647.
       */
      private long expiry = 1000 * 60 * 60 * 24 * 3;
      private String prefix = "";
      private String rootPath = null;

      public void setExpiry(long expiry) {
         this.expiry = expiry;
      }

      /**
       * Every asset gets the same value; the argument is not used here.
       */
      public long getExpiry(CacheableAsset asset) {
         return expiry;
      }

      public void setPrefix(String prefix) {
         this.prefix = prefix;
      }

      public String getPrefix() {
         return prefix;
      }

      public void setRootPath(String rootPath) {
         this.rootPath = rootPath;
      }

      public String getRootPath() {
         return rootPath;
      }
   }
   
   public final static long defaultExpiry =1000*60*60*24*3;

   public Options getOptions() {
      return options;
   }

   public void setOptions(Options options) {
      this.options = options;
   }

   protected String keyFor(ContentType type) {
      // Example: prefix "img_" and type name "logo" give the key "img_logo"; the default empty
      // prefix leaves the name unchanged.
      return options.getPrefix() + type.getName();
   }

   public boolean hasAsset(ContentType type) {
      String key = keyFor(type);
      return cacheManager.assetExists(key);
   }

   public boolean loadAsset(CacheLoadable asset) {
      return loadAssetFrom(asset, options.getRootPath());
   }

   /**
    * A null rootPath uses the manager's default location. A missing entry returns false, and
    * otherwise the result is whatever the asset's deserializeFrom reports.
    */
   public boolean loadAssetFrom(CacheLoadable asset, String rootPath) {
      String key = keyFor(asset.getCacheKey());
      long time = 0;
      if (( null != CommonFlags.debugStream) && (true == measureGet)) {
         time = NativeCpuMeasure.getCpuTick();
      }

      byte[] buffer;
      if (null != rootPath) {
         buffer = cacheManager.getAsset(key, rootPath);
      } else {
         buffer = cacheManager.getAsset(key);
      }

      if (( null != CommonFlags.debugStream) && (true == measureGet)) {
         time = NativeCpuMeasure.getCpuTick() - time;
         DebugLog.printToNamedStreamDefault(CommonFlags.debugStream, "<- " + time);
      }
      boolean result;
      if (null != buffer) {
         result = asset.deserializeFrom(buffer);
      } else {
         result = false;
      }
      return result;
   }

   public boolean storeAsset(CacheableAsset asset) {
      return storeAssetIn(asset, options.getRootPath());
   }

   /**
    * Returns false before any cache call when the asset has no bytes. Any Throwable from the key,
    * the expiry or the put also gives false.
    */
   public boolean storeAssetIn(CacheableAsset asset, String rootPath) {
      byte[] buffer = asset.getBytes();
      if (null == buffer) {
         return false;
      }
      boolean result = false;
      try {
         String key = keyFor(asset.getCacheKey());

         long expiry = options.getExpiry(asset);
         long time = 0;
         if (null != rootPath) {
            if ((null != CommonFlags.debugStream) && (true == measurePut))
               time = NativeCpuMeasure.getCpuTick();
            result = cacheManager.putAsset(key, buffer, expiry, rootPath);
            if ((null != CommonFlags.debugStream) && (true == measurePut)) {
               time = NativeCpuMeasure.getCpuTick() - time;
               DebugLog.printToNamedStreamDefault(CommonFlags.debugStream, "-> Pass "
                      + time);
            }
         } else {
            if ((null != CommonFlags.debugStream) && (true == measurePut))
               time = NativeCpuMeasure.getCpuTick();
            result = cacheManager.putAsset(key, buffer, expiry);
            if ((null != CommonFlags.debugStream) && (true == measurePut)) {
               time = NativeCpuMeasure.getCpuTick() - time;
               DebugLog.printToNamedStreamDefault(CommonFlags.debugStream, "-> "
                      + time);
            }
         }
      } catch (Throwable e) {
         result = false;
         e.printStackTrace();
      }
      return result;
   }

   public void removeAsset(ContentType type) {
      String key = keyFor(type);
      cacheManager.removeAsset(key);
   }

   public void setAssetExpiry(ContentType type, long timestamp) {
      String key = keyFor(type);
      cacheManager.setAssetExpiry(key, timestamp);
   }

   protected CacheManager cacheManager;
   protected Options options;

   private static int dumpCounter = 0;
   private static String dumpDir = "c:\\cacheDump";

   /**
    * The file name is dumpDir with the counter appended directly; for example, the first call in a
    * run ends in "1". The counter is static and shared by all instances. A missing entry still
    * creates an empty file, and the name is returned even when writing failed.
    */
   public String dumpAssetToFile(CacheLoadable asset) {
      String key = keyFor(asset.getCacheKey());
      byte[] buffer;
      if (null != options.getRootPath()) {
         buffer = cacheManager.getAsset(key, options.getRootPath());
      } else {
         buffer = cacheManager.getAsset(key);
      }
      String fileName;
      dumpCounter++;
      fileName = dumpDir + dumpCounter;
      File file = new File(fileName);
      FileOutputStream stream = null;
      try {
         try {
            stream = new FileOutputStream(file);
            if (null != buffer) {
               stream.write(buffer);
            }
         } catch (FileNotFoundException e) {
            DebugLog.logThrowable(e);
         } catch (IOException e) {
            DebugLog.logThrowable(e);
         }
      } finally {
         if (null != stream) {
            try {
               stream.close();
            } catch (IOException e) {
               DebugLog.logThrowable(e);
            }
         }
      }
      return fileName;
   }
}
