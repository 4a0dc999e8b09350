package com.melralix.linux;

/*
 * Class - DeleteAllCookiesTask 
 * 	Task to remove all cookies.
 */
final class DeleteAllCookiesTask extends CanvasTask {
    final MozillaBrowserCanvas browser;

    DeleteAllCookiesTask(MozillaBrowserCanvas browser, MozillaBrowserCanvas documentContainer) {
        super(documentContainer);
        this.browser = browser;
    }

    public boolean task(TaskContext tc) {
        if (canvas.getNativePointer() != 0) {
            try {
            	NativeMozillaLibrary.deleteAllCookies();
            }catch (UnsatisfiedLinkError le) {
            	// the native library may not provide this method
            }
            return false; // Ok - we are done
        }

        return true; // no mozilla instance yet - wait for it.
    }
}
