package qnext.external.services.common.env;

import qnext.external.services.common.ServiceContext;

/**
 * Where the services find what the installation holds for them.
 */
public class Environment {

    /** The folder of the native libraries. */
    public static String getLibraryPath() {
        return ServiceContext.getNativeDirectory();
    }
}
