package com.melralix.linux;

/*
 * Class - SpawnBrowserTask 
 * Task to create a Mozilla instance.
 */
class SpawnBrowserTask extends ResultTask{

	boolean showWindow = false;
	boolean modal = false;
		
    public SpawnBrowserTask(MozillaBrowserCanvas canvas){
        super(canvas);
    }
    
    public SpawnBrowserTask(MozillaBrowserCanvas canvas, boolean showWindow, boolean modal){
    	super(canvas);
    	this.showWindow = showWindow;
    	this.modal = modal;
    }

    public boolean task(TaskContext tc){
        int result = 0;

        if (BrowserFactory.profilePathSet){
                result = NativeMozillaLibrary.spawnTheBeast(canvas, showWindow,
										    		modal,
										    		BrowserFactory.profilePath);
                
                if (MozillaPopupLinux.debugMode){
                    result = NativeMozillaLibrary.spawnTheBeast(canvas, showWindow, 
							    			modal, BrowserFactory.getHomeDirectory());
                }
                
        } else {
            result = NativeMozillaLibrary.spawnTheBeast(canvas, showWindow, modal, 
            										BrowserFactory.getHomeDirectory());       	
        }
		
        // move it in canvas where we are... if we're not popup.
        if (!canvas.isPopup()) {
        	int mozWinId = NativeMozillaLibrary.getMozillaID(result);
            NativeMozillaLibrary.putMozillaInCanvas(result,	NativeMozillaLibrary.getCanvasID(canvas, result),
            										mozWinId);
        }

        canvas.setSize(canvas.getWidth(), canvas.getHeight());
        
        setResult(new Integer(result));
        return false; // Ok - we are done
    }
    
}
