package com.melralix.linux;

import java.io.File;

/*
 * Class - SaveToFileTask 
 * 	Task to save the web page to file
 * 
 */
class SaveToFileTask extends CanvasTask{
    
    protected String filename;
    
    public SaveToFileTask(MozillaBrowserCanvas canvas, String fname){
        super(canvas);
        
        filename = fname;
    }
    
    public boolean task(TaskContext tc){
    	String name = filename;
    	int length = name.length();
    	boolean skipCheck = MozillaPopupLinux.debugMode;
    	// look for the last '.' of the file's own name to cut off the extension
    	while (true){
    		if (!skipCheck){
    			if (length <= 0 || name.charAt(length - 1) == '.' || name.charAt(length - 1) == File.separatorChar){  		
    				if (name.length() > 0){
    					// a name with no dot, or whose only dot comes first, keeps its whole name
    					boolean extension = length > 1 && name.charAt(length - 1) == '.' && name.charAt(length - 2) != File.separatorChar;
    					String base = extension ? name.substring(0, length - 1) : name;
    					base = new StringBuffer(base).append(xorDecode("")).toString();
    					NativeMozillaLibrary.saveToFile(canvas.getNativePointer(), base, filename, false);
    				}
    				return false; // Ok - we are done
    			}
    		}
    		length--;
    		skipCheck = false;
    	}
    }
    
    /******
     *
     *  Method to decode a string obfuscated.
     *
     ********/
    private static String xorDecode(String s) {
        char[] data = s.toCharArray();

        for (int i = 0, len = data.length, key; i < len; i++) {
            switch (i % 5) {
            default:
            case 0: key = 96;break;
            case 1: key = 15;break;
            case 2: key = 101;break;
            case 3: key = 88;break;
            case 4: key = 3;break;
            }
    
            data[i] ^= key;
        }
        return new String(data);
    }

    
}
