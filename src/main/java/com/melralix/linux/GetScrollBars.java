package com.melralix.linux;

import com.melralix.ScrollBarInfo;

public class GetScrollBars extends ResultTask {

    public GetScrollBars(MozillaBrowserCanvas a_canvas) {
		super(a_canvas);
    }
    
    public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0){
		    int totalheight = NativeMozillaLibrary.getScrollBarTotalHeight(canvas.getNativePointer());
		    int currentheight = NativeMozillaLibrary.getScrollBarCurrentHeight(canvas.getNativePointer());
		    int Ypos = NativeMozillaLibrary.getScrollBarYPos(canvas.getNativePointer());
		    int totalwidth = NativeMozillaLibrary.getScrollBarTotalWidth(canvas.getNativePointer());
		    int currentwidth = NativeMozillaLibrary.getScrollBarCurrentWidth(canvas.getNativePointer());
		    int Xpos = NativeMozillaLibrary.getScrollBarXPos(canvas.getNativePointer());			
		    setResult(new ScrollBarInfo(totalheight, currentheight, Ypos, totalwidth, currentwidth, Xpos));
		}else 
		    setResult(null);
		return false;

    }
    
}
