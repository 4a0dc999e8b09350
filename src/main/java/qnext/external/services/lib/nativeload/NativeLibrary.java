/*
 * Wraps one directory and library-name pair and loads it at most once per instance. load first
 * asks NativeLibManager to apply any ".pending" replacement, then loads the file, then calls the
 * initStatics hook, which subclasses override. A nonzero hook result counts as failure. Every
 * error, including linkage errors, is caught and logged, so callers only see the boolean.
 */
package qnext.external.services.lib.nativeload;

import qnext.external.services.develop.diagnostics.DebugLog;

public class NativeLibrary 
{
    private boolean loaded = false;
    private String path = null;
    private String name = null;
    public NativeLibrary(String arg, String brg)
    {
        path = arg;
        name = brg;
    }

    public final synchronized boolean load()
    {
        try
        {
            if (loaded)
            {
                DebugLog.log("Native module is already loaded: " + this, DebugLog.ErrorLevel.DEBUG, false);
                return true;
            }
    
            // The replacement result is ignored; loading goes ahead even when the swap failed,
            // using whatever file is now at the final path.
            NativeLibManager.getInstance().replacePending(path, name, ".pending");
            NativeLibManager.getInstance().load(path, name);
            // Throwing here sends control to the catch block, so the flag stays false and the
            // warning is logged.
            if (0 != initStatics()) throw new Exception("Cannot init static in Native code"); 
            loaded = true;
        }
        catch (Throwable thrown)
        {
            loaded = false;
            DebugLog.logThrowableAt(thrown, DebugLog.ErrorLevel.INFO);
        }
        if (false == loaded) 
        {
           DebugLog.log("Cannot Load Native Library: " + this, DebugLog.ErrorLevel.WARN, false);
        }
        
        return loaded;
    }

    public final synchronized boolean isLoaded()
    {
        return loaded;
    }
    
    /**
     * Only clears the flag, so a later load() runs the full replace, load and initStatics sequence
     * again.
     */
    public final synchronized void unload()
    {
       if (true == loaded)
       {
           loaded = false;
       }
    }

    @Override
    public String toString()
    {
        return "Path: " + path + "; Name: " + name + "; Full: " + NativeLibManager.getInstance().getLibraryPath(path, name);
    }

    /**
     * Default hook that reports success; zero means success and any other value makes load() fail.
     */
    protected int initStatics()
    {
        return 0;
    }
    
}
