package com.melralix.linux;

/*
 * Class - MoveOffscreenTask 
 * Task to move the window offscreen....
 */
class MoveOffscreenTask extends ResultTask{

    public MoveOffscreenTask(MozillaBrowserCanvas canvas){
        super(canvas);
    }
        
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.moveToOffscreen(canvas.getNativePointer());
            setResult(xorDecode(""));
            return false; // Ok - we are done
        } else {
            setResult(xorDecode(""));
        }
        
        return false; // no native pointer.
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
            case 0: key = 74;break;
            case 1: key = 126;break;
            case 2: key = 40;break;
            case 3: key = 49;break;
            case 4: key = 19;break;
            }
    
            data[i] ^= key;
        }
        return new String(data);
    }
    
}
