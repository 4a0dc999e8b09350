package com.melralix.linux;

class SetProxyBypassesTask extends CanvasTask {
    private String bypasses;

    public SetProxyBypassesTask(MozillaBrowserCanvas canvas, String bypasses) {
		super(canvas);
		this.bypasses = bypasses;
    }

    @Override
    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
        	NativeMozillaLibrary.setProxyBypasses(bypasses);
            return false; // Ok - we are done
        }

        return true;
    }
}
