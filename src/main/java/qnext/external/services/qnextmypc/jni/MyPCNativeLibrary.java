/*
 * Names the native library QnextMyPCServerDll, found in the directory that NativeLibraryLocator
 * reports, through the NativeLibrary base class. initStatics runs the static initializers of the
 * option pane and the socket in that order. It stops at the first non-zero error code, which it
 * returns.
 */
package qnext.external.services.qnextmypc.jni;

import qnext.external.services.common.nativelib.NativeLibraryLocator;
import qnext.external.services.debug.Debug;
import qnext.external.services.lib.nativeload.NativeLibrary;

public class MyPCNativeLibrary extends NativeLibrary
{
    private static final String LIBRARY_NAME= "QnextMyPCServerDll";
    
    
    public MyPCNativeLibrary()
    {
        super( NativeLibraryLocator.nativeLibraryDirectory(), 
               LIBRARY_NAME ); 
    }
    
    /**
     * Method to initialize static variables
     * @return error code
     */
    protected int initStatics()
    {
	int returnValue = KMyPCNativeOptionPane.initStatic();
	if( 0 != returnValue ) 
	{ 
	    Debug.log("KMyPCNativeOptionPane init static failed: " + returnValue, 
		      Debug.ErrorLevel.WARN, true );
	    return returnValue;
	}

	// Reached only when the option pane initializer returned 0; the socket's code is returned
	// whether it succeeds or fails.
	returnValue = KMyPCNativeSocket.initStatic();
	if( 0 != returnValue ) 
	{
	    Debug.log("KMyPCNativeSocket init static failed: " + returnValue, 
		      Debug.ErrorLevel.WARN, true );
	}
        return returnValue;
    }
}
