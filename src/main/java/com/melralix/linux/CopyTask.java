package com.melralix.linux;

class CopyTask extends CanvasTask {

    public CopyTask(MozillaBrowserCanvas canvas) {
        super(canvas);
    }

    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
            NativeMozillaLibrary.copy(canvas.getNativePointer());
            return false; // Ok - we are done
        }

        return true;
    }

}
