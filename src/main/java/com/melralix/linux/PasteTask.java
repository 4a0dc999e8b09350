package com.melralix.linux;

class PasteTask extends CanvasTask {

    public PasteTask(MozillaBrowserCanvas canvas) {
        super(canvas);
    }

    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
            NativeMozillaLibrary.paste(canvas.getNativePointer());
            return false; // Ok - we are done
        }
        return true;
    }
}
