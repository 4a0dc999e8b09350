package com.melralix.linux;

class SetPrefPropertyTask extends CanvasTask {
    private boolean prefValue;
    private String prefName;

    public SetPrefPropertyTask(MozillaBrowserCanvas canvas, String prefName, boolean prefValue) {
		super(canvas);
		this.prefValue = prefValue;
		this.prefName = prefName;
    }

    @Override
    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
        	NativeMozillaLibrary.setPrefProperty(prefName, prefValue);
            return false; // Ok - we are done
        }

        return true;
    }
}
