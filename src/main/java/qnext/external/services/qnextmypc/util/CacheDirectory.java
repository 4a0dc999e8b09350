/*
 * Static helpers for local client setup: reading the screen color depth, and creating and checking
 * a writable "MyPCCache" folder under a given root. createCacheDirectory returns the folder's
 * path, or null after logging why it failed.
 */
package qnext.external.services.qnextmypc.util;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCTrace;

public class CacheDirectory
{
  private static final String cacheFolderName = "MyPCCache";

  /**
   * Returns 0 when the toolkit call throws any Exception or Error, after tracing it.
   */
  public static int getColorDepth() {
    int bits = 0;

    try {
      bits = Toolkit.getDefaultToolkit().getColorModel().getPixelSize();
    }
    catch(Exception x) {
      MyPCTrace.logException(x);
    }
    catch(Error err) {
      MyPCTrace.logError(err);
    }

    return bits;    
  }
  
  public static String createCacheDirectory(String rootCacheFolder) {
    File root = null;

    if(null != rootCacheFolder) {
      root = new File(rootCacheFolder);
    }

    // The root must already exist and be a directory; a null or missing root gives null.
    boolean valid = (null != root && false != root.exists() && false != root.isDirectory())? true : false;

    if(false == valid) {
      Debug.log("Invalid base cache path: " + rootCacheFolder, Debug.ErrorLevel.WARN, false);
      return null;
    }

    File cacheFolder = new File(rootCacheFolder, cacheFolderName);

    if(true == cacheFolder.exists()) {
      if(false == cacheFolder.isDirectory()) {
        Debug.log("File with the cache folder name exist. It will be deleted: " +
                  cacheFolder, Debug.ErrorLevel.WARN, false);        
      }

      // File.delete removes a plain file or an empty folder, so a non-empty existing cache folder
      // stays and is reused below.
      cacheFolder.delete();
    }

    if(false == cacheFolder.exists()) {
      cacheFolder.mkdirs();
    }

    valid = (false != cacheFolder.exists() && false != cacheFolder.isDirectory())? true : false;

    if(false == valid) {
      Debug.log("Invalid cache directory: " + cacheFolder, Debug.ErrorLevel.WARN, false);
      return null;
    }

    try {
      // verifies that files can be written into the cache folder
      File test = File.createTempFile("MyPCTemp", ".qn", cacheFolder);      
      // The check passes only if a temp file could be created and then deleted again.
      boolean checked = (null != test && true == test.delete())? true : false;

      if(false == checked) {
        Debug.log("There no write permission in the cache folder: " + cacheFolder, Debug.ErrorLevel.WARN, true);
        return null;
      }
    }
    catch(IOException iox) {
      Debug.logExceptionAt(iox, Debug.ErrorLevel.WARN);
      return null;
    }

    return cacheFolder.getPath();
  }
}
