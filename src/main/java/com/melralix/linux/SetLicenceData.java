package com.melralix.linux;

public class SetLicenceData extends CanvasTask{
    String licenceName;
    String licenceKey;
    
    public SetLicenceData(MozillaBrowserCanvas canvas, String nam, String key){
        super(canvas);
        
        licenceName = nam;
        licenceKey = key;
    }
    
    public boolean task(TaskContext tc){
    	NativeMozillaLibrary.setRegistration(licenceName, licenceKey);
        return false; // all is done.
    }
}
