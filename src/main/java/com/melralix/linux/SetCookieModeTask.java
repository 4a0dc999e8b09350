package com.melralix.linux;

class SetCookieModeTask extends CanvasTask {
    private int mode;

    public SetCookieModeTask(MozillaBrowserCanvas canvas, int mode) {
        super(canvas);
        this.mode = mode;
    }

    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
            NativeMozillaLibrary.setCookieMode(mode);
            return false; // Ok - we are done
        }

        return true;
    }
}
