package com.melralix.linux;

class LoadUrlWithPostTask extends CanvasTask {
    protected int NavConstants;
    protected String strURL;
    protected byte[] POSTData;
    protected String TargetFrameName;
    protected String Headers;

    public LoadUrlWithPostTask(MozillaBrowserCanvas canvas, int nvConst, String sURL, byte[] PData,
            String Tframe,String hds) {
        super(canvas);

        NavConstants = nvConst;
        strURL = sURL;
        POSTData = PData;
        TargetFrameName = Tframe;
        Headers = hds;
    }

    public boolean task(TaskContext arg0) {
        if (canvas.getNativePointer() != 0) {
        	NativeMozillaLibrary.loadURLWithPost(canvas.getNativePointer(), NavConstants,
							strURL, POSTData, TargetFrameName,
							Headers);
            return false; // Ok - we are done
        }

        return true;
    }

}
