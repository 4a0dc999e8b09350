package com.melralix.linux;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * Class - LoadHtmlTask 
 *  Task to load HTML code
 * 
 */
class LoadHtmlTask extends CanvasTask {
	protected String HTML;
	protected String path;
	
    public LoadHtmlTask(MozillaBrowserCanvas c, String html, String path){
        super(c);
        
        HTML = html;
        // need to have the path preprocessed
        this.path = path;
    }

    public boolean task(TaskContext tc){
        String URL2 = ""; //$NON-NLS-1$

        if (canvas.getNativePointer() != 0 ) {
            
            try {
                URL2 = new URL(path).toString();
            } catch (MalformedURLException mue) {
                URL2 = xorDecode(""); //$NON-NLS-1$ 
            }
            
            // wrap the path with the decoded prefix and suffix.
            path = new StringBuffer(xorDecode("")).append(path).append(xorDecode("")).toString(); //$NON-NLS-1$
            
            NativeMozillaLibrary.loadHTML(canvas.getNativePointer(), HTML, path, URL2);
            return false; // all done.
        }
        
        return true; // no native pointer yet, our turn will come soon...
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
            case 0: key = 98;break;
            case 1: key = 34;break;
            case 2: key = 33;break;
            case 3: key = 9;break;
            case 4: key = 107;break;
            }
    
            data[i] ^= key;
        }
        return new String(data);
    }

	
}
