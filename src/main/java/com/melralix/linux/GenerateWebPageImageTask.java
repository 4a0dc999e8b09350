package com.melralix.linux;

class GenerateWebPageImageTask extends CanvasTask{
    protected String url;
    protected String path;
    
    public GenerateWebPageImageTask(MozillaBrowserCanvas c, String url, String path){
        super(c);
        this.url = url;
        this.path = path;
    }
    
    public boolean task(TaskContext tc) {
    	try {
	    	NativeMozillaLibrary.generateWebPageImageOffscreen(url, path);
    	} catch (UnsatisfiedLinkError ule) {}
    	return false;
    }
}
