package com.melralix.linux;

	/*
	 * Class PutInCanvasTask Class to put a Mozilla instance in its AWT native
	 * Canvas or move it offscreen.
	 */
	class PutInCanvasTask extends ResultTask {
		int parentId;
		int childId;
		boolean offscreenOnly;

		public PutInCanvasTask(MozillaBrowserCanvas canvas, int mozillaPtr, int queueId) {
			super(canvas);
			parentId = mozillaPtr;
			childId = queueId;
			offscreenOnly = false;
		}

		public PutInCanvasTask(MozillaBrowserCanvas canvas) {
			super(canvas);
			offscreenOnly = true;
		}

		public boolean task(TaskContext tc) {
			int mptr = canvas.getNativePointer();

			if (offscreenOnly){
				NativeMozillaLibrary.reparentOffscreen(canvas, canvas.getNativePointer());
				setResult("");

				if (!MozillaPopupLinux.debugMode){
					return false;
				}
			}
			
			int mozWinId = NativeMozillaLibrary.getMozillaID(mptr);
			NativeMozillaLibrary.putMozillaInCanvas(mptr, NativeMozillaLibrary.getCanvasID(canvas, mptr), mozWinId);
			setResult(new Integer(mptr));
			
			return false; // and we are done.	
		}
	}
