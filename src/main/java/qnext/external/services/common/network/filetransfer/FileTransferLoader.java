/*
 * Reaches KFileTransfer only through reflection, so callers need no compile-time link to it.
 * ensureLoaded looks up the class and its init and confirmView methods once and caches them, and
 * every other method calls it first. When the class cannot be loaded, newInstance and
 * getKFileTransferClass return null and init and confirmView do nothing. Reflective failures are
 * logged at INFO and not rethrown.
 */
package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.lang.reflect.Method;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.CommonAPI;

public class FileTransferLoader
{
    private static Class kFileTransferClass;
    private static Method initMethod;
    private static Method confirmViewMethod;
    private static boolean loaded;
    
    public static synchronized void ensureLoaded()
    {
        if (true == loaded)
        {
            return;
        }
        
        // Set before the attempt, so a failed load is not retried on later calls.
        loaded = true;
        
        try
        {
            kFileTransferClass = Class.forName("qnext.external.services.common.network.filetransfer.KFileTransfer");
            
            if (null == kFileTransferClass)
            {
                return;
            }
            
            initMethod = kFileTransferClass.getMethod("init", new Class[]
              { CommonAPI.class });
            confirmViewMethod = kFileTransferClass.getMethod("confirmView", new Class[]
              { java.io.File.class });
        }
        catch (Throwable e)
        {
            DebugLog.log(e.toString(), DebugLog.ErrorLevel.INFO, false);
        }
    }
    
    public static Class getKFileTransferClass()
    {
        ensureLoaded();
        
        if (null == kFileTransferClass)
        {
            return null;
        }
        
        return kFileTransferClass;
    }
    
    public static Object newInstance()
    {
        ensureLoaded();
        
        if (null == kFileTransferClass)
        {
            return null;
        }
        
        Object o = null;
        
        try
        {
            // Needs a public no-argument constructor; KFileTransfer declares none, so the default
            // one is used.
            o = kFileTransferClass.newInstance();
        }
        catch (Throwable e)
        {
            DebugLog.log(e.toString(), DebugLog.ErrorLevel.INFO, false);
        }
        
        return o;
    }
    
    public static void init(Object instance, CommonAPI api)
    {
        ensureLoaded();
        
        if (null == kFileTransferClass)
        {
            return;
        }
        
        try
        {
            // If getMethod failed during loading, initMethod is null, and the exception that
            // causes here is caught and logged like any other invocation failure.
            initMethod.invoke(instance, new Object[]
              { api });
        }
        catch (Throwable e)
        {
            DebugLog.log(e.toString(), DebugLog.ErrorLevel.INFO, false);
        }
    }
    
    public static void confirmView(Object instance, File file)
    {
        ensureLoaded();
        
        if (null == kFileTransferClass)
        {
            return;
        }
        
        try
        {
            confirmViewMethod.invoke(instance, new Object[]
              { file });
        }
        catch (Throwable e)
        {
            DebugLog.log(e.toString(), DebugLog.ErrorLevel.INFO, false);
        }
    }
}
