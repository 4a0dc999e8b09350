package com.melralix.linux;

/*
 * Class - TextZoomLargerTask 
 * 	Task to increase text size
 */
final class TextZoomLargerTask extends CanvasTask {
    final MozillaBrowserCanvas browser;

    TextZoomLargerTask(MozillaBrowserCanvas browser, MozillaBrowserCanvas documentContainer) {
        super(documentContainer);
        this.browser = browser;
    }

    public boolean task(TaskContext tc) {
        if (canvas.getNativePointer() != 0) {
            try{
            	NativeMozillaLibrary.textZoom(canvas.getNativePointer(), 1);
            }catch (UnsatisfiedLinkError le) {
            	// the native library may not provide this method
            }
            return false; // Ok - we are done
        }

        return true; // no mozilla instance yet - wait for it.
    }
}
