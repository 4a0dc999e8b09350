package com.melralix.linux;

class CutTask extends CanvasTask {

    public CutTask(MozillaBrowserCanvas canvas) {
        super(canvas);
    }

    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
            NativeMozillaLibrary.cut(canvas.getNativePointer());
            return false; // Ok - we are done
        }

        return true;
    }
}
