/*
 * Loads the native audio codec library and records whether that worked. The static initializer
 * calls loadNativeLibrary when the class loads. loadNativeLibrary skips the work once a load has
 * succeeded, and otherwise builds a NativeLibrary from the service's native directory and keeps
 * the boolean that load returns. Callers check isNativeLoaded before relying on native code.
 */
package qnext.external.services.ext.audiocodecs.lowlevel.ogg;

import qnext.external.services.common.ServiceContext;
import qnext.external.services.ext.audiocodecs.debug.AudioCodecsLogger;
import qnext.external.services.lib.nativeload.NativeLibrary;

public class OggLibraryLoader
{
    private final static String libraryName = "QnextAudioCodecs";

    /**
     * Stays false until a load succeeds, so a failed load is tried again on the next
     * loadNativeLibrary call.
     */
    private static boolean nativeLoaded = false;

    static
    {
        loadNativeLibrary();
    }

    public static void loadNativeLibrary()
    {
        if (AudioCodecsLogger.enabled)
        {
            AudioCodecsLogger.log("Ogg.loadNativeLibrary(): begin");
        }

        if (!OggLibraryLoader.isNativeLoaded())
        {
            loadNativeLibraryImpl();
        }

        if (AudioCodecsLogger.enabled)
        {
            AudioCodecsLogger.log("Ogg.loadNativeLibrary(): end");
        }
    }

    private static void loadNativeLibraryImpl()
    {
        if (AudioCodecsLogger.enabled)
        {
            AudioCodecsLogger.log("Ogg.loadNativeLibraryImpl(): loading native library tritonusvorbis");
        }

        NativeLibrary lib = new NativeLibrary(ServiceContext.getNativeDirectory(), libraryName);
        // Only reached while nativeLoaded is false, so a failed attempt here never turns an
        // earlier true back into false.
        nativeLoaded = lib.load();

        if (AudioCodecsLogger.enabled)
        {
            AudioCodecsLogger.log("Ogg.loadNativeLibraryImpl(): loaded");
        }
    }

    public static boolean isNativeLoaded()
    {
        return nativeLoaded;
    }
}
