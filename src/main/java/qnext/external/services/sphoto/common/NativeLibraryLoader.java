package qnext.external.services.sphoto.common;

import qnext.external.services.common.ServiceContext;
import qnext.external.services.lib.nativeload.NativeLibrary;

/**
 * Loads the photo service's native image library (JavaImageProc) from the folder of the native
 * libraries, once; when it cannot be loaded the service carries on without native code.
 */
public class NativeLibraryLoader {

	private static final String LIB_NAME = "JavaImageProc";

	private static NativeLibrary library;

	/** @return true when the library is loaded */
	public static synchronized boolean loadNativeLibrary() {
		if (null == library) {
			library = new NativeLibrary(ServiceContext.getNativeDirectory(), LIB_NAME);
		}
		boolean loaded = library.load();
		if (!loaded) {
			System.out.println("Photos run without native code.");
		}
		return loaded;
	}

	public static synchronized boolean isLoaded() {
		return null != library && library.isLoaded();
	}
}
