/*
 * Loads the native image-processing library through JniClass from the environment's library path
 * unless JniClass already reports it loaded. When the library is still absent after the attempt,
 * it prints a console notice with the localized service name, and the caller carries on without
 * native code.
 */
package qnext.external.services.sphoto.common;

import qnext.external.services.common.env.Environment;
import qnext.external.services.lib.image.nipl.JniClass;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;

public class NativeImageLoader
  {
    private static final String LIB_NAME = "JavaImageProc";


    private NativeImageLoader()
      {
      }


    public static void loadNativeLibrary()
      {
        if (false == JniClass.isLibLoaded())
          {
            JniClass.load(Environment.getLibraryPath(), LIB_NAME);
            if (false == JniClass.isLibLoaded())
              {
                String serviceName = PhotoLocaleSkin.titleFor(PhotoLocaleSkin.serviceNameId);
                System.out.println(serviceName + " runs without native code.");
              }
          }
      }
  }
