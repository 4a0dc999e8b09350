package qnext.external.services.lib.image.nipl;

import java.io.File;

/**
 * Loading of the native image library (JavaImageProc). The library is not part of this tree:
 * when it cannot be loaded, isLibLoaded stays false and the image code takes its Java paths
 * (ImageIoSource, JMF for movies).
 */
public class JniClass {
    private static boolean libLoaded = false;

    public static boolean isLibLoaded() {
        return libLoaded;
    }

    /** Loads the library of that name from the folder, once it is there. */
    public static synchronized void load(String folder, String name) {
        if (true == libLoaded) {
            return;
        }
        try {
            System.load(new File(folder, System.mapLibraryName(name)).getAbsolutePath());
            libLoaded = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            libLoaded = false;
        }
    }
}
