package com.melralix.linux;

/*
 * Class - ResizeTask 
 * 	Task to resize the child window.
 * 
 */
class ResizeTask extends CanvasTask {
	protected int width;
	protected int height;

	public ResizeTask(MozillaBrowserCanvas canvas, int width, int height) {
		super(canvas);
		this.width = width;
		this.height = height;
	}

	public boolean task(TaskContext tc) {
		NativeMozillaLibrary.resize(canvas.getNativePointer(), width, height);
		return false;
	}

}
