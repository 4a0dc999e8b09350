package com.melralix.linux;

import java.awt.image.BufferedImage;

/*
 * Class - MakeImageUrlTask 
 * 	Task to make an image URL from a buffered image
 * 
 */
class MakeImageUrlTask extends CanvasTask {
    protected int size;
    protected BufferedImage img;

    public MakeImageUrlTask(MozillaBrowserCanvas canvas, int s, BufferedImage is) {
        super(canvas);
        this.size = s;
        this.img = is;
    }

    public boolean task(TaskContext tc) {

        if (canvas.getNativePointer() != 0) {
        	NativeMozillaLibrary.makeImageUrl(canvas.getNativePointer(), size, img);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }

}
