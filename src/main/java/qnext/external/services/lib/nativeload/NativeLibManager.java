/*
 * Builds the absolute path of a platform-specific native library from a directory and a base name,
 * loads it with System.load, and can first swap in a staged copy of that file stored under the
 * same path plus a suffix. replacePending compares modification times: when the installed file is
 * strictly newer the staged copy is deleted; otherwise the installed file is deleted and the
 * staged copy is renamed into its place. A single shared instance is handed out by the
 * synchronized getInstance, and replacePending reports its outcome with the three RESULT
 * constants.
 */
package qnext.external.services.lib.nativeload;

import java.io.File;

import qnext.external.services.develop.diagnostics.DebugLog;

public class NativeLibManager
{
   private static final boolean verbose = false;
   public static final int RESULT_UNCHANGED = 0;
   public static final int RESULT_RENAMED = 1;
   public static final int RESULT_FAILED = -1;
   public static final String PENDING_SUFFIX = ".pending";

   private static NativeLibManager instance = null;
   
   private NativeLibManager()
   {
   }
   
   public final static synchronized NativeLibManager getInstance()
   {
      if (null == instance) instance = new NativeLibManager();
      
      return instance;
   }
   
   /**
    * System.load needs an absolute file path, which getLibraryPath supplies; it throws
    * UnsatisfiedLinkError if that file cannot be linked.
    */
   public void load(String path, String name) throws SecurityException, UnsatisfiedLinkError
   {
      System.load(getLibraryPath(path, name));
   }
   
   public int replacePending(String path, String name, String suffix)
   {
      // Starts as RESULT_UNCHANGED and stays so when there is no staged file or when the staged
      // file is dropped for being older.
      int results = 0;
      String finalPath = getLibraryPath(path, name);
      // The suffix goes after the mapped file name, so "foo" with ".pending" on Linux gives
      // "libfoo.so.pending".
      String pendingPath = finalPath + suffix;
      File filePending = new File(pendingPath);

      try
      {
         if (filePending.exists())
         {
            File fileFinal = new File(finalPath);
            boolean replace = true;
            if (fileFinal.exists())
            {
               long last = fileFinal.lastModified();
               File fileDelete = null;
               // Equal timestamps fall through to the else branch, so on a tie the staged copy
               // wins.
               if (last > filePending.lastModified()) 
               {
                  //the installed library is newer, drop the pending one
                  fileDelete = filePending;
                  replace = false;
               }
               else fileDelete = fileFinal;
       
               // The boolean that delete returns is not checked, so a file that could not be
               // removed only shows up when renameTo returns false and the result becomes
               // RESULT_FAILED.
               try{fileDelete.delete();}
               catch (Exception ex){DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);}; 
            }
            if (replace) 
            {
               try
               {
                  results = (true == filePending.renameTo(fileFinal))?RESULT_RENAMED:RESULT_FAILED;
               }
               catch (Exception ex){results = RESULT_FAILED;DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);};
            }
 
         }
      } catch (Exception ex){results = RESULT_FAILED;DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.WARN);};
      // Every failure path, whether caught inside or outside, ends here with one warning naming
      // the target path.
      if (RESULT_FAILED == results) 
      {
         DebugLog.log("Cannot Update Properly Native Library: " + finalPath + "; from path: " + path + " and name: " + name, DebugLog.ErrorLevel.WARN, true);
      }

      return results;
   }
   
   protected String getLibraryPath(String path, String name)
   {
      // mapLibraryName adds the platform prefix and extension, for example "foo" becomes
      // "libfoo.so" on Linux and "foo.dll" on Windows.
      return new File(path,  System.mapLibraryName(name)).getAbsolutePath();
   }

}
